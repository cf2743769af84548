package com.pellanix.pdftospeechfree.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.pellanix.pdftospeechfree.AppHarness;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.speech.instruction.speaker.UtteranceComplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * What stops, resumes and ends reading: audio focus, instructions of an older block, the end of
 * the document.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEventsTest {

	AppHarness app;

	@Before
	public void start() throws Exception {
		app = new AppHarness();
		app.launch(true);
	}

	@After
	public void stop() {
		app.close();
	}

	void runWhilePlaying() {
		long end = System.currentTimeMillis() + 10000;
		while (PDFLabTwo.NowPlaying.VoicePlaying && System.currentTimeMillis() < end) {
			app.step();
		}
	}

	@Test
	public void audioFocusLossPausesAndGainResumes() throws Exception {
		app.open(SpeechRulesTest.textFile("One. Two. Three. Four. Five. Six.", "UTF-8"));
		app.runUntilSpoken(3, 20000);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		runWhilePlaying();
		app.run(300);
		int heard = app.spoken().size();
		app.run(500);
		assertEquals(heard, app.spoken().size());
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		// The sentence cut off is read again.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.runUntilSpoken(heard + 1, 20000);
		assertEquals(app.spoken().get(heard - 1), app.spoken().get(heard));
		app.idle();
		assertTrue(PDFLabTwo.NowPlaying.VoicePlaying);
		app.readToEnd(60000, null);
		// Once the document is finished, focus coming back restarts nothing.
		heard = app.spoken().size();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.run(500);
		assertEquals(heard, app.spoken().size());
	}

	@Test
	public void dispatcherDropsInstructionsOfAnOlderBlock() throws Exception {
		app.open(SpeechRulesTest.textFile("One. Two. Three. Four. Five. Six.", "UTF-8"));
		app.runUntilSpoken(3, 20000);
		// The engine's reports that an utterance is done wait on the main looper, left alone from
		// here, so only the instructions pushed below reach the dispatcher.
		Thread.sleep(300);
		int heard = app.spoken().size();
		int block = app.speaker.Speech.BlockId;
		app.speaker.mDispatcher.pushInstruction(new UtteranceComplete(block - 1));
		Thread.sleep(500);
		assertEquals(heard, app.spoken().size());
		app.speaker.mDispatcher.pushInstruction(new UtteranceComplete(block));
		long end = System.currentTimeMillis() + 5000;
		while (app.spoken().size() == heard && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(heard + 1, app.spoken().size());
	}

	/**
	 * The shadow engine reports no language (TextToSpeech.getLanguage finds no bound engine), so the
	 * device's locale chooses the closing words, as on a device whose engine does the same.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void documentEndSpeaksClosingWordsByLanguageAndStops() throws Exception {
		app.open(SpeechRulesTest.textFile("Erster Satz. Zweiter Satz.", "UTF-8"));
		app.runUntilSpoken(4, 20000);
		runWhilePlaying();
		assertEquals(Arrays.asList("Seite 1", "erster satz.", "zweiter satz.", "Fertige Dokument"),
				SpeechRulesTest.said(app, 0));
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		assertFalse(PDFLabTwo.NowPlaying.VoiceWaiting);
	}
}
