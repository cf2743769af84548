/*
 * Forwards to speaker.speechNeverGotBackToMe with the context, state, front end and text
 * extractor. The instruction keeps no data of its own and ignores the block id and dispatcher.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class SpeechNeverGotBackToMe extends FrontEndInstruction {
	public SpeechNeverGotBackToMe(int id) {
		super(id);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		speaker.speechNeverGotBackToMe(ctx, state, front, page_reader);
	}
}
