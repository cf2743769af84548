/*
 * Android Service that builds the speech pipeline in onCreate. It creates a TextExtractor bound to
 * PageReaderService, a FrontEnd handler, a Speaker, and an InstructionDispatcher wired to all
 * three. It then restores the saved playback state and starts the dispatcher thread. Binding
 * clients receive the FrontEnd's binder, so every command goes through that handler. onDestroy
 * queues Shutdown, unbinds, stops speech and saves the state.
 */
package com.pellanix.pdftospeechfree.speech;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.speech.instruction.frontend.Shutdown;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

public class SpeakerManagerService extends Service {

	/**
	 * This class is the parent class of the service. It serves as the Android
	 * Service and binds all the pieces together.
	 */

	private PlayThis State;
	FrontEnd mFrontEnd;
	TextExtractor mTextExtractor;
	InstructionDispatcher mDispatcher;
	Speaker Speech;


	public SpeakerManagerService() {

		State = new PlayThis();

	}

	@Override
	public IBinder onBind(Intent args) {
		// This depends on onCreate having created mFrontEnd, and Android runs onCreate before
		// onBind.
		return mFrontEnd.IncomingfromFrontends.getBinder();
	}

	NotificationManager mNM;

	// A wake lock to stay awake while the reader is reading
	PowerManager.WakeLock AwakeReader;
	PowerManager mPowerManager;

	@Override
	public void onCreate() {

		Log.i(Const.LogTags.SpkLogTag, "Pdf-to-Speech Serving ON");

		mTextExtractor = new TextExtractor();
		mFrontEnd = new FrontEnd();
		Speech = new Speaker(this);
		mDispatcher = new InstructionDispatcher(this, State, mFrontEnd,
				mTextExtractor, Speech);

		mTextExtractor.doBindService(this);

		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPowerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		AwakeReader = mPowerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "pdf_to_speech");

		// Restore failures are only printed, so the dispatcher still starts with whatever PlayThis
		// holds.
		try {
			State.restoreState(this);
		} catch (InvalidPageNumberException e) {
			e.printStackTrace();
		} catch (InvalidSentenceNumberException e) {
			e.printStackTrace();
		}

		// The dispatcher is started last, after the restore. Instructions pushed before this wait
		// in the queue.
		mDispatcher.start();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {

		// Shutdown is queued, not run directly. The dispatcher loop ends when it takes this
		// instruction.
		mDispatcher.pushInstruction(new Shutdown());
		mTextExtractor.doUnbindService(this);
		State.VoicePlaying = false;
		Speech.shutdown();
		State.saveState();

		Log.i(Const.LogTags.SpkLogTag, "Shutting down ");

	}

}
