/*
 * Thrown by PlayThis.setSentence for a sentence below 1, with the number in its message.
 */
package com.pellanix.state;

public class InvalidSentenceNumberException extends Exception {
	
	private static final long serialVersionUID = 1L;
		
	public InvalidSentenceNumberException(String msg){
		super(msg);
	}
}
