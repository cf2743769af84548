/*
 * Reports a PDF loading failure: it halts both speech and page text extraction, then sends the
 * front ends a LOADING_PDF error message whose payload is the state with VoiceWaiting cleared.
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

public class ErrorLoadingPdf extends TextExtractorInstruction {

	public ErrorLoadingPdf(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		speaker.stopTextToSpeech(ctx, state, front);
		page_reader.stopPageTextExtraction();
		// Message.obtain takes a message from the platform's pool rather than allocating a new
		// one.
		Message m = Message.obtain();
		m.what = Const.Msg.Err.LOADING_PDF;
		state.VoiceWaiting = false;
		m.obj = state;
		front.NotifyFrontEnds(m);
	}

}
