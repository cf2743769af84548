/*
 * Unchecked exception with no extra state, so throwing methods need not declare it.
 */
package com.pellanix.pdfbox.textextraction;

public class StopThreadException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	

}
