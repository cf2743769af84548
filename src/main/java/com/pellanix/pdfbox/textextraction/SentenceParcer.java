/*
 * Contract for receiving text strings and tracking a sentence number.
 */
package com.pellanix.pdfbox.textextraction;

public interface SentenceParcer {
	public void write(String str);
	public void setCallBackSentence(int st);
	public int getSentenceRead();
	public void cacheLastSentence();
}
