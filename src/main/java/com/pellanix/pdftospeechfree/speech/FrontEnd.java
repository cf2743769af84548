/*
 * Receives Messages from bound front ends through a Messenger that wraps this Handler.
 * handleMessage turns each known what code into an instruction and pushes it to the dispatcher
 * given by setDispatcher, and it keeps a list of client Messengers taken from replyTo.
 * NotifyFrontEnds sends copies of a message back to those clients. setDispatcher must run before
 * any command message arrives, because handleMessage uses mDispatcher without a null check.
 */
package com.pellanix.pdftospeechfree.speech;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.speech.instruction.Instruction;
import com.pellanix.speech.instruction.frontend.BluetoothPlayPause;
import com.pellanix.speech.instruction.frontend.ChangeLanguage;
import com.pellanix.speech.instruction.frontend.ChangePitch;
import com.pellanix.speech.instruction.frontend.ChangeSpeed;
import com.pellanix.speech.instruction.frontend.MentionPageNumber;
import com.pellanix.speech.instruction.frontend.PauseButton;
import com.pellanix.speech.instruction.frontend.PlayBookmark;
import com.pellanix.speech.instruction.frontend.PlayButton;
import com.pellanix.speech.instruction.frontend.PlayFile;
import com.pellanix.speech.instruction.frontend.PlayNextPage;
import com.pellanix.speech.instruction.frontend.PlayNextSentence;
import com.pellanix.speech.instruction.frontend.PlayPage;
import com.pellanix.speech.instruction.frontend.PlayPreviousPage;
import com.pellanix.speech.instruction.frontend.PlayPreviousSentence;
import com.pellanix.speech.instruction.frontend.PlaySentence;
import com.pellanix.speech.instruction.frontend.SetFooterExtraction;
import com.pellanix.speech.instruction.frontend.SetHeaderExtraction;
import com.pellanix.speech.instruction.frontend.SetTextExtractor;
import com.pellanix.speech.instruction.frontend.SupportedLanguages;
import com.pellanix.speech.instruction.frontend.UpdateStatus;
import com.pellanix.speech.instruction.frontend.UpdateTextEncoding;

import java.util.ArrayList;
import java.util.Locale;

public class FrontEnd extends Handler {

	/**
	 * Messages sent to this Messenger are delivered to handleMessage on the thread whose Looper
	 * this Handler was created on.
	 */
	final Messenger IncomingfromFrontends = new Messenger(this);
	/**
	 * MSG_REGISTER_CLIENT adds without a duplicate check, so a client that registers twice gets
	 * each notification twice, and one unregister removes only one entry.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); 


	InstructionDispatcher mDispatcher;

	public void setDispatcher(InstructionDispatcher disp) {
		mDispatcher = disp;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case Const.Msg.SpkServ.MSG_PLAY_PAUSE: // bluetooth play/pause key

			mDispatcher.pushInstruction(new BluetoothPlayPause());
			break;

		case Const.Msg.SpkServ.MSG_REGISTER_CLIENT:
			mClients.add(msg.replyTo);
			break;
		case Const.Msg.SpkServ.MSG_UNREGISTER_CLIENT:
			mClients.remove(msg.replyTo);
			break;

		// User commands use CREATE_NEW_ID. The dispatcher starts a new block id for front-end
		// instructions whose id is not INDEPENDENT_INSTRUCTION.
		case Const.Msg.SpkServ.MSG_PLAY_BUTTON:
			mDispatcher.pushInstruction(new PlayButton(Instruction.CREATE_NEW_ID));
			break;
		case Const.Msg.SpkServ.MSG_PAUSE_BUTTON:
			mDispatcher.pushInstruction(new PauseButton(Instruction.CREATE_NEW_ID));
			break;
		case Const.Msg.SpkServ.MSG_PLAY_PAGE:

			mDispatcher.pushInstruction(new PlayPage(Instruction.CREATE_NEW_ID, msg.arg1));

			break;
		case Const.Msg.SpkServ.MSG_PLAY_NEXT: // play next page
			mDispatcher.pushInstruction(new PlayNextPage(Instruction.CREATE_NEW_ID));
			break;
		case Const.Msg.SpkServ.MSG_PLAY_PREV: // play previous page
			mDispatcher.pushInstruction(new PlayPreviousPage(Instruction.CREATE_NEW_ID));
			break;
		case Const.Msg.SpkServ.MSG_PLAY_SENTENCE:

			mDispatcher.pushInstruction(new PlaySentence(Instruction.CREATE_NEW_ID, msg.arg1));

			break;	
		case Const.Msg.SpkServ.MSG_PLAY_NEXT_SENTENCE:
			mDispatcher.pushInstruction(new PlayNextSentence(Instruction.CREATE_NEW_ID));
			break;
		case Const.Msg.SpkServ.MSG_PLAY_PREV_SENTENCE:
			mDispatcher.pushInstruction(new PlayPreviousSentence(Instruction.CREATE_NEW_ID));
			break;		
		case Const.Msg.SpkServ.MSG_PLAY_FILE:

			mDispatcher.pushInstruction(new PlayFile(Instruction.CREATE_NEW_ID, msg.getData()));
			break;
		case Const.Msg.SpkServ.MSG_GET_UPDATE_STATUS: // update user interface
			// INDEPENDENT_INSTRUCTION makes the dispatcher run this with the current block id
			// instead of starting a new block.
			mDispatcher.pushInstruction(new UpdateStatus(Instruction.INDEPENDENT_INSTRUCTION));
			break;
		case Const.Msg.SpkServ.MSG_CHANGE_LANGUAGE:
			// msg.obj must be a Locale or null, otherwise the cast throws ClassCastException on
			// the handler thread.
			mDispatcher.pushInstruction(new ChangeLanguage(Instruction.CREATE_NEW_ID, (Locale) msg.obj));
			break;
		case Const.Msg.SpkServ.MSG_CHANGE_PITCH:
			mDispatcher.pushInstruction(new ChangePitch(Instruction.CREATE_NEW_ID, msg.getData()));
			break;
		case Const.Msg.SpkServ.MSG_CHANGE_SPEED:
			mDispatcher.pushInstruction(new ChangeSpeed(Instruction.CREATE_NEW_ID, msg.getData()));
			break;
		case Const.Msg.SpkServ.MSG_SUPPORTED_LANGUAGES:
			mDispatcher.pushInstruction(new SupportedLanguages());
			break;
		case Const.Msg.SpkServ.MSG_MENTION_PAGE_NUMBER:
			// Only arg1 equal to 1 gives true. A value of 0 or any other value gives false.
			mDispatcher.pushInstruction(new MentionPageNumber(Instruction.CREATE_NEW_ID, msg.arg1 == 1));
			break;
		case Const.Msg.SpkServ.MSG_PLAY_BOOKMARK:
			mDispatcher.pushInstruction(new PlayBookmark(Instruction.CREATE_NEW_ID, msg.getData()));
			break;
		case Const.Msg.SpkServ.MSG_SET_TEXT_EXTRACTOR:
			mDispatcher.pushInstruction(new SetTextExtractor(Instruction.CREATE_NEW_ID, (String) msg.obj));
			break;
		case Const.Msg.SpkServ.MSG_SET_HEADER_EXTRACTION:
			mDispatcher.pushInstruction(new SetHeaderExtraction(Instruction.CREATE_NEW_ID, msg.arg1));
			break;
		case Const.Msg.SpkServ.MSG_SET_FOOTER_EXTRACTION:
			mDispatcher.pushInstruction(new SetFooterExtraction(Instruction.CREATE_NEW_ID, msg.arg1));
			break;
		case Const.Msg.SpkServ.UPDATE_TEXT_ENCODING:
			mDispatcher.pushInstruction(new UpdateTextEncoding(
					(String) msg.obj));
			break;

		// Unknown what codes fall through to Handler's default handleMessage, which does nothing.
		default:
			super.handleMessage(msg);
		}

	}

	/**
	 * Walks the list from the end, so removing a client whose send fails does not skip the next
	 * one.
	 */
	public void NotifyFrontEnds(Message msg) {

		// iterate backwards so that dead clients can be removed in place
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				// Each client gets a fresh Message, because a Message cannot be queued twice. Only
				// what, obj, arg1 and arg2 are copied, so Bundle data and replyTo are not
				// forwarded.
				Message m = Message.obtain();
				m.what = msg.what;
				m.obj = msg.obj;
				m.arg1 = msg.arg1;
				m.arg2 = msg.arg2;
				mClients.get(i).send(m);

			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed send is treated as a dead client, and that client is dropped.
				mClients.remove(i);
			}
		}

	}

}
