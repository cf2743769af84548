/*
 * Checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.pellanix.pdftospeechfree.textextraction;

public class ForbiddenException extends Exception {

    public ForbiddenException() {
        super();
    }
}
