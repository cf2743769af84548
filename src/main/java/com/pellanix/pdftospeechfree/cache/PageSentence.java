/*
 * Plain holder for a document's saved reading position and settings, filled by
 * Sdbi.getCurrentPosition.
 */
package com.pellanix.pdftospeechfree.cache;

import java.util.Locale;

public class PageSentence {
	public int Page;
	public int Sentence;
	public Locale Language;
	public String Codec;
	public String Gdrive;
	public String Title;
}
