/*
 * Stores the chosen extractor name in the shared state and persists it at once. The header and
 * footer flags, by contrast, are only set in memory.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class SetTextExtractor extends FrontEndInstruction {
	String TextExtractorStr;
	public SetTextExtractor(int block_id, String extractor) {
		super(block_id);
		TextExtractorStr = extractor;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		state.TextExtractor = TextExtractorStr;
		// Saving straight after the assignment means the stored state already holds the new
		// extractor name.
		state.saveState();
	}
}
