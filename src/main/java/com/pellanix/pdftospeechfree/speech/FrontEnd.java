package com.pellanix.pdftospeechfree.speech;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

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

/**
 * Receives front-end messages on this Handler's thread. Each known msg.what becomes an instruction
 * pushed to the dispatcher, so nothing here runs the instruction itself.
 */
public class FrontEnd extends Handler {

	/**
	 * The binder of this Messenger is what SpeakerManagerService.onBind hands to front ends.
	 */
	final Messenger IncomingfromFrontends = new Messenger(this);
	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); 


	InstructionDispatcher mDispatcher;

	/**
	 * Must be set before the first message arrives, because handleMessage dereferences mDispatcher
	 * with no null check. The InstructionDispatcher constructor does this.
	 */
	public void setDispatcher(InstructionDispatcher disp) {
		mDispatcher = disp;
	}

	@Override
	public void handleMessage(Message msg) {

		PlayPage PP_msg;
		PlaySentence PS_msg;
		PlayFile PF_msg;
		Locale lang_msg;
		MentionPageNumber MPN_msg;
		ChangePitch CP_msg;
		ChangeSpeed CS_msg;
		PlayBookmark PB_msg;
		SetTextExtractor STE_msg;
		SetHeaderExtraction SHE_msg;
		SetFooterExtraction SFE_msg;
		PlayNextPage PNP_msg;
		PlayPreviousPage PPP_msg;

		switch (msg.what) {

		case 1025: // bluetooth play/pause key

			BluetoothPlayPause BTPP = new BluetoothPlayPause();
			mDispatcher.pushInstruction(BTPP);
			break;

		// ArrayList.add accepts duplicates, so a client registered twice receives every
		// notification twice.
		case 1: // register client
			mClients.add(msg.replyTo);
			break;
		case 2: // unregister client
			// Removes only the first matching entry. A client that registered twice still stays in
			// the list once.
			mClients.remove(msg.replyTo);
			break;

		case 1000: // play
			PlayButton play_instruction = new PlayButton(-1);
			mDispatcher.pushInstruction(play_instruction);
			break;
		case 1001: // pause
			PauseButton pause_instruction = new PauseButton(-1);
			mDispatcher.pushInstruction(pause_instruction);
			break;
		case 1002: // play page

			PP_msg = new PlayPage(-1, msg.arg1);
			mDispatcher.pushInstruction(PP_msg);

			break;
		case 1023: // play next page
			PNP_msg = new PlayNextPage(-1);
			mDispatcher.pushInstruction(PNP_msg);
			break;
		case 1024: // play previous page
			PPP_msg = new PlayPreviousPage(-1);
			mDispatcher.pushInstruction(PPP_msg);
			break;
		case 1003: // play sentence

			PS_msg = new PlaySentence(-1, msg.arg1);
			mDispatcher.pushInstruction(PS_msg);

			break;	
		case 1026: // play next sentence
			PlayNextSentence PNS_msg = new PlayNextSentence(-1);
			mDispatcher.pushInstruction(PNS_msg);
			break;
		case 1027: // play previous sentence
			PlayPreviousSentence PPS_msg = new PlayPreviousSentence(-1);
			mDispatcher.pushInstruction(PPS_msg);
			break;		
		case 1004: // play file

			PF_msg = new PlayFile(-1, msg.getData());
			mDispatcher.pushInstruction(PF_msg);
			break;
		case 12: // update user interface
			// The dispatcher skips the BlockId increment only for front-end instructions whose
			// getId() is -2. That is why this uses -2 and not the -1 used elsewhere.
			UpdateStatus update = new UpdateStatus(-2);
			mDispatcher.pushInstruction(update);
			break;
		case 7: // change language
			// obj must be a Locale or null. Any other type throws ClassCastException on the
			// handler thread.
			lang_msg = (Locale) msg.obj;
			ChangeLanguage lang_instruction = new ChangeLanguage(-1, lang_msg);
			mDispatcher.pushInstruction(lang_instruction);
			break;
		case 1007: // change pitch
			CP_msg = new ChangePitch(-1, msg.getData());
			mDispatcher.pushInstruction(CP_msg);
			break;
		case 1008: // change speed
			CS_msg = new ChangeSpeed(-1, msg.getData());
			mDispatcher.pushInstruction(CS_msg);
			break;
		case 14: // supported languages
			SupportedLanguages SL_msg = new SupportedLanguages();
			mDispatcher.pushInstruction(SL_msg);
			break;
		case 1006: // mention page number
			// Only arg1 == 1 enables this; 0 or any other value disables it.
			MPN_msg = new MentionPageNumber(-1, msg.arg1 == 1 ? true : false);
			mDispatcher.pushInstruction(MPN_msg);
			break;
		case 1009: // play bookmark
			PB_msg = new PlayBookmark(-1, msg.getData());
			mDispatcher.pushInstruction(PB_msg);
			break;
		case 1010: // set text extractor
			// obj must be a String or null, otherwise the cast throws.
			STE_msg = new SetTextExtractor(-1, (String) msg.obj);
			mDispatcher.pushInstruction(STE_msg);
			break;
		case 1011: // set header extraction
			SHE_msg = new SetHeaderExtraction(-1, msg.arg1);
			mDispatcher.pushInstruction(SHE_msg);
			break;
		case 1012: // set footer extraction
			SFE_msg = new SetFooterExtraction(-1, msg.arg1);
			mDispatcher.pushInstruction(SFE_msg);
			break;
		case 1028: // update text encoding
			UpdateTextEncoding UTE_msg = new UpdateTextEncoding(
					(String) msg.obj);
			mDispatcher.pushInstruction(UTE_msg);
			break;

		default:
			// Unknown codes fall through to Handler's default, which ignores them.
			super.handleMessage(msg);
		}

	}

	/**
	 * Forwards what, obj, arg1 and arg2 to every registered client; the Bundle data and replyTo
	 * are not forwarded. Counting down means remove(i) shifts only entries already sent to.
	 */
	public void NotifyFrontEnds(Message msg) {

		// iterate backwards so that dead clients can be removed in place
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				// Each client gets its own obtained Message, and msg itself is never sent.
				Message m = Message.obtain();
				m.what = msg.what;
				m.obj = msg.obj;
				m.arg1 = msg.arg1;
				m.arg2 = msg.arg2;
				mClients.get(i).send(m);

			} catch (RemoteException e) {
				e.printStackTrace();
				// A client whose send fails is dropped, so later notifications skip it.
				mClients.remove(i);
			}
		}

	}

}
