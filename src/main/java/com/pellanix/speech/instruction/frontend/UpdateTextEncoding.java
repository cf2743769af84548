/*
 * Switches the text encoding held in the shared state and deletes what Sdbi stores under the
 * document's hash. It then restarts the current sentence, but only if speech is playing.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class UpdateTextEncoding extends FrontEndInstruction {
	String Codec;
	public UpdateTextEncoding(String new_codec) {
		super(CREATE_NEW_ID);
		Codec = new_codec;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader,  Speaker speaker, InstructionDispatcher dispatcher) {
		state.Codec = Codec;
		// This runs before the restart, so the restart cannot find entries stored under this hash
		// before the codec changed.
		Sdbi.delete(ctx, state.Hash);
		if (state.isVoicePlaying()){
			speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
		}
	}
}
