/*
 * Handles loss of audio focus by recording in the shared state whether speech was active and then
 * stopping it, so that AudioFocusPlay later resumes only a reader that had been playing.
 */
package com.pellanix.speech.instruction.speaker;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class AudioFocusStop extends FrontEndInstruction {

	public AudioFocusStop(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		if(state.WasPlayingBeforePhoneCall) {
			speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
		}
		// Read before stopTextToSpeech runs, so the flag reflects the speaker as it was when focus
		// was lost.
		state.WasPlayingBeforePhoneCall = !speaker.isStopSpeaking();
		speaker.stopTextToSpeech(ctx, state, front);
	}

}
