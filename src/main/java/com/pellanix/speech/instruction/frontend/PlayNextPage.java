/*
 * Moves to sentence 1 of the next page and plays it. The page is clamped to the document's page
 * count, which it reads from Sdbi by hash.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

/**
 * Moves to the start of the next page, staying on the last page, and plays it.
 * 
 */
public class PlayNextPage extends FrontEndInstruction {

    public PlayNextPage(int blockId) {
        super(blockId);
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        try {
            // The page is incremented before the bound check. For example, on page 5 of 5 it
            // becomes 6 and is then set back to 5, so the last page plays again from its first
            // sentence.
            state.setPage(state.getPage() + 1);
            int page_count = Sdbi.getPageCount(ctx, state.Hash);
            if (state.getPage() > page_count) {
                state.setPage(page_count);
            }
            // The sentence is reset only after the page is final, so playback always starts at
            // sentence 1 of the chosen page.
            state.setSentence(1);
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        } catch (InvalidSentenceNumberException e) {
            e.printStackTrace();
        } catch (InvalidPageNumberException e) {
            e.printStackTrace();
        }
    }
}
