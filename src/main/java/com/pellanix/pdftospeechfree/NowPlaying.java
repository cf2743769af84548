package com.pellanix.pdftospeechfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;
import com.pellanix.state.PlayThis;

/**
 * The player tab: the sentence being read, the position in the document and the player buttons.
 * It sends its requests the way the other tabs do, through PDFLabTwo.
 */
public class NowPlaying extends Activity {

	/**
	 * An HTML page showing text, escaped, at the given size. night gives light text on a dark
	 * background.
	 */
	public static String getData(String text, int textSize, boolean night) {
		String colors = night ? "color:#EEEEEE;background-color:#111111;"
				: "color:#111111;background-color:#FFFFFF;";
		return "<html><body style=\"" + colors + "font-size:" + textSize + "px;\">"
				+ TextUtils.htmlEncode(text == null ? "" : text) + "</body></html>";
	}

	boolean ReceiverRegistered;
	/**
	 * The go-to dialog's fields.
	 */
	View GoToBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowplaying);

		ImageButton play_pause = (ImageButton) findViewById(R.id.PlayPauseButton);
		play_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1000 play, 1001 pause
				sendToSpeaker(Message.obtain(null, PDFLabTwo.NowPlaying.VoicePlaying
						? Const.Msg.SpkServ.MSG_PAUSE_BUTTON : Const.Msg.SpkServ.MSG_PLAY_BUTTON));
			}
		});
		setSendOnClick(R.id.PrevSentenceButton, Const.Msg.SpkServ.MSG_PLAY_PREV_SENTENCE);
		setSendOnClick(R.id.NextSentenceButton, Const.Msg.SpkServ.MSG_PLAY_NEXT_SENTENCE);
		setSendOnClick(R.id.PrevPageButton, Const.Msg.SpkServ.MSG_PLAY_PREV);
		setSendOnClick(R.id.NextPageButton, Const.Msg.SpkServ.MSG_PLAY_NEXT);

		findViewById(R.id.current_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(Const.Diag.GO_TO_PAGE);
			}
		});

		registerReceiver(Refresh, new IntentFilter(Const.IntentFilter.DATA_REFRESH));
		ReceiverRegistered = true;
	}

	void setSendOnClick(int button, final int what) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendToSpeaker(Message.obtain(null, what));
			}
		});
	}

	void sendToSpeaker(Message msg) {
		Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
		i.putExtra(Const.Msg.Instruct.MessageObject, msg);
		sendBroadcast(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (ReceiverRegistered) {
			unregisterReceiver(Refresh);
			ReceiverRegistered = false;
		}
		super.onDestroy();
	}

	final BroadcastReceiver Refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Redraws the tab from PDFLabTwo.NowPlaying and the cache.
	 */
	void refresh() {
		PlayThis state = PDFLabTwo.NowPlaying;
		int page_count = Sdbi.getPageCount(this, state.Hash);
		int sentence_count = Sdbi.getSentenceCount(this, state.Hash, state.getPage());
		Sentence sentence = Sdbi.getSentence(this, state.Hash, state.getPage(), state.getSentence());

		((WebView) findViewById(R.id.webView1)).loadData(
				getData(sentence.Text, PDFLabTwo.TextSize, false), "text/html", null);
		((TextView) findViewById(R.id.current_page)).setText(getString(R.string.page) + " "
				+ state.getPage() + "/" + page_count);
		((TextView) findViewById(R.id.current_sentence)).setText(getString(R.string.sentence) + " "
				+ state.getSentence() + "/" + sentence_count);

		ProgressBar progress = (ProgressBar) findViewById(R.id.global_progress_bar);
		progress.setMax(Sdbi.getTotalGlobalSentenceCount(this, state.Hash));
		progress.setProgress(Sdbi.getCurrGlobalSentenceCount(this, state.Hash, state.getPage(),
				state.getSentence()));

		TextView wait = (TextView) findViewById(R.id.please_wait);
		if (state.VoiceWaiting) {
			wait.setText(state.WaitMessage);
			wait.setVisibility(View.VISIBLE);
		} else {
			wait.setVisibility(View.GONE);
		}

		((ImageButton) findViewById(R.id.PlayPauseButton))
				.setImageResource(state.VoicePlaying ? R.drawable.pause : R.drawable.play);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Const.Diag.GO_TO_PAGE:
			GoToBody = getLayoutInflater().inflate(R.layout.drawingboard, null);
			return new AlertDialog.Builder(this).setTitle(R.string.go_to_page).setView(GoToBody)
					.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goTo(readNumber(GoToBody, R.id.page_edit), readNumber(GoToBody, R.id.sentence_edit));
						}
					}).setNegativeButton(R.string.cancel, null).create();
		default:
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == Const.Diag.GO_TO_PAGE) {
			PlayThis state = PDFLabTwo.NowPlaying;
			((EditText) GoToBody.findViewById(R.id.page_edit)).setText("" + state.getPage());
			((EditText) GoToBody.findViewById(R.id.sentence_edit)).setText("" + state.getSentence());
			((TextView) GoToBody.findViewById(R.id.max_page_count)).setText("/"
					+ Sdbi.getPageCount(this, state.Hash));
			((TextView) GoToBody.findViewById(R.id.max_sentence_count)).setText("/"
					+ Sdbi.getSentenceCount(this, state.Hash, state.getPage()));
		}
	}

	static int readNumber(View body, int field) {
		try {
			return Integer.parseInt(((EditText) body.findViewById(field)).getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Another page is played from its start (1002); on the same page the sentence is played
	 * (1003). A number the service rejects (-1 for an empty field) plays nothing.
	 */
	void goTo(int page, int sentence) {
		if (page != PDFLabTwo.NowPlaying.getPage()) {
			sendToSpeaker(Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PAGE, page, 0));
		} else {
			sendToSpeaker(Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_SENTENCE, sentence, 0));
		}
	}
}
