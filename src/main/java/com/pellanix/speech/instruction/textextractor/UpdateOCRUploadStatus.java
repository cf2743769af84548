/*
 * Forwards a status message built by the caller to the front ends unchanged; the state, speaker
 * and extractor passed to execute go unused.
 */
package com.pellanix.speech.instruction.textextractor;

import android.content.Context;
import android.os.Message;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.TextExtractorInstruction;
import com.pellanix.state.PlayThis;

public class UpdateOCRUploadStatus extends TextExtractorInstruction {
	Message mMessage;
	public UpdateOCRUploadStatus(int block_id,Message msg) {
		super(block_id);
		// The message is kept as given and sent later, so its contents are whatever they are when
		// execute runs.
		mMessage = msg;
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		front.NotifyFrontEnds(mMessage);
	}
}
