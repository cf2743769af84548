/*
 * Sends the front ends a FORBIDEN error message carrying the state with VoiceWaiting cleared;
 * speech and text extraction are not stopped here.
 */
package com.pellanix.speech.instruction.textextractor;

import android.content.Context;
import android.os.Message;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.TextExtractorInstruction;
import com.pellanix.state.PlayThis;

public class Forbiden extends TextExtractorInstruction {

	public Forbiden(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		Message m = Message.obtain();
		m.what = Const.Msg.Err.FORBIDEN;
		// Set before m.obj is assigned; the message holds this same state object, not a copy, so
		// receivers see the cleared flag.
		state.VoiceWaiting = false;
		m.obj = state;
		front.NotifyFrontEnds(m);
	}

}
