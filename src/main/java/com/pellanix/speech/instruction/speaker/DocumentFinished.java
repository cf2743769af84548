/*
 * Ends a finished document: after a fixed pause it stops speech, clears the resume flag and
 * reports a not-playing status to the front ends.
 */
package com.pellanix.speech.instruction.speaker;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.SpeakerInstruction;
import com.pellanix.state.PlayThis;

public class DocumentFinished extends SpeakerInstruction {
	int BlockId;
	public DocumentFinished(int block_id) {
		super(block_id);
		BlockId = block_id;
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		try {
			// Blocks whichever thread runs this instruction for 2000 ms; an interrupt only prints
			// the trace, and the stop still follows.
			Thread.sleep(2000);
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
		speaker.stopTextToSpeech(ctx, state, front);
		// Cleared so that a later AudioFocusPlay does not restart an ended document.
		state.WasPlayingBeforePhoneCall = false;
		speaker.updatePlayingStatus(state, front, false, false);
	}

}
