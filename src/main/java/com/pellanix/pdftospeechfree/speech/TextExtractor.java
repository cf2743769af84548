/*
 * Client side of the link to PageReaderService. doBindService binds to it, and on connection this
 * Handler's Messenger is registered as the reply target. Replies arriving in handleMessage become
 * instructions pushed to the dispatcher, while send and stopPageTextExtraction carry messages the
 * other way. mPageReaderService is null until the connection arrives and again after a disconnect.
 */
package com.pellanix.pdftospeechfree.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;
import com.pellanix.speech.instruction.textextractor.ErrorLoadingPdf;
import com.pellanix.speech.instruction.textextractor.ErrorNetworkError;
import com.pellanix.speech.instruction.textextractor.Forbiden;
import com.pellanix.speech.instruction.textextractor.MalformedInput;
import com.pellanix.speech.instruction.textextractor.SentenceReady;
import com.pellanix.speech.instruction.textextractor.UpdateOCRUploadStatus;

public class TextExtractor extends Handler {

	/**
	 * This class communicates with the PageReaderService. It both issues
	 * instructions and is called back with the instructions defined in the
	 * package com.pellanix.speech.instruction.textextractor
	 * 
	 */

	InstructionDispatcher mDispatcher;

	/**
	 * send uses this without a null check, so calling send before the connection throws
	 * NullPointerException.
	 */
	private Messenger mPageReaderService = null;
	private final Messenger IncommingFromPageReader = new Messenger(this);

	/**
	 * This is set when binding is requested, not when the connection arrives, so doUnbindService
	 * unbinds even if the service never connected.
	 */
	private boolean mIsBound;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case PageReaderService.MSG_ERROR_LOADING_PDF:
			// arg1 is passed to each instruction. For instructions that are not
			// FrontEndInstructions, the dispatcher drops those whose id is below its block id.
			mDispatcher.pushInstruction(new ErrorLoadingPdf(msg.arg1));
			break;
		case PageReaderService.MSG_MALFORMED_INPUT:
			mDispatcher.pushInstruction(new MalformedInput(msg.arg1));
			break;
		case PageReaderService.MSG_FORBIDEN:
			mDispatcher.pushInstruction(new Forbiden(msg.arg1));
			break;
		case PageReaderService.MSG_SENTENCE_READY:
			mDispatcher.pushInstruction(new SentenceReady(msg.arg1));
			break;
		case PageReaderService.MSG_UPDATE_OCR_UPLOAD_STATUS:
			// The progress Bundle is repacked as progress in arg1, total in arg2 and the message
			// code in obj. Its block id becomes the instruction id, and missing keys read as 0.
			Bundle data = msg.getData();

			Message m = Message.obtain();
			m.what = Const.Msg.SpkServ.MSG_UPDATE_OCR_UPLOAD_STATUS;
			m.arg1 = data.getInt(PageReaderService.UpdateOcrProgress);
			m.arg2 = data.getInt(PageReaderService.UpdateOcrTotal);
			m.obj = data.getInt(PageReaderService.UpdateOcrMessage);

			mDispatcher.pushInstruction(new UpdateOCRUploadStatus(data.getInt(PageReaderService.UpdateOcrBlockId), m));
			break;

		case PageReaderService.MSG_ERROR_NETWORK_ERROR:
			mDispatcher.pushInstruction(new ErrorNetworkError(msg.arg1));
			break;

		default:
			super.handleMessage(msg);
		}

	}

	public void send(Message m) throws RemoteException {

		mPageReaderService.send(m);

	}

	/**
	 * With no connection this does nothing, and a failed send is only printed.
	 */
	public void stopPageTextExtraction() {

		Message reader_msg = Message
				.obtain(null, PageReaderService.MSG_CANCEL_READ);

		try {
			if (mPageReaderService != null)
				mPageReaderService.send(reader_msg);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public void setDispatcher(InstructionDispatcher disp) {
		mDispatcher = disp;
	}

	/**
	 * Registering replyTo makes the service's replies reach handleMessage. If registration fails,
	 * the Messenger stays set but is not registered.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			mPageReaderService = new Messenger(service);

			try {
				Message msg = Message.obtain(null, PageReaderService.MSG_REGISTER_CLIENT);
				msg.replyTo = IncommingFromPageReader;
				mPageReaderService.send(msg);

			} catch (RemoteException e) {

				e.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mPageReaderService = null;
		}
	};

	public void doBindService(Context ctx) {
		ctx.bindService(new Intent(ctx, PageReaderService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	public void doUnbindService(Context ctx) {

		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mPageReaderService != null) {
				// This is sent before unbindService, while the connection is still held, with the
				// same replyTo used at registration.
				try {
					Message msg = Message.obtain(null,
							2);
					msg.replyTo = IncommingFromPageReader;
					mPageReaderService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			// Detach our existing connection.
			ctx.unbindService(mConnection);
			mIsBound = false;

		}

	}

}
