package com.pellanix.pdftospeechfree;

/** Thrown if we are trying to access the cloud without it being active */
public class CloudFeatureOffException extends Exception {
	/**
	 * Fixed serial version for this checked exception, which holds no state of its own.
	 */
	private static final long serialVersionUID = 1L;

}
