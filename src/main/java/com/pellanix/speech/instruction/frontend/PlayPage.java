/*
 * Jumps playback to a page fixed at construction, resets to that page's first sentence and starts
 * speech there. Unlike the sentence-stepping instructions, the speaker call is inside the try. A
 * rejected page or sentence number therefore stops speech from restarting, and the exception is
 * only printed.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

public class PlayPage extends FrontEndInstruction {
	int Page;
	int BlockId;
	public PlayPage(int block_id, int page) {
		super(block_id);
		Page = page;
		BlockId = block_id;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		try {
			state.setPage(Page);
			// Sentence numbering starts at 1, as in the other navigation instructions.
			state.setSentence(1);
			speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		} catch (InvalidPageNumberException e) {
			e.printStackTrace();
		}
	}
}
