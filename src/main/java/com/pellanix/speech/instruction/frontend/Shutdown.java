/*
 * This instruction's execute does nothing, so running it changes no state and notifies nobody. It
 * is built with CREATE_NEW_ID rather than a block id supplied by the caller.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class Shutdown extends FrontEndInstruction {
	public Shutdown() {
		super(CREATE_NEW_ID);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader,  Speaker speaker, InstructionDispatcher dispatcher) {
		
	}
}
