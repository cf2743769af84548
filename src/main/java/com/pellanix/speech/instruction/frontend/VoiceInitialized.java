/*
 * Copies a voice-initialized flag into the shared state. It uses the fixed VOICE_INIT_INSTRUCTION
 * id rather than a block id, and it neither starts nor stops playback itself.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;

import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class VoiceInitialized extends FrontEndInstruction {
	boolean VoiceInit;
	public VoiceInitialized(boolean voice_init) {
		super(VOICE_INIT_INSTRUCTION);
		VoiceInit = voice_init;
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader,  Speaker speaker, InstructionDispatcher dispatcher) {
		state.VoiceInit = VoiceInit;
	}
}
