/*
 * Moves playback forward one sentence and restarts speech from there. If the state rejects the new
 * number, the exception is only printed, and speech still restarts from whatever sentence the
 * state then holds.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

public class PlayNextSentence extends FrontEndInstruction {
	public PlayNextSentence(int block_id) {
		super(block_id);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		try {
			state.setSentence(state.getSentence()+1);
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so speech resumes even when the increment fails.
		speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
	}
}
