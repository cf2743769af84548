/*
 * When an utterance finishes, moves on to the next sentence and starts speaking from the new
 * position, unless the speaker is flagged as stopped.
 */
package com.pellanix.speech.instruction.speaker;

import android.content.Context;
import android.util.Log;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.SpeakerInstruction;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

public class UtteranceComplete extends SpeakerInstruction {

	public UtteranceComplete(int block_id) {
		super(block_id);
	}

	@Override
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher instruction_dispatcher) {
		if (!speaker.isStopSpeaking()) {
			Log.i(Const.LogTags.SpkLogTag, "Utterance Complete ... playing next");
			if (!speaker.isStopSpeaking()) {
				try {
					// Sentence is kept at 1 or more, so adding 1 normally passes; for example, 4
					// becomes 5. If it throws, the sentence stays unchanged and playback still
					// starts from it.
					state.setSentence(state.getSentence() + 1);
				} catch(InvalidSentenceNumberException e) {
					e.printStackTrace();
				}
				speaker.startPlayingSentences(ctx, state, front, page_reader, block_id, false);
			}
		} else {
			Log.i(Const.LogTags.SpkLogTag, "Utterance complete, StopSpeaking is true ");
		}
	}
}
