/*
 * Checks the dialogs opened by the Settings tab and by the file list's menu, and the alerts shown
 * for the speech service's messages. Each change is verified at up to three points: the dialog's
 * own views, the service's own PlayThis read by reflection from its State field, and the
 * text-to-speech shadow or the spoken list once playback resumes. waitFor steps the app until a
 * condition holds, for up to twenty seconds, because state moves between the service and the
 * player through messages. clickSetting finds a preference by its title, calls its click listener
 * directly and returns whatever dialog was shown last.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.loadfile.LoadFile;
import com.pellanix.pdftospeechfree.settings.Settings;
import com.pellanix.state.PlayThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The dialogs that the Settings tab and LoadFile's menu ask PDFLabTwo for, and the service's
 * notices that PDFLabTwo shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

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

	PlayThis serviceState() {
		// The service keeps its own PlayThis, separate from PDFLabTwo.NowPlaying, so reading it
		// shows that a setting reached the service and not only the player.
		return ReflectionHelpers.getField(app.speaker, "State");
	}

	void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			app.step();
		}
		// The final check after the loop fails with "timed out" when the deadline passed before
		// the condition became true.
		assertTrue("timed out", condition.call());
	}

	/**
	 * Opens the Settings tab, clicks the preference with that title and returns the dialog shown.
	 */
	Dialog clickSetting(int title) {
		Settings settings = (Settings) app.openTab(3);
		Preference pref = find(settings.getPreferenceScreen(), settings.getString(title));
		assertNotNull(pref);
		// Calling the listener directly instead of clicking a list row means the preference only
		// has to exist, not be visible on screen.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		app.idle();
		return ShadowDialog.getLatestDialog();
	}

	static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (title.equals(String.valueOf(p.getTitle()))) {
				return p;
			}
			// Nested categories are searched recursively, but a nested PreferenceScreen is
			// skipped; a title that is not found returns null, which clickSetting's assertNotNull
			// reports.
			if (p instanceof PreferenceGroup && !(p instanceof PreferenceScreen)) {
				Preference inner = find((PreferenceGroup) p, title);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	static void choose(Dialog dialog, int list, String item) {
		ListView view = (ListView) dialog.findViewById(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (item.equals(view.getAdapter().getItem(i))) {
				// Only the position and id are passed and the view argument is null, so the list's
				// item listener must not rely on the view.
				view.performItemClick(null, i, i);
				return;
			}
		}
		// An item that the adapter does not list fails the test with the item's name.
		throw new AssertionError(item + " not listed");
	}

	/**
	 * Reads the sample until the player shows reading, then pauses it.
	 */
	void openSampleAndPause() throws Exception {
		app.open(StartApp.bundledSample());
		app.runUntilSpoken(2, 20000);
		// Waiting for VoicePlaying before pressing makes the press pause rather than start
		// playback, and the second wait confirms the pause took effect.
		waitFor(() -> PDFLabTwo.NowPlaying.VoicePlaying);
		app.player().findViewById(R.id.PlayPauseButton).performClick();
		waitFor(() -> !PDFLabTwo.NowPlaying.VoicePlaying);
	}

	void playAndHearOne() {
		int before = app.spoken().size();
		app.player().findViewById(R.id.PlayPauseButton).performClick();
		// Only one new utterance is awaited, and playback keeps going afterwards.
		app.runUntilSpoken(before + 1, 20000);
	}

	@Test
	public void chosenLanguageIsSpoken() throws Exception {
		// The shadow answers LANG_COUNTRY_VAR_AVAILABLE for a locale added as it is, and Speaker
		// lists only LANG_COUNTRY_AVAILABLE: a variant makes plain fr_FR answer that.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "test"));
		openSampleAndPause();
		app.openTab(3);
		// The language map arrives from the service asynchronously, and the chooser lists its
		// keys, so the entry must be there before the dialog opens.
		waitFor(() -> app.main.Languages.containsKey("French France"));
		choose(clickSetting(R.string.language), R.id.language_list_view, "French France");
		waitFor(() -> Locale.FRANCE.equals(serviceState().Language));
		playAndHearOne();
		// The engine's current language shows that the choice travelled from the dialog through
		// the service to the speech engine.
		assertEquals(Locale.FRANCE, shadowOf(app.tts).getCurrentLanguage());
	}

	@Test
	public void noLanguagesShowsTheError() throws Exception {
		app.openTab(3);
		waitFor(() -> !app.main.Languages.isEmpty());
		// An empty map sent as the supported-languages message replaces the list, so the language
		// setting then shows the error alert instead of a chooser.
		app.main.IncomingFromSpeaker.send(Message.obtain(null, Const.Msg.SpkServ.MSG_SUPPORTED_LANGUAGES,
				new HashMap<String, Locale>()));
		app.idle();
		clickSetting(R.string.language);
		assertEquals(app.main.getString(R.string.lang_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void speedAndPitchReachTheEngine() throws Exception {
		openSampleAndPause();
		Dialog dialog = clickSetting(R.string.speed_pitch);
		SeekBar speed = (SeekBar) dialog.findViewById(R.id.SpeechSpeed);
		SeekBar pitch = (SeekBar) dialog.findViewById(R.id.pitch_bar);
		// Progress 10 is the default speed, and the waitFor below shows progress 15 becomes 1.5f
		// and pitch 5 becomes 0.5f.
		assertEquals(10, speed.getProgress());
		speed.setProgress(15);
		pitch.setProgress(5);
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> serviceState().SpeechSpeed == 1.5f && serviceState().SpeechPitch == 0.5f);
		playAndHearOne();
		Bundle engine = ReflectionHelpers.getField(app.tts, "mParams");
		// The engine parameters hold rate and pitch as percentages, so 1.5 arrives as 150 and 0.5
		// as 50.
		assertEquals(150, engine.getInt("rate"));
		assertEquals(50, engine.getInt("pitch"));

		// The dialog starts from the state; default puts both bars back.
		waitFor(() -> PDFLabTwo.NowPlaying.SpeechSpeed == 1.5f);
		dialog = clickSetting(R.string.speed_pitch);
		speed = (SeekBar) dialog.findViewById(R.id.SpeechSpeed);
		pitch = (SeekBar) dialog.findViewById(R.id.pitch_bar);
		assertEquals(15, speed.getProgress());
		// Default puts both bars back to 10, that is, rate and pitch of 1.0.
		dialog.findViewById(R.id.default_setting).performClick();
		assertEquals(10, speed.getProgress());
		assertEquals(10, pitch.getProgress());
	}

	@Test
	public void chosenEncodingReadsTheText() throws Exception {
		choose(clickSetting(R.string.txt_codec_title), R.id.codec_list_view, "ISO-8859-1");
		waitFor(() -> "ISO-8859-1".equals(serviceState().Codec));
		File txt = File.createTempFile("latin", ".txt");
		// In ISO-8859-1 the é is a single byte that is not valid UTF-8, so the expected text only
		// comes out when the chosen codec was applied.
		Files.write(txt.toPath(), "Un café crème.".getBytes("ISO-8859-1"));
		app.open(txt);
		app.runUntilSpoken(2, 20000);
		// Index 1 is the first sentence, after the page announcement at index 0.
		assertEquals("un café crème.", app.spoken().get(1).trim());
	}

	@Test
	public void clearCacheEmptiesIt() throws Exception {
		app.open(StartApp.bundledSample());
		app.readToEnd(60000, null);
		Dialog dialog = clickSetting(R.string.clear_cache);
		// The count is read after the dialog opens and must equal the number that the dialog
		// displays.
		int cached = Sdbi.getTotalPageCount(app.app);
		assertTrue(cached > 0);
		assertEquals("" + cached, ((TextView) dialog.findViewById(R.id.pgs_cache_num)).getText().toString());
		dialog.findViewById(R.id.clear_cache).performClick();
		assertEquals(0, Sdbi.getTotalPageCount(app.app));
	}

	void clickFileManager() {
		LoadFile files = (LoadFile) app.openTab(1);
		Menu menu = new PopupMenu(files, files.getWindow().getDecorView()).getMenu();
		files.onCreateOptionsMenu(menu);
		// 0 is the options-panel feature id that Android passes for options menu selections.
		files.onMenuItemSelected(0, menu.findItem(R.id.filemanager));
		app.idle();
	}

	@Test
	public void chosenFileIsPlayed() throws Exception {
		clickFileManager();
		ShadowActivity main = shadowOf(app.main);
		ShadowActivity.IntentForResult chooser = main.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		File sample = StartApp.bundledSample();
		// The chooser's result is fed back as if the user had picked the sample file.
		main.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sample)));
		Intent started;
		do {
			started = main.getNextStartedActivity();
		} while (!IntentHandler.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildActivity(IntentHandler.class, started).setup();
		app.runUntilSpoken(2, 20000);
		// The file being played is the sample's path, and reading starts with the page 1
		// announcement.
		assertEquals(sample.getPath(), PDFLabTwo.NowPlaying.FileName);
		assertEquals("page 1", app.spoken().get(0).trim());
	}

	@Test
	public void noChooserAppShowsTheMessage() {
		// Unresolved intents now throw ActivityNotFoundException, as on a device.
		shadowOf(app.app).checkActivities(true);
		// With activity checking on, nothing handles ACTION_GET_CONTENT, so the menu shows the
		// alert asking to install a file chooser.
		clickFileManager();
		assertEquals(app.main.getString(R.string.file_chooser_install_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noticesShowTheirText() throws Exception {
		// Play with no file loaded: the service answers 1005.
		app.player().findViewById(R.id.PlayPauseButton).performClick();
		// The notice comes from the service as a message, so the test waits for it instead of
		// reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.main.getString(R.string.no_file_loaded),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A NO_AUDIO_FOCUS message sent straight to the incoming handler shows the other-media
		// alert without the service taking part.
		app.main.IncomingFromSpeaker.send(Message.obtain(null, Const.Msg.Err.Tts.NO_AUDIO_FOCUS));
		app.idle();
		assertEquals(app.main.getString(R.string.other_media_playing_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
