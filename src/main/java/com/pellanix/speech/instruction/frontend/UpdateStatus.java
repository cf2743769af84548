/*
 * Sends the current playback state to the front ends as a status message, and does nothing when
 * there is no state.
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

public class UpdateStatus extends FrontEndInstruction {
	public UpdateStatus(int id) {
		super(id);
	}
	public void execute(Context ctx, PlayThis state, int block_id, FrontEnd front, TextExtractor page_reader, Speaker speaker, InstructionDispatcher dispatcher) {
		if (state!=null){
				Message m = Message.obtain();
				// message code carrying the current playback state
				m.what = Const.Msg.SpkServ.MSG_UPDATE_STATUS;
				// The live state object is attached as is, so a receiver reading it later sees
				// whatever the state holds at that time.
				m.obj = state;
				front.NotifyFrontEnds(m);		
		}
	}
}
