/*
 * Asks the speaker for its supported languages on a new background thread and broadcasts the
 * result to the front ends as a message. It is built as an INDEPENDENT_INSTRUCTION rather than
 * tied to a block, and execute returns before the list is sent.
 */
package com.pellanix.speech.instruction.frontend;

import android.content.Context;
import android.os.Message;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.speech.FrontEnd;
import com.pellanix.pdftospeechfree.speech.InstructionDispatcher;
import com.pellanix.pdftospeechfree.speech.Speaker;
import com.pellanix.pdftospeechfree.speech.TextExtractor;
import com.pellanix.speech.instruction.FrontEndInstruction;
import com.pellanix.state.PlayThis;

public class SupportedLanguages extends FrontEndInstruction {
	public SupportedLanguages() {
		super(INDEPENDENT_INSTRUCTION);
	}
	public void execute(Context ctx, PlayThis state, int block_id, final FrontEnd front, TextExtractor page_reader,  final Speaker speaker, final InstructionDispatcher dispatcher) {

		final FrontEnd f_front = front;
		final Speaker f_speaker = speaker;
		
		new Thread(new Runnable() {
		      public void run() {
		    		Message m = Message.obtain();
		    		// message code carrying the supported language list
		    		m.what = Const.Msg.SpkServ.MSG_SUPPORTED_LANGUAGES;
		    		// LanguageSetter runs on the worker thread, so a slow lookup does not hold up
		    		// the caller of execute.
		    		m.obj = f_speaker.LanguageSetter();
		    		f_front.NotifyFrontEnds(m);
		      }
		    }).start();
	}
}
