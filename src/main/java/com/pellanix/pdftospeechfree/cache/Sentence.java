/*
 * Holds a cached sentence's text and one-character conversion status, as returned by
 * Sdbi.getSentence.
 */
package com.pellanix.pdftospeechfree.cache;

public class Sentence {
	public String Text;
	public char Status;
}
