/*
 * Unchecked exception that SentenceParcerImpl.write throws to abandon text extraction in the
 * middle of a page when the stop flag is set.
 */
package com.pellanix.pdftospeechfree.textextraction;

public class StopThreadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

}
