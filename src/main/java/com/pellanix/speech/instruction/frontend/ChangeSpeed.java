/*
 * Reads a speed from the bundle into state.SpeechSpeed. If the voice is playing, it steps the
 * sentence back by one before restarting playback. Playback then resumes one sentence earlier at
 * the new speed.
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
 * Changes the speech speed, replaying the current sentence if the voice is playing.
 * 
 */
public class ChangeSpeed extends FrontEndInstruction {

    Bundle mBundle;

    public ChangeSpeed(int blockId, Bundle b) {
        super(blockId);
        mBundle = b;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        // Bundle.getFloat returns 0 when the key is absent, so the sender must put a value under
        // Const.Msg.Instruct.Speed.
        float speed = mBundle.getFloat(Const.Msg.Instruct.Speed);

        state.SpeechSpeed = speed;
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
