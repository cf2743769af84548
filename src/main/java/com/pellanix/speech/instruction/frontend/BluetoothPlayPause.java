/*
 * Toggle instruction: execute reads state.VoicePlaying and either stops text-to-speech or starts
 * playing sentences, so one button both pauses and plays.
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
 * Plays or pauses depending on the state playing now.
 * 
 */
public class BluetoothPlayPause extends FrontEndInstruction {

    /**
     * Always uses CREATE_NEW_ID, not a caller's block id, because this constructor takes no
     * arguments.
     */
    public BluetoothPlayPause() {
        super(CREATE_NEW_ID);
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {

        if (state.VoicePlaying) {
            speaker.stopTextToSpeech(ctx, state, frontEnd);
        } else {
            // Playback uses the blockId given to execute, not this object's id.
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        }
    }

}
