package com.pellanix.pdftospeechfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.loadfile.LoadFile;
import com.pellanix.pdftospeechfree.settings.Settings;
import com.pellanix.pdftospeechfree.speech.SpeakerManagerService;
import com.pellanix.state.PlayThis;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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
		if (requestCode == FILE_CHOOSER_REQUEST) {
			onFileChosen(resultCode, data);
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
		registerReceiver(SettingsReceiver, settingsActions());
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
			unregisterReceiver(SettingsReceiver);
			ReceiverRegistered = false;
		}
		if (mIsBound) {
			if (mService != null) {
				sendToService(Message.obtain(null, Const.Msg.SpkServ.MSG_UNREGISTER_CLIENT));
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

	/**
	 * Request code of the document chooser that SHOW_FILEMANAGER_INTENT opens.
	 */
	static final int FILE_CHOOSER_REQUEST = 2;
	/**
	 * Speed and pitch bars: progress is the value times BAR_SCALE, from 0.1 to BAR_MAX / BAR_SCALE.
	 */
	static final int BAR_SCALE = 10;
	static final int BAR_MAX = 30;
	/**
	 * The languages the service last listed (notice 14): display name to Locale.
	 */
	HashMap<String, Locale> Languages = new HashMap<String, Locale>();
	/**
	 * The one notice without a dialog id on screen; a newer notice replaces it.
	 */
	AlertDialog Notice;

	static IntentFilter settingsActions() {
		IntentFilter filter = new IntentFilter(Const.IntentFilter.SHOW_LANG_DIAG);
		filter.addAction(Const.IntentFilter.SHOW_SPEED_PITCH);
		filter.addAction(Const.IntentFilter.SHOW_CODE_SELECTOR);
		filter.addAction(Const.IntentFilter.CLEAR_CACHE_DIAG);
		filter.addAction(Const.IntentFilter.SHOW_FILEMANAGER_INTENT);
		return filter;
	}

	/**
	 * Shows the dialog that the Settings tab or LoadFile's menu asks for.
	 */
	final BroadcastReceiver SettingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Const.IntentFilter.SHOW_LANG_DIAG.equals(action)) {
				showLanguageDialog();
			} else if (Const.IntentFilter.SHOW_SPEED_PITCH.equals(action)) {
				showSpeedPitchDialog();
			} else if (Const.IntentFilter.SHOW_CODE_SELECTOR.equals(action)) {
				showCodecDialog();
			} else if (Const.IntentFilter.CLEAR_CACHE_DIAG.equals(action)) {
				showClearCacheDialog();
			} else if (Const.IntentFilter.SHOW_FILEMANAGER_INTENT.equals(action)) {
				showFileChooser();
			}
		}
	};

	/**
	 * Sends a setting to the service, then asks for the state so NowPlaying shows the change even
	 * while nothing plays (the service reports it by itself only when it restarts the voice).
	 */
	void sendSetting(Message msg) {
		sendToService(msg);
		sendToService(Message.obtain(null, Const.Msg.SpkServ.MSG_GET_UPDATE_STATUS));
	}

	@SuppressWarnings("unchecked")
	void onLanguages(Object languages) {
		Languages = languages instanceof HashMap ? (HashMap<String, Locale>) languages
				: new HashMap<String, Locale>();
	}

	Dialog dialog(int layout, int title) {
		Dialog d = new Dialog(this);
		d.setContentView(layout);
		d.setTitle(title);
		d.setCancelable(true);
		return d;
	}

	/**
	 * A one-column list dialog: choosing an item passes its text on and closes the dialog.
	 */
	interface Chosen {
		void chosen(String item);
	}

	void showListDialog(int layout, int list, int title, List<String> items, final Chosen then) {
		final Dialog d = dialog(layout, title);
		ListView view = (ListView) d.findViewById(list);
		view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				then.chosen((String) parent.getItemAtPosition(position));
				d.dismiss();
			}
		});
		d.show();
	}

	void showLanguageDialog() {
		final HashMap<String, Locale> languages = Languages;
		if (languages.isEmpty()) {
			showDialog(Const.Diag.LANGUAGES_NOT_FOUND);
			return;
		}
		List<String> names = new ArrayList<String>(languages.keySet());
		Collections.sort(names);
		showListDialog(R.layout.pick_language, R.id.language_list_view, R.string.select_language, names,
				new Chosen() {
					public void chosen(String name) {
						sendSetting(Message.obtain(null, Const.Msg.SpkServ.MSG_CHANGE_LANGUAGE,
								languages.get(name)));
					}
				});
	}

	void showCodecDialog() {
		showListDialog(R.layout.pick_codec, R.id.codec_list_view, R.string.text_code_diag_title,
				new ArrayList<String>(Charset.availableCharsets().keySet()), new Chosen() {
					public void chosen(String codec) {
						sendSetting(Message.obtain(null, Const.Msg.SpkServ.UPDATE_TEXT_ENCODING, codec));
					}
				});
	}

	static int toBar(float value) {
		return Math.round(value * BAR_SCALE);
	}

	static float fromBar(SeekBar bar) {
		return Math.max(1, bar.getProgress()) / (float) BAR_SCALE;
	}

	void showSpeedPitchDialog() {
		final Dialog d = dialog(R.layout.speedpitchdialog, R.string.adjust_speed_pitch_diag_title);
		final SeekBar speed = (SeekBar) d.findViewById(R.id.SpeechSpeed);
		final SeekBar pitch = (SeekBar) d.findViewById(R.id.pitch_bar);
		speed.setMax(BAR_MAX);
		pitch.setMax(BAR_MAX);
		speed.setProgress(toBar(NowPlaying.SpeechSpeed));
		pitch.setProgress(toBar(NowPlaying.SpeechPitch));
		d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message s = Message.obtain(null, Const.Msg.SpkServ.MSG_CHANGE_SPEED);
				s.getData().putFloat(Const.Msg.Instruct.Speed, fromBar(speed));
				Message p = Message.obtain(null, Const.Msg.SpkServ.MSG_CHANGE_PITCH);
				p.getData().putFloat(Const.Msg.Instruct.Pitch, fromBar(pitch));
				sendToService(s);
				sendSetting(p);
				d.dismiss();
			}
		});
		d.findViewById(R.id.default_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speed.setProgress(toBar(Const.DEFAULT_SPEED));
				pitch.setProgress(toBar(Const.DEFAULT_PITCH));
			}
		});
		d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	void showClearCacheDialog() {
		final Dialog d = dialog(R.layout.clear_cache, R.string.clear_cache_diag_title);
		((TextView) d.findViewById(R.id.pgs_cache_num)).setText(String.valueOf(Sdbi.getTotalPageCount(this)));
		d.findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sdbi.deleteAll(PDFLabTwo.this);
				d.dismiss();
			}
		});
		d.findViewById(R.id.dont).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Asks another app for a document; onFileChosen plays what it returns.
	 */
	void showFileChooser() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("*/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(pick, FILE_CHOOSER_REQUEST);
		} catch (ActivityNotFoundException e) {
			showNotice(R.string.file_chooser_install_message);
		}
	}

	/**
	 * Hands the chooser's result to IntentHandler, which plays it.
	 */
	void onFileChosen(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// IntentHandler reads a content document's type from the intent: ask its provider.
		if (data.getType() == null && "content".equals(data.getData().getScheme())) {
			data.setDataAndType(data.getData(), getContentResolver().getType(data.getData()));
		}
		Intent open = new Intent(this, IntentHandler.class);
		open.putExtra(Const.Msg.Instruct.FileIntent, data);
		startActivity(open);
	}

	AlertDialog alert(int message) {
		return new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
				.setNeutralButton(R.string.ok, null).create();
	}

	void showNotice(int message) {
		if (Notice != null) {
			Notice.dismiss();
		}
		Notice = alert(message);
		Notice.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Const.Diag.PDF_NOT_LOADED:
			return alert(R.string.no_file_loaded);
		case Const.Diag.FILE_OPEN_ERROR:
			return alert(R.string.error_loading_pdf);
		case Const.Diag.SHOW_CLOUD_ACCESS_FORBIDEN:
			return alert(R.string.cloud_access_forbiden);
		case Const.Diag.SHOW_NETWORK_ERROR_MESSAGE:
			return alert(R.string.network_error);
		case Const.Diag.LANGUAGES_NOT_FOUND:
			return alert(R.string.lang_error);
		default:
			return super.onCreateDialog(id);
		}
	}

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
			case Const.Msg.SpkServ.MSG_SUPPORTED_LANGUAGES:
				onLanguages(msg.obj);
				break;
			case Const.Msg.SpkServ.MSG_UPDATE_OCR_UPLOAD_STATUS:
				// obj is the id of the status string, 0 when there is none.
				if (msg.obj instanceof Integer && (Integer) msg.obj != 0) {
					Toast.makeText(PDFLabTwo.this, (Integer) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case Const.Msg.SpkServ.MSG_NO_PDF_FILE_SELECTED:
				showDialog(Const.Diag.PDF_NOT_LOADED);
				break;
			case Const.Msg.Err.LOADING_PDF:
				if (msg.obj instanceof PlayThis) {
					NowPlaying.copyObj((PlayThis) msg.obj);
				}
				showDialog(Const.Diag.FILE_OPEN_ERROR);
				break;
			case Const.Msg.Err.FORBIDEN:
				showDialog(Const.Diag.SHOW_CLOUD_ACCESS_FORBIDEN);
				break;
			case Const.Msg.Err.NETWORK_ERROR:
				showDialog(Const.Diag.SHOW_NETWORK_ERROR_MESSAGE);
				break;
			case Const.Msg.Err.Tts.LANGUAGE_NOT_SUPPORTED:
				showNotice(R.string.lang_not_changed);
				break;
			case Const.Msg.Err.Tts.SPEECH_NEVER_GOT_BACK_TO_ME:
				showNotice(R.string.tts_engine_check_failed);
				break;
			case Const.Msg.Err.LATING_AS_UTF8:
				showNotice(R.string.latingasutfmaybe);
				break;
			case Const.Msg.Err.Tts.NO_AUDIO_FOCUS:
				showNotice(R.string.other_media_playing_error);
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
