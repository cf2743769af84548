/*
 * Checked exception with only the implicit constructor, so it has no message or cause.
 */
package com.pellanix.pdftospeechfree.textextraction;

public class TokenExpiredException extends Exception {

}
