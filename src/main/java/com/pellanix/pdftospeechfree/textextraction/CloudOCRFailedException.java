/*
 * Checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.pellanix.pdftospeechfree.textextraction;

public class CloudOCRFailedException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public CloudOCRFailedException(){
        super();
    }
    
}
