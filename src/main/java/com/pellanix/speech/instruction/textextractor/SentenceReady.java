/*
 * Starts reading once the text extractor reports that a sentence is ready, passing false as the
 * last argument where the audio-focus resume passes true.
 */
package com.pellanix.speech.instruction.textextractor;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.TextExtractorInstruction;
import com.pellanix.state.PlayThis;

public class SentenceReady extends TextExtractorInstruction {

	public SentenceReady(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		// Position and block id come straight from the dispatcher; nothing in the state is changed
		// first.
		speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, false);
	}
}
