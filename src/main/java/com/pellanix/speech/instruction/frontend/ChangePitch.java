/*
 * Reads a pitch from the bundle into state.SpeechPitch. If the voice is playing, it steps the
 * sentence back by one before restarting playback. Playback then resumes one sentence earlier at
 * the new pitch.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;
import android.os.Bundle;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

/**
 * Changes the speech pitch, replaying the current sentence if the voice is playing.
 * 
 */
public class ChangePitch extends FrontEndInstruction {

    Bundle mBundle;

    public ChangePitch(int blockId, Bundle b) {
        super(blockId);
        mBundle = b;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        // Bundle.getFloat returns 0 when the key is absent, so the sender must put a value under
        // Const.Msg.Instruct.Pitch.
        float pitch = mBundle.getFloat(Const.Msg.Instruct.Pitch);

        state.SpeechPitch = pitch;
        if (state.isVoicePlaying()) {
            // If setSentence rejects the lowered number, the exception is only printed and
            // playback restarts from the unchanged sentence.
            try {
                state.setSentence(state.getSentence() - 1);
            } catch (InvalidSentenceNumberException e) {
                e.printStackTrace();
            }
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        }
    }
}
