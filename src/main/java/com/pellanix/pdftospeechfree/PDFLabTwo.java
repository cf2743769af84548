package com.pellanix.pdftospeechfree;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.pellanix.pdftospeechfree.loadfile.LoadFile;
import com.pellanix.pdftospeechfree.settings.Settings;
import com.pellanix.pdftospeechfree.speech.SpeakerManagerService;
import com.pellanix.state.PlayThis;

/**
 * The main, tabbed activity and the front end of SpeakerManagerService. It holds the state the
 * service last reported, the recent files list and the text size that the tabs share.
 */
public class PDFLabTwo extends TabActivity {

	/**
	 * The playing state as the service last reported it (notice 11).
	 */
	public static PlayThis NowPlaying = new PlayThis();
	/**
	 * Recent files: a ring of RECENT_FILES_NUM slots in three parallel arrays. NextRecentFile is the
	 * next slot to write, modulo the ring size.
	 */
	public static String[] RecentFiles = new String[Const.RECENT_FILES_NUM];
	public static String[] RecentFilesTitles = new String[Const.RECENT_FILES_NUM];
	public static String[] RecentFilesGtype = new String[Const.RECENT_FILES_NUM];
	public static int NextRecentFile = 0;
	public static int TextSize = 16;

	/**
	 * Result codes of EulaActivity.
	 */
	static final int EULA_REQUEST = 1;
	static final int EULA_DECLINED = 7383;

	SharedPreferences Preferences;
	boolean mIsBound;
	boolean ReceiverRegistered;
	private Messenger mService;
	final Messenger IncomingFromSpeaker = new Messenger(new SpeakerManagerIncomingHandler());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences = getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
		restoreActivityState();
		// Nothing starts until the licence has been accepted.
		if (Preferences.getBoolean(Const.Pref.Activity.LICENCE_ACCEPTED, false)) {
			startApp();
		} else {
			startActivityForResult(new Intent(this, EulaActivity.class), EULA_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EULA_REQUEST) {
			if (resultCode == EULA_DECLINED
					|| !Preferences.getBoolean(Const.Pref.Activity.LICENCE_ACCEPTED, false)) {
				finish();
			} else {
				startApp();
			}
		}
	}

	/**
	 * Builds the four tabs, starts and binds the speaker service and listens for the tabs'
	 * messages to it.
	 */
	void startApp() {
		TabHost tabs = getTabHost();
		addTab(tabs, "now_playing", R.string.now_playing_tab, NowPlaying.class);
		addTab(tabs, "load_file", R.string.load_file_tab, LoadFile.class);
		addTab(tabs, "bookmarks", R.string.bookmarks_tab, Bookmarks.class);
		addTab(tabs, "settings", R.string.settings_tab, Settings.class);
		tabs.setCurrentTab(0);

		registerReceiver(SpeakerMessageReceiver, new IntentFilter(Const.IntentFilter.SEND_MSG_TO_SPK_MAN));
		ReceiverRegistered = true;

		// Started as well as bound so reading goes on while no screen is bound.
		startService(new Intent(this, SpeakerManagerService.class));
		bindService(new Intent(this, SpeakerManagerService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void addTab(TabHost tabs, String tag, int label, Class<?> content) {
		tabs.addTab(tabs.newTabSpec(tag).setIndicator(getText(label))
				.setContent(new Intent(this, content)));
	}

	/**
	 * The player's notification and IntentHandler open this activity again: show the player.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mIsBound) {
			getTabHost().setCurrentTab(0);
		}
	}

	@Override
	protected void onPause() {
		saveActivityState();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (ReceiverRegistered) {
			unregisterReceiver(SpeakerMessageReceiver);
			ReceiverRegistered = false;
		}
		if (mIsBound) {
			if (mService != null) {
				// 2: unregister client
				sendToService(Message.obtain(null, 2));
			}
			unbindService(mConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	void restoreActivityState() {
		for (int i = 0; i < Const.RECENT_FILES_NUM; i++) {
			RecentFiles[i] = Preferences.getString(Const.Pref.Activity.RECENT_FILES[i], null);
			RecentFilesTitles[i] = Preferences.getString(Const.Pref.Activity.RECENT_FILE_TITLE[i], null);
			RecentFilesGtype[i] = Preferences.getString(Const.Pref.Activity.RECENT_FILE_GTYPE[i], null);
		}
		NextRecentFile = Preferences.getInt(Const.Pref.Activity.RECENT_FILE_Q_COUNT, 0);
		TextSize = Preferences.getInt(Const.Pref.Activity.TEXT_SIZE, TextSize);
	}

	void saveActivityState() {
		SharedPreferences.Editor editor = Preferences.edit();
		for (int i = 0; i < Const.RECENT_FILES_NUM; i++) {
			editor.putString(Const.Pref.Activity.RECENT_FILES[i], RecentFiles[i]);
			editor.putString(Const.Pref.Activity.RECENT_FILE_TITLE[i], RecentFilesTitles[i]);
			editor.putString(Const.Pref.Activity.RECENT_FILE_GTYPE[i], RecentFilesGtype[i]);
		}
		editor.putInt(Const.Pref.Activity.RECENT_FILE_Q_COUNT, NextRecentFile);
		editor.putInt(Const.Pref.Activity.TEXT_SIZE, TextSize);
		editor.commit();
	}

	/**
	 * Sends msg to the speaker service with this activity as the reply address. Does nothing while
	 * the service is not connected.
	 */
	void sendToService(Message msg) {
		if (mService != null) {
			try {
				msg.replyTo = IncomingFromSpeaker;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The media play/pause key and the headset button play or pause (1025); a key held down
	 * toggles once. Other keys go on as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (event.getRepeatCount() == 0) {
				sendToService(Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PAUSE));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes on the Message that a tab broadcast under MessageObject.
	 */
	final BroadcastReceiver SpeakerMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = intent.getParcelableExtra(Const.Msg.Instruct.MessageObject);
			if (msg != null) {
				sendToService(Message.obtain(msg));
			}
		}
	};

	class SpeakerManagerIncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.Msg.SpkServ.MSG_UPDATE_STATUS:
				if (msg.obj != null) {
					NowPlaying.copyObj((PlayThis) msg.obj);
				}
				sendBroadcast(new Intent(Const.IntentFilter.DATA_REFRESH));
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			// 1: register client, 12: ask for the state
			sendToService(Message.obtain(null, Const.Msg.SpkServ.MSG_REGISTER_CLIENT));
			sendToService(Message.obtain(null, Const.Msg.SpkServ.MSG_GET_UPDATE_STATUS));
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
}
