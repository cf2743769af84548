/*
 * Steps playback back one page and restarts speech at that page's first sentence. The speaker is
 * called after the try, so speech restarts even if the state rejects a number.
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

public class PlayPreviousPage extends FrontEndInstruction {
	public PlayPreviousPage(int block_id) {
		super(block_id);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		try {
			state.setPage(state.getPage()-1);
			// The page is clamped at 1: from page 1 the decrement gives 0, which is raised back to
			// 1. If setPage(0) throws instead, the clamp and the sentence reset are both skipped.
			if (state.getPage()<1){
				state.setPage(1);
			}
			state.setSentence(1);
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		} catch (InvalidPageNumberException e) {
			e.printStackTrace();
		}
		speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
	}
}
