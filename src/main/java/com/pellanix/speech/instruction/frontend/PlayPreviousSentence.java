/*
 * Moves playback back one sentence, never below sentence 1, and restarts speech whether or not the
 * state accepted the new number.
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

public class PlayPreviousSentence extends FrontEndInstruction {
	public PlayPreviousSentence(int block_id) {
		super(block_id);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		try{
			// The sentence is decremented only when the result exceeds 1; otherwise it jumps
			// straight to 1. For example, sentence 5 becomes 4, while sentence 2 or lower becomes
			// 1, so setSentence is never called with 0.
			if (state.getSentence()-1>1){
				state.setSentence(state.getSentence()-1);
			} else {
				state.setSentence(1);
			}
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		}
		speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
	}
}
