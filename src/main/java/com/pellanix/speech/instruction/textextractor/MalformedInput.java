/*
 * Reports malformed input to the front ends with a LATING_AS_UTF8 error message, after calling the
 * speaker's StopSpeakingSetTrue.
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

public class MalformedInput extends TextExtractorInstruction {

	public MalformedInput(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		Message m = Message.obtain();
		// m.obj is left as obtained, so unlike the other error messages this one carries no state,
		// and VoiceWaiting is not touched.
		m.what = Const.Msg.Err.LATING_AS_UTF8;
		speaker.StopSpeakingSetTrue();
		front.NotifyFrontEnds(m);
	}
}
