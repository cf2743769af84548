/*
 * Resumes playback from whatever page and sentence the shared state already holds. It changes no
 * state itself and leaves all the work to Speaker.startPlayingSentences.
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
 * Starts playing sentences from the current position.
 * 
 */
public class PlayButton extends FrontEndInstruction {

    public PlayButton(int blockId) {
        super(blockId);
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        // Uses the blockId given to execute, not this instruction's own id.
        speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
    }
}
