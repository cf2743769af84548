/*
 * Jumps playback to a sentence number fixed at construction and starts speech there on the current
 * page.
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

public class PlaySentence extends FrontEndInstruction {
	/**
	 * This is the target sentence number, passed to the state unchecked, so validation is left to
	 * setSentence.
	 */
	int Sentence;
	public PlaySentence(int block_id, int sentence) {
		super(block_id);
		Sentence = sentence;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		try {
			state.setSentence(Sentence);
			// This call is inside the try, so when the state rejects the number speech is not
			// restarted and the exception is only printed.
			speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		}
	}
}
