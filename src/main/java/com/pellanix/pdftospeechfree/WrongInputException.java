/*
 * Checked exception that saveStreamToFile throws for a non-content URI.
 */
package com.pellanix.pdftospeechfree;

public class WrongInputException extends Exception {

	private static final long serialVersionUID = 1L;

}
