/*
 * Sets whether page numbers are read, restarts playback if the voice is playing so that it runs
 * with the new setting, then persists the state.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

/**
 * Turns reading of page numbers on or off and saves the setting.
 * 
 */
public class MentionPageNumber extends FrontEndInstruction {

    boolean ReadPage;

    public MentionPageNumber(int blockId, boolean readPage) {
        super(blockId);
        ReadPage = readPage;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        state.ReadPage = ReadPage;
        if (state.isVoicePlaying()) {
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        }
        // Saved on every call, after any restart, whether or not playback was running.
        state.saveState();
    }
}
