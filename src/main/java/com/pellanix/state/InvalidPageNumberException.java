/*
 * Thrown by PlayThis.setPage when the page number is zero or less.
 */
package com.pellanix.state;

public class InvalidPageNumberException extends Exception {
	
	private static final long serialVersionUID = 1L;
		
	public InvalidPageNumberException(){
		super();
	}
}
