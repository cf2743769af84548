/*
 * Tests the bookmarks tab against the bundled sample once the harness has spoken two lines and
 * paused, so PDFLabTwo.NowPlaying holds the hash that every bookmark here is stored under. Each
 * test writes bookmarks straight through Sdbi, opens tab 2 and reads rows by asking the list's
 * adapter for views. Bookmarks under another hash stay out of the list. The row menu's items 0 to
 * 3 play, view, edit and delete.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The bookmarks tab, while the sample PDF (two pages of three sentences) is open and paused.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	AppHarness app;
	File sample;
	/**
	 * The tab lists only entries stored under this hash, as the first test checks with a second
	 * document's bookmark.
	 */
	int hash;

	@Before
	public void start() throws Exception {
		app = new AppHarness();
		app.launch(true);
		sample = StartApp.bundledSample();
		app.open(sample);
		app.runUntilSpoken(2, 20000);
		// The hash is read only after this wait and the pause, once the sample is the playing
		// document.
		app.pause();
		hash = PDFLabTwo.NowPlaying.Hash;
	}

	@After
	public void stop() {
		app.close();
	}

	void bookmark(int page, int sentence, String comment) {
		// Writes to the store directly, not through the tab, so an open tab sees the entry only
		// when it reads the store again.
		Sdbi.putBookmark(app.app, hash, page, sentence, comment, sample.getPath(), null, Const.Gtype.LOCAL);
	}

	static View row(Bookmarks tab, int position) {
		ListView list = tab.getListView();
		// A null convertView makes the adapter build a fresh row, independent of what the list has
		// on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsThePlayingDocumentsBookmarksOrTheEmptyNotice() {
		Bookmarks tab = (Bookmarks) app.openTab(2);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bookmark_empty_notice).getVisibility());
		assertEquals(0, tab.getListView().getAdapter().getCount());
		bookmark(1, 3, "Worth hearing again");
		// The other document's hash is its path's hashCode, not the sample's, so the count below
		// stays 1.
		Sdbi.putBookmark(app.app, "/other.pdf".hashCode(), 1, 2, "Another book", "/other.pdf", null, Const.Gtype.LOCAL);
		// The tab is left and shown again, as the TabHost pauses and resumes it.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(tab);
		host.callActivityOnResume(tab);
		assertEquals(View.GONE, tab.findViewById(R.id.bookmark_empty_notice).getVisibility());
		assertEquals(1, tab.getListView().getAdapter().getCount());
		View row = row(tab, 0);
		assertEquals("1.", text(row, R.id.b_page));
		assertEquals("3.", text(row, R.id.b_sentence));
		// The row adds a full stop to the stored comment and to the page and sentence numbers, for
		// example "1." and "3.".
		assertEquals("Worth hearing again.", text(row, R.id.b_comment));
		assertEquals(Sdbi.getSentence(app.app, hash, 1, 3).Text, text(row, R.id.b_sentence_str));
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnSentence() {
		bookmark(1, 3, "Cached");
		// The sample has two pages, so page 9 has no cached sentence to show.
		bookmark(9, 1, "Past the end, never cached");
		Bookmarks tab = (Bookmarks) app.openTab(2);
		ListView list = tab.getListView();
		View row = row(tab, 0);
		assertEquals(Sdbi.getSentence(app.app, hash, 1, 3).Text, text(row, R.id.b_sentence_str));
		// The list binds the second bookmark to the first one's view, as when it scrolls.
		list.getAdapter().getView(1, row, list);
		assertEquals("Past the end, never cached.", text(row, R.id.b_comment));
		// Empty rather than the first bookmark's sentence: binding into a reused view must clear
		// the sentence line when none is found.
		assertEquals("", text(row, R.id.b_sentence_str));
	}

	/**
	 * Taps the row's more button and the menu's item.
	 */
	void choose(Bookmarks tab, int item) {
		// row(tab, 0) builds a fresh view; its more button opens the menu as an AlertDialog, which
		// the shadow returns as the latest.
		row(tab, 0).findViewById(R.id.bookmark_more).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		// Lets the chosen action's posted work finish before the test checks the store or the
		// list.
		app.idle();
	}

	@Test
	public void theRowMenuPlaysViewsEditsAndDeletes() {
		bookmark(2, 3, "The end");
		Bookmarks tab = (Bookmarks) app.openTab(2);
		int before = app.spoken().size();
		choose(tab, 0);
		app.runUntilSpoken(before + 1, 20000);
		// Sentence 1 of a page is its announcement: sentence 3 is the page's second.
		assertEquals("then comes a question?", app.spoken().get(before).trim());
		app.runUntil(() -> PDFLabTwo.NowPlaying.getPage() == 2, 5000);
		assertEquals(2, PDFLabTwo.NowPlaying.getPage());

		choose(tab, 1);
		Dialog view = ShadowDialog.getLatestDialog();
		assertEquals(sample.getName(), text(view.getWindow().getDecorView(), R.id.b_file));
		// Unlike the row, the view dialog shows the page with no full stop.
		assertEquals("2", text(view.getWindow().getDecorView(), R.id.b_page));
		assertEquals("The end", text(view.getWindow().getDecorView(), R.id.bookmark_comment));
		view.findViewById(R.id.dismiss).performClick();

		choose(tab, 2);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.bookmark_comment)).setText("Last line");
		edit.findViewById(R.id.save).performClick();
		app.idle();
		assertFalse(edit.isShowing());
		assertEquals("Last line", Sdbi.getBookmark(app.app, hash, 2, 3).Comment);
		// A freshly built row shows the saved comment, so the adapter's data changed on save.
		assertEquals("Last line.", text(row(tab, 0), R.id.b_comment));

		choose(tab, 3);
		assertNull(Sdbi.getBookmark(app.app, hash, 2, 3));
		assertEquals(0, tab.getListView().getAdapter().getCount());
		// Deleting the only bookmark brings the tab back to the state it had before any bookmark
		// was stored.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bookmark_empty_notice).getVisibility());
	}
}
