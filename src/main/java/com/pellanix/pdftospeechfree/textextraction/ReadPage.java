/*
 * Listener that the sentence parsers call with a block id, page and sentence number once the
 * requested sentence is cached.
 */
package com.pellanix.pdftospeechfree.textextraction;

public interface ReadPage {
    public void sentenceReady(int block_id, int page_number, int sentence_number);
}
