package com.pellanix.speech.instruction.speaker;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

/**
 * Instruction run when audio focus returns. It resumes reading only if reading was active when
 * focus was lost.
 */
public class AudioFocusPlay extends FrontEndInstruction {

	public AudioFocusPlay(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		// When the flag is false nothing happens, so a reader that was stopped stays stopped. The
		// flag is spent once reading resumes.
		if(state.WasPlayingBeforePhoneCall){
			 speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, true);
			 state.WasPlayingBeforePhoneCall = false;
		}
	}
}
