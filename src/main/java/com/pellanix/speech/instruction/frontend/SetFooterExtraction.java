/*
 * Records in the shared state whether footers are to be taken out. It only sets the flag: it
 * neither saves the state nor restarts speech.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class SetFooterExtraction extends FrontEndInstruction {
	int TakeOutFooter;
	public SetFooterExtraction(int block_id, int takeOut) {
		super(block_id);
		TakeOutFooter = takeOut;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		// Only the value 1 turns the flag on; 0 and every other value turn it off.
		state.TakeOutFooter = TakeOutFooter==1;
	}
}
