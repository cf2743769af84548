/*
 * Checked exception with no message or cause; its only member besides the constructor is the
 * serial version.
 */
package com.pellanix.pdftospeechfree.textextraction;

public class EncryptedPDFNotSupportedYet extends Exception {
    private static final long serialVersionUID = 1L;
    public EncryptedPDFNotSupportedYet(){
        super();
    }
}
