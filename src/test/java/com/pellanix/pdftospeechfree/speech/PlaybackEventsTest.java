/*
 * Checks what pauses, resumes and ends reading. Tests launch the app through AppHarness and then
 * act on it in one of three ways: calling the audio-focus listener the app last registered with
 * AudioManager, sending media key events to the main activity, or pushing instructions straight
 * into the speaker service's InstructionDispatcher. Results are read from the static
 * PDFLabTwo.NowPlaying flags and from the count of spoken texts.
 */
package com.pellanix.pdftospeechfree.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.pellanix.pdftospeechfree.AppHarness;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.speech.instruction.frontend.Shutdown;
import com.pellanix.speech.instruction.speaker.UtteranceComplete;
import com.pellanix.state.PlayThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * What stops, resumes and ends reading: audio focus, instructions of an older block, the end of
 * the document, the service's shutdown.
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

	/**
	 * Steps the app until VoicePlaying turns false or ten seconds pass. It returns either way, so
	 * callers assert the flag afterwards.
	 */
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
		// The listener of the latest focus request held by the shadow AudioManager. Calling it
		// directly delivers focus changes as the system would.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		runWhilePlaying();
		// The first run lets any last report settle. The second run must then add nothing to the
		// spoken list.
		app.run(300);
		int heard = app.spoken().size();
		app.run(500);
		assertEquals(heard, app.spoken().size());
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		// The sentence cut off is read again.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.runUntilSpoken(heard + 1, 20000);
		// The sentence cut off by the loss is spoken again as the first text after the gain, so
		// entries heard - 1 and heard are equal.
		assertEquals(app.spoken().get(heard - 1), app.spoken().get(heard));
		app.idle();
		assertTrue(PDFLabTwo.NowPlaying.VoicePlaying);
		// Reads on to the end, so the next gain is tried against a finished document.
		app.readToEnd(60000, null);
		// Once the document is finished, focus coming back restarts nothing.
		heard = app.spoken().size();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.run(500);
		assertEquals(heard, app.spoken().size());
	}

	@Test
	public void focusLostAfterTheMediaKeyPausedResumesNothing() throws Exception {
		app.open(SpeechRulesTest.textFile("One. Two. Three. Four. Five. Six.", "UTF-8"));
		app.runUntilSpoken(3, 20000);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) app.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		// A transient loss pauses reading, and the gain after it resumes reading, so the reader is
		// playing again before the media key is pressed.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		runWhilePlaying();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.runUntil(() -> PDFLabTwo.NowPlaying.VoicePlaying, 5000);
		// The media key pauses and keeps the focus; a later loss and gain leave the reader paused.
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		app.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		app.run(300);
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		int heard = app.spoken().size();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		app.run(300);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		app.run(500);
		assertEquals(heard, app.spoken().size());
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
	}

	/**
	 * Shutdown ends the dispatcher's thread before the engine has answered its init, and when more
	 * than fifteen instructions wait behind it.
	 */
	@Test
	public void shutdownEndsTheDispatcher() throws Exception {
		// setupService creates the service together with its mDispatcher thread. onDestroy is
		// called at once, before the shadow engine has answered init.
		SpeakerManagerService early = Robolectric.setupService(SpeakerManagerService.class);
		early.onDestroy();
		early.mDispatcher.join(5000);
		// Read before interrupt, so the assertion sees whether the thread ended by itself within
		// the join. The interrupt only keeps a stuck thread from outliving the test.
		boolean alive = early.mDispatcher.isAlive();
		early.mDispatcher.interrupt();
		assertFalse(alive);

		PlayThis state = new PlayThis();
		// With VoiceInit set, this second dispatcher finds the engine ready. It reuses the first
		// service's front end, text extractor and Speaker.
		state.VoiceInit = true;
		InstructionDispatcher busy = new InstructionDispatcher(app.app, state, early.mFrontEnd,
				early.mTextExtractor, early.Speech);
		busy.pushInstruction(new Shutdown());
		// Sixteen UtteranceComplete(-1) instructions are pushed behind Shutdown, more than
		// fifteen, and the thread starts only once all seventeen are waiting.
		for (int i = 0; i < 16; i++) {
			busy.pushInstruction(new UtteranceComplete(-1));
		}
		busy.start();
		busy.join(5000);
		alive = busy.isAlive();
		busy.interrupt();
		assertFalse(alive);
	}

	@Test
	public void dispatcherDropsInstructionsOfAnOlderBlock() throws Exception {
		app.open(SpeechRulesTest.textFile("One. Two. Three. Four. Five. Six.", "UTF-8"));
		app.runUntilSpoken(3, 20000);
		// The engine's reports that an utterance is done wait on the main looper, left alone from
		// here, so only the instructions pushed below reach the dispatcher.
		Thread.sleep(300);
		int heard = app.spoken().size();
		// The current speech block. An UtteranceComplete tagged block - 1 belongs to an older
		// block and must add nothing, while one tagged block brings the next sentence.
		int block = app.speaker.Speech.BlockId;
		app.speaker.mDispatcher.pushInstruction(new UtteranceComplete(block - 1));
		Thread.sleep(500);
		assertEquals(heard, app.spoken().size());
		app.speaker.mDispatcher.pushInstruction(new UtteranceComplete(block));
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms, for up to five seconds, until one more text has been spoken.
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
		// Four texts are expected: the German page announcement, the two sentences in lower case,
		// and the closing words.
		app.runUntilSpoken(4, 20000);
		runWhilePlaying();
		assertEquals(Arrays.asList("Seite 1", "erster satz.", "zweiter satz.", "Fertige Dokument"),
				SpeechRulesTest.said(app, 0));
		assertFalse(PDFLabTwo.NowPlaying.VoicePlaying);
		// Neither playing nor waiting, so reading has stopped rather than paused for more text.
		assertFalse(PDFLabTwo.NowPlaying.VoiceWaiting);
	}
}
