/*
 * Exercises the player's options menu and the media keys on the sample. menu() builds a fresh menu
 * on every call by running the player's create and prepare callbacks on a PopupMenu's menu, so
 * checked states reflect the current state. select() fires an item, drains the looper and returns
 * the dialog shown last. The rule tests add entries through the find-and-replace dialog before
 * opening the sample, then read it to the end and look for the rewritten sentences among what was
 * said.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The player's options menu (bookmark, find & replace, auto repeat, gesture help) and the media
 * play/pause key, on the sample PDF (two pages of three sentences).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

	AppHarness app;

	@Before
	public void start() {
		app = new AppHarness();
		app.launch(true);
	}

	@After
	public void stop() {
		app.close();
	}

	Menu menu() {
		NowPlaying player = app.player();
		// A PopupMenu supplies a real Menu instance without an action bar; its anchor only needs
		// to be a view in the player.
		Menu menu = new PopupMenu(player, player.findViewById(R.id.PlayPauseButton)).getMenu();
		player.onCreateOptionsMenu(menu);
		player.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Picks a menu item and returns the dialog shown last.
	 */
	Dialog select(int item) {
		// Taking the item from a freshly built menu means its checked state comes from
		// onPrepareOptionsMenu and not from an earlier copy.
		app.player().onOptionsItemSelected(menu().findItem(item));
		// Idling runs posted work, so the dialog the item shows exists before getLatestDialog
		// reads it.
		app.idle();
		return ShadowDialog.getLatestDialog();
	}

	static String text(View body, int view) {
		return ((TextView) body.findViewById(view)).getText().toString();
	}

	static String text(Dialog dialog, int view) {
		return ((TextView) dialog.findViewById(view)).getText().toString();
	}

	List<String> said() {
		return StartTest.said(app.spoken());
	}

	@Test
	public void withoutADocumentBookmarkShowsTheNoticeAndGestureHelpOpens() {
		Dialog notice = select(R.id.menu_bookmark);
		// With no document open, the bookmark item shows only an alert with the no-file message
		// instead of the bookmark form.
		assertEquals(app.main.getString(R.string.no_file_loaded),
				shadowOf((android.app.AlertDialog) notice).getMessage().toString());
		select(R.id.gesture_help);
		assertEquals(GestureHelp.class.getName(),
				shadowOf(app.player()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bookmarkIsListedAndPlaysFromItsPosition() throws Exception {
		app.open(StartApp.bundledSample());
		// Three utterances take playback past the page announcement, so the saved position is
		// normally a text sentence.
		app.runUntilSpoken(3, 60000);
		app.pause();
		int page = PDFLabTwo.NowPlaying.getPage();
		int sentence = PDFLabTwo.NowPlaying.getSentence();
		Dialog dialog = select(R.id.menu_bookmark);
		assertEquals(app.main.getString(R.string.page) + " " + page, text(dialog, R.id.b_page));
		assertEquals(app.main.getString(R.string.sentence) + " " + sentence, text(dialog, R.id.b_sentence));
		((EditText) dialog.findViewById(R.id.bookmark_comment)).setText("my place");
		dialog.findViewById(R.id.save).performClick();
		// Save closes the dialog, so a dialog still showing would mean the bookmark was not saved.
		assertFalse(dialog.isShowing());
		// Read on to the end, then play the bookmark from the Bookmarks tab.
		app.player().findViewById(R.id.PlayPauseButton).performClick();
		// Reading to the end moves the position away from the bookmark, so the next utterance
		// shows that the bookmark restored it.
		app.readToEnd(60000, null);

		Bookmarks bookmarks = (Bookmarks) app.openTab(2);
		ListAdapter list = bookmarks.getListAdapter();
		assertEquals(1, list.getCount());
		View row = list.getView(0, null, bookmarks.getListView());
		// The list shows the comment with a period added: "my place" is listed as "my place.".
		assertEquals("my place.", text(row, R.id.b_comment));
		int before = app.spoken().size();
		row.findViewById(R.id.bookmark_details).performClick();
		app.runUntilSpoken(before + 1, 60000);
		// The same expectation rule as in the player test: sentence 1 is the page announcement,
		// and other sentences are the cached text, normalised.
		String expected = sentence == 1 ? "page " + page
				: Sdbi.getSentence(app.app, PDFLabTwo.NowPlaying.Hash, page, sentence).Text.trim()
						.replaceAll("\\s+", " ").toLowerCase();
		assertEquals(expected, app.spoken().get(before).trim().replaceAll("\\s+", " "));
		app.pause();
	}

	Dialog rules() {
		return select(R.id.menu_replace);
	}

	static void addRule(Dialog dialog, String key, String replace, boolean advanced) {
		((EditText) dialog.findViewById(R.id.key_phrase)).setText(key);
		((EditText) dialog.findViewById(R.id.replace_phrase)).setText(replace);
		((CheckBox) dialog.findViewById(R.id.advance_checkbox)).setChecked(advanced);
		dialog.findViewById(R.id.save).performClick();
	}

	static ListView ruleList(Dialog dialog) {
		return (ListView) dialog.findViewById(R.id.find_replace_list_drawer);
	}

	static boolean noticeShown(Dialog dialog) {
		return dialog.findViewById(R.id.no_replace_rules_notice).getVisibility() == View.VISIBLE;
	}

	void readSample() throws Exception {
		app.open(StartApp.bundledSample());
		app.readToEnd(60000, null);
	}

	@Test
	public void simpleAndAdvancedRulesChangeWhatIsSpoken() throws Exception {
		Dialog dialog = rules();
		assertTrue(noticeShown(dialog));
		addRule(dialog, "First", "opening", false);
		// An advanced rule is a regular expression: qu\w+ matches "question" in "then comes a
		// question?" and turns it into "riddle", while the simple rule replaces the plain text
		// "First".
		addRule(dialog, "qu\\w+", "riddle", true);
		assertEquals(2, ruleList(dialog).getAdapter().getCount());
		assertFalse(noticeShown(dialog));
		// Row 1 is the second rule added, so the list keeps the order in which rules were added.
		View row = ruleList(dialog).getAdapter().getView(1, null, ruleList(dialog));
		assertEquals("qu\\w+", text(row, R.id.key));
		assertEquals(app.main.getString(R.string.advanced_find_replace), text(row, R.id.adv_basic));

		readSample();
		List<String> said = said();
		assertTrue(said.toString(), said.contains("the opening page starts here."));
		assertTrue(said.toString(), said.contains("then comes a riddle?"));
	}

	@Test
	public void aDeletedRuleNoLongerApplies() throws Exception {
		Dialog dialog = rules();
		addRule(dialog, "first", "opening", false);
		addRule(dialog, "then", "next", false);
		ListView list = ruleList(dialog);
		// Clicking row 0 deletes the "first" rule and leaves only "then", so the first sentence
		// stays as written and "then" becomes "next".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(1, list.getAdapter().getCount());

		readSample();
		List<String> said = said();
		assertTrue(said.toString(), said.contains("the first page starts here."));
		assertTrue(said.toString(), said.contains("next comes a question?"));
	}

	@Test
	public void clearedRulesNoLongerApply() throws Exception {
		Dialog dialog = rules();
		addRule(dialog, "first", "opening", false);
		// clear_list removes every rule at once, and the empty list brings the notice back.
		dialog.findViewById(R.id.clear_list).performClick();
		assertEquals(0, ruleList(dialog).getAdapter().getCount());
		assertTrue(noticeShown(dialog));

		readSample();
		assertTrue(said().toString(), said().contains("the first page starts here."));
	}

	@Test
	public void autoRepeatRestartsAtPageOne() throws Exception {
		assertFalse(menu().findItem(R.id.auto_repeat).isChecked());
		select(R.id.auto_repeat);
		assertTrue(menu().findItem(R.id.auto_repeat).isChecked());

		app.open(StartApp.bundledSample());
		// The loop steps until the document-finished marker has appeared and a "page 1" follows
		// it, or sixty seconds pass; finished stays -1 until the marker is seen.
		long end = System.currentTimeMillis() + 60000;
		int finished = -1;
		while (System.currentTimeMillis() < end
				&& (finished < 0 || !said().subList(finished, said().size()).contains("page 1"))) {
			app.step();
			finished = said().indexOf(AppHarness.DOCUMENT_FINISHED);
		}
		app.pause();
		assertTrue(said().toString(), finished > 0);
		// The entry right after the marker must be "page 1", so the restart begins with page 1's
		// announcement and nothing comes in between.
		assertEquals(said().toString(), "page 1", said().get(finished + 1));

		// Selecting the item again turns auto repeat off, and the rebuilt menu shows it unchecked.
		select(R.id.auto_repeat);
		assertFalse(menu().findItem(R.id.auto_repeat).isChecked());
	}

	void key(int code) {
		// Both a down and an up event are sent, as a real key press delivers them.
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void mediaKeyStartsAndPausesReading() throws Exception {
		app.open(StartApp.bundledSample());
		app.runUntilSpoken(2, 60000);
		app.pause();
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		int before = app.spoken().size();
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		app.runUntilSpoken(before + 1, 60000);
		assertTrue(app.spoken().size() > before);
		long end = System.currentTimeMillis() + 5000;
		// VoicePlaying can turn true later than the first utterance, so the test steps for up to
		// five seconds until it does.
		while (!PDFLabTwo.NowPlaying.VoicePlaying && System.currentTimeMillis() < end) {
			app.step();
		}
		assertTrue(PDFLabTwo.NowPlaying.VoicePlaying);
		// The headset hook key also acts as play/pause and pauses the reading that the media key
		// started.
		key(KeyEvent.KEYCODE_HEADSETHOOK);
		app.run(300);
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		int paused = app.spoken().size();
		// Another 300 ms with no new utterance shows that the pause really stopped speech.
		app.run(300);
		assertEquals(paused, app.spoken().size());
	}
}
