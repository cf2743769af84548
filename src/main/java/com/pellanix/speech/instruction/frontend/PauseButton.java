/*
 * Pause instruction: it stops text-to-speech and halts page text extraction if the voice is still
 * waiting for text. It then stops the speaker and abandons audio focus.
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
 * Stops speaking and any pending text extraction.
 * 
 */
public class PauseButton extends FrontEndInstruction {

    public PauseButton(int blockId) {
        super(blockId);
    }

    @Override
    public void execute(Context ctx, PlayThis state, int blockId, FrontEnd frontEnd, TextExtractor pageReader,
            Speaker speaker, InstructionDispatcher d) {
        speaker.stopTextToSpeech(ctx, state, frontEnd);
        // Extraction is stopped only while state.VoiceWaiting is set; otherwise the text extractor
        // is left alone.
        if (state.VoiceWaiting) {
            pageReader.stopPageTextExtraction();
        }
        if (speaker != null) {
            speaker.stop();
        }
        speaker.abandonAudioFocus();
    }
}
