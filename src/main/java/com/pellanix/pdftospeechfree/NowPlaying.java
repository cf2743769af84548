package com.pellanix.pdftospeechfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;
import com.pellanix.pdftospeechfree.findreplace.ReplaceManagerAdapter;
import com.pellanix.pdftospeechfree.findreplace.ReplaceRowContainer;
import com.pellanix.pdftospeechfree.speech.KeyPair;
import com.pellanix.state.PlayThis;

import java.util.ArrayList;
import java.util.List;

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
	/**
	 * The bookmark dialog's fields and the position it shows, taken when the dialog opens so that
	 * reading on does not move the bookmark.
	 */
	View BookmarkBody;
	final PlayThis BookmarkAt = new PlayThis();
	/**
	 * The find & replace dialog's fields and its list of the rules stored under -1, the ones
	 * Speaker applies to every document.
	 */
	View ReplaceBody;
	final ArrayList<ReplaceRowContainer> Rules = new ArrayList<ReplaceRowContainer>();
	ReplaceManagerAdapter RulesAdapter;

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
		case Const.Diag.BOOKMARK_DIALOG:
			BookmarkBody = getLayoutInflater().inflate(R.layout.bookmark_dialog, null);
			final Dialog bookmark = bodyDialog(R.string.bookmark, BookmarkBody);
			BookmarkBody.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveBookmark(((EditText) BookmarkBody.findViewById(R.id.bookmark_comment)).getText()
							.toString());
					bookmark.dismiss();
				}
			});
			return bookmark;
		case Const.Diag.REPLACE_DIALOG:
			ReplaceBody = getLayoutInflater().inflate(R.layout.find_replace, null);
			RulesAdapter = new ReplaceManagerAdapter(this, R.layout.replace_row, Rules);
			ListView list = (ListView) ReplaceBody.findViewById(R.id.find_replace_list_drawer);
			list.setAdapter(RulesAdapter);
			// Tapping a rule deletes it.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Sdbi.deleteReplaceKey(NowPlaying.this, Rules.get(position).Keyphrase);
					refreshRules();
				}
			});
			ReplaceBody.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saveRule();
				}
			});
			ReplaceBody.findViewById(R.id.clear_list).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Sdbi.deleteAllReplaceKey(NowPlaying.this);
					refreshRules();
				}
			});
			return bodyDialog(R.string.find_replace_list, ReplaceBody);
		default:
			return null;
		}
	}

	/**
	 * A dialog showing body, whose dismiss button (when it has one) closes it.
	 */
	Dialog bodyDialog(int title, View body) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(title);
		dialog.setContentView(body);
		View dismiss = body.findViewById(R.id.dismiss);
		if (dismiss != null) {
			dismiss.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == Const.Diag.BOOKMARK_DIALOG) {
			BookmarkAt.copyObj(PDFLabTwo.NowPlaying);
			String file = BookmarkAt.GDriveFileTitle;
			if ((file == null || file.length() == 0) && BookmarkAt.FileName != null) {
				file = BookmarkAt.FileName.substring(BookmarkAt.FileName.lastIndexOf('/') + 1);
			}
			setText(BookmarkBody, R.id.b_file, getString(R.string.file) + ": " + file);
			setText(BookmarkBody, R.id.b_page, getString(R.string.page) + " " + BookmarkAt.getPage());
			setText(BookmarkBody, R.id.b_sentence, getString(R.string.sentence) + " "
					+ BookmarkAt.getSentence());
			setText(BookmarkBody, R.id.bookmark_comment, "");
		} else if (id == Const.Diag.REPLACE_DIALOG) {
			refreshRules();
		} else if (id == Const.Diag.GO_TO_PAGE) {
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

	static void setText(View body, int field, String text) {
		((TextView) body.findViewById(field)).setText(text);
	}

	/**
	 * Stores a bookmark at the position the dialog shows. A document without a type is local, as
	 * in Bookmarks.
	 */
	void saveBookmark(String comment) {
		PlayThis at = BookmarkAt;
		String type = at.GDriveFileType == null ? Const.Gtype.LOCAL : at.GDriveFileType;
		Sdbi.putBookmark(this, at.Hash, at.getPage(), at.getSentence(), comment, at.FileName,
				at.GDriveFileTitle, type);
	}

	/**
	 * Stores the rule in the dialog's fields under -1 and clears them. An empty key is not stored.
	 */
	void saveRule() {
		EditText key = (EditText) ReplaceBody.findViewById(R.id.key_phrase);
		EditText replace = (EditText) ReplaceBody.findViewById(R.id.replace_phrase);
		String phrase = key.getText().toString();
		boolean advanced = ((CheckBox) ReplaceBody.findViewById(R.id.advance_checkbox)).isChecked();
		if (phrase.length() == 0) {
			return;
		}
		Sdbi.putReplaceKey(this, -1, phrase, replace.getText().toString(), advanced,
				((CheckBox) ReplaceBody.findViewById(R.id.case_sensitive)).isChecked());
		key.setText("");
		replace.setText("");
		refreshRules();
	}

	/**
	 * Reloads the rules list; the notice shows while there are none.
	 */
	void refreshRules() {
		List<KeyPair> stored = Sdbi.getReplacementRules(this, -1, true);
		Rules.clear();
		if (stored != null) {
			for (KeyPair pair : stored) {
				ReplaceRowContainer row = new ReplaceRowContainer();
				row.Keyphrase = pair.getKey().pattern();
				row.Replace = pair.getReplace();
				row.Hash = -1;
				row.Advanced = pair.isAdvanced();
				row.CaseSensitive = pair.isCaseSensitive();
				Rules.add(row);
			}
		}
		ReplaceBody.findViewById(R.id.no_replace_rules_notice).setVisibility(
				Rules.isEmpty() ? View.VISIBLE : View.GONE);
		RulesAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pdf_speech_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem repeat = menu.findItem(R.id.auto_repeat);
		if (repeat != null) {
			repeat.setChecked(preferences().getBoolean(Const.Pref.SpkService.AUTO_REPEAT, false));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The app's preferences file, where Speaker reads AUTO_REPEAT when a document ends.
	 */
	SharedPreferences preferences() {
		return getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_bookmark:
			if (PDFLabTwo.NowPlaying.FileName == null) {
				new AlertDialog.Builder(this).setMessage(R.string.no_file_loaded)
						.setPositiveButton(R.string.ok, null).show();
			} else {
				showDialog(Const.Diag.BOOKMARK_DIALOG);
			}
			return true;
		case R.id.menu_replace:
			showDialog(Const.Diag.REPLACE_DIALOG);
			return true;
		case R.id.auto_repeat:
			boolean repeat = !preferences().getBoolean(Const.Pref.SpkService.AUTO_REPEAT, false);
			preferences().edit().putBoolean(Const.Pref.SpkService.AUTO_REPEAT, repeat).commit();
			item.setChecked(repeat);
			return true;
		case R.id.gesture_help:
			startActivity(new Intent(this, GestureHelp.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
