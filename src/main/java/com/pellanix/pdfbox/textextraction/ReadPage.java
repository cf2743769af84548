/*
 * Callback contract with a single no-argument, no-result notification method.
 */
package com.pellanix.pdfbox.textextraction;

public interface ReadPage {
	public void sentenceReady();
}
