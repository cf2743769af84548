/*
 * Unchecked exception DebugSpeaker throws when its speaker count check fails.
 */
package com.pellanix.pdftospeechfree.speech;

public class TooManySpeakersException  extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TooManySpeakersException() {
	
	}

}
