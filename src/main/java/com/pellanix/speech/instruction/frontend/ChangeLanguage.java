/*
 * Stores a new speech locale in the shared state. If the voice is playing, it calls
 * startPlayingSentences again so that playback runs with the new language.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

import java.util.Locale;

/**
 * Changes the speech language, restarting playback if the voice is playing.
 * 
 */
public class ChangeLanguage extends FrontEndInstruction {

    Locale mLocale;

    public ChangeLanguage(int blockId, Locale locale) {
        super(blockId);
        mLocale = locale;
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {

        state.Language = mLocale;
        // When nothing is playing, only the stored locale changes and nothing is restarted.
        if (state.isVoicePlaying()) {
            speaker.startPlayingSentences(ctx, state, frontEnd, pageReader, blockId, true);
        }
    }
}
