/*
 * Drives the player tab's navigation buttons and go-to dialog under Robolectric and checks where
 * reading moved by the first text spoken after each action. Every test starts with the sample
 * opened, two utterances heard and playback paused, so each press begins from a known, idle
 * position. firstSpokenAfter notes the size of the spoken list, runs the action, waits for one
 * more entry and pauses again. textAt builds the expected text from the shared
 * PDFLabTwo.NowPlaying state and the sentence cache, normalised the same way as the heard text.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.state.PlayThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The player tab's buttons and go-to dialog, on the sample PDF (two pages of three sentences).
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	AppHarness app;

	@Before
	public void start() throws Exception {
		app = new AppHarness();
		app.launch(true);
		app.open(StartApp.bundledSample());
		// Waiting for two utterances, the page announcement and a sentence, means the document is
		// loaded and cached before a test reads positions from it.
		app.runUntilSpoken(2, 20000);
		app.pause();
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * What the app speaks for a position: the page announcement for sentence 1, else the cached
	 * sentence as Speaker sends it.
	 */
	String textAt(int page, int sentence) {
		// Sentence 1 of every page is the spoken "page N" announcement, so textAt(2, 1) returns
		// "page 2" without touching the cache.
		if (sentence == 1) {
			return "page " + page;
		}
		// Trimming, collapsing whitespace runs to one space and lower-casing put the cached text
		// in the same form as the heard text, so the two compare equal.
		return Sdbi.getSentence(app.app, PDFLabTwo.NowPlaying.Hash, page, sentence).Text.trim()
				.replaceAll("\\s+", " ").toLowerCase();
	}

	/**
	 * Runs an action and returns the first text spoken after it, then pauses.
	 */
	String firstSpokenAfter(Runnable action) {
		int before = app.spoken().size();
		action.run();
		app.runUntilSpoken(before + 1, 20000);
		// Index before is the first entry added by the action; earlier entries come from the
		// setup.
		String heard = app.spoken().get(before).trim().replaceAll("\\s+", " ");
		app.pause();
		return heard;
	}

	String press(final int button) {
		return firstSpokenAfter(new Runnable() {
			public void run() {
				app.player().findViewById(button).performClick();
			}
		});
	}

	@Test
	public void eachButtonMovesThePositionItNames() {
		PlayThis now = PDFLabTwo.NowPlaying;
		assertFalse(now.VoicePlaying);
		int page = now.getPage();
		int sentence = now.getSentence();
		assertEquals(textAt(page, sentence + 1), press(R.id.NextSentenceButton));
		sentence = now.getSentence();
		// Math.max(1, ...) makes the test expect previous to stay at sentence 1 when it is already
		// on the page announcement.
		assertEquals(textAt(page, Math.max(1, sentence - 1)), press(R.id.PrevSentenceButton));
		assertEquals("page 2", press(R.id.NextPageButton));
		assertEquals(2, now.getPage());
		assertEquals("page 1", press(R.id.PrevPageButton));
		assertEquals(1, now.getPage());
		sentence = now.getSentence();
		// Play from paused speaks the current position again, and firstSpokenAfter pauses right
		// after, so VoicePlaying is false again.
		assertEquals(textAt(1, sentence), press(R.id.PlayPauseButton));
		assertFalse(now.VoicePlaying);
	}

	@Test
	public void goToDialogPlaysThePageOrTheSentence() {
		assertEquals("page 2", goTo("2", "1"));
		assertEquals(2, PDFLabTwo.NowPlaying.getPage());
		assertEquals(textAt(2, 3), goTo("2", "3"));
		// The page label ends in current/total, here 2/2 for the two-page sample.
		assertTrue(app.playerText(R.id.current_page).endsWith("2/2"));
	}

	String goTo(final String page, final String sentence) {
		return firstSpokenAfter(new Runnable() {
			public void run() {
				app.player().findViewById(R.id.current_page).performClick();
				// The latest alert is the go-to dialog opened by the click just above, and its
				// positive button applies the typed page and sentence.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) dialog.findViewById(R.id.page_edit)).setText(page);
				((EditText) dialog.findViewById(R.id.sentence_edit)).setText(sentence);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		});
	}
}
