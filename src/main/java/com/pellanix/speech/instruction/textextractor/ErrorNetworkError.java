/*
 * Sends the front ends a NETWORK_ERROR message carrying the state with VoiceWaiting cleared;
 * unlike ErrorLoadingPdf, it leaves speech and text extraction as they are.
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

public class ErrorNetworkError extends TextExtractorInstruction {

	public ErrorNetworkError(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		Message m = Message.obtain();
		m.what = Const.Msg.Err.NETWORK_ERROR;
		// Cleared before the state is attached, so receivers get it with VoiceWaiting already
		// false.
		state.VoiceWaiting = false;
		m.obj = state;
		front.NotifyFrontEnds(m);
	}
}
