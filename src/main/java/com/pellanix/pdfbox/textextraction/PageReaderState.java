/*
 * Process-wide mutable static state: two flags, both initially false, and a millisecond count.
 */
package com.pellanix.pdfbox.textextraction;

public class PageReaderState {
	public static boolean StopTextExtractionThread = false;
	public static boolean SlowDown = false;
	public static int SLOW_DOWN_MILLIS = 5;
}
