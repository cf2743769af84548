package com.pellanix.pdftospeechfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.speech.SpeakerManagerService;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric the way a device joins it. It does the host's part and no more:
 * it creates the two services and answers their binds, answers the speech engine's init (Robolectric's
 * TextToSpeech shadow stands in for the device's engine), launches PDFLabTwo with its launcher intent
 * and runs the main looper while the services' threads work.
 */
public class AppHarness {

	public static final String DOCUMENT_FINISHED = "Document finished";

	public final Application app = RuntimeEnvironment.getApplication();
	public final PageReaderService reader;
	public final SpeakerManagerService speaker;
	public final TextToSpeech tts;
	public ActivityController<PDFLabTwo> mainController;
	public PDFLabTwo main;
	final Map<String, Activity> tabActivities = new HashMap<String, Activity>();

	public AppHarness() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		reader = create(PageReaderService.class);
		speaker = create(SpeakerManagerService.class);
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
	}

	<S extends Service> S create(Class<S> type) {
		S service = Robolectric.setupService(type);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
				service.onBind(new Intent(app, type)));
		return service;
	}

	/**
	 * Launches PDFLabTwo as the launcher does and answers the licence screen it opens first.
	 */
	public PDFLabTwo launch(boolean acceptLicence) {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		tabActivities.clear();
		mainController = Robolectric.buildActivity(PDFLabTwo.class, launcher).setup();
		main = mainController.get();
		ShadowActivity.IntentForResult eula = shadowOf(main).getNextStartedActivityForResult();
		if (eula != null) {
			EulaActivity licence = Robolectric.buildActivity(EulaActivity.class, eula.intent).setup().get();
			licence.findViewById(acceptLicence ? R.id.i_accept : R.id.decline).performClick();
			shadowOf(main).receiveResult(eula.intent, shadowOf(licence).getResultCode(), null);
		}
		idle();
		if (!main.isFinishing()) {
			openTab(0);
		}
		return main;
	}

	/**
	 * Selects a tab and starts its activity. Robolectric's TabHost only records the tabs, so this
	 * does what the TabHost's LocalActivityManager does on a device.
	 */
	public Activity openTab(int index) {
		TabHost tabs = main.getTabHost();
		tabs.setCurrentTab(index);
		String tag = tabs.getCurrentTabTag();
		if (!tabActivities.containsKey(tag)) {
			Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			try {
				Class<? extends Activity> type = Class.forName(content.getComponent().getClassName())
						.asSubclass(Activity.class);
				tabActivities.put(tag, Robolectric.buildActivity(type, content).setup().get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		Activity tab = tabActivities.get(tag);
		shadowOf(main).setCurrentActivity(tab);
		idle();
		return tab;
	}

	/**
	 * Opens a document as another app does: a VIEW intent of its file to IntentHandler.
	 */
	public void open(File document) {
		Robolectric.buildActivity(IntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(document)))
				.setup();
		idle();
	}

	public List<String> spoken() {
		return shadowOf(tts).getSpokenTextList();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper for a while, so the dispatcher and extraction threads get on.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			sleep();
		}
		idle();
	}

	/**
	 * Runs until the words spoken number count (or until the time is up).
	 */
	public void runUntilSpoken(int count, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (spoken().size() < count && System.currentTimeMillis() < end) {
			step();
		}
	}

	/**
	 * Runs the main looper until done holds (or until the time is up).
	 */
	public void runUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			sleep();
		}
	}

	/**
	 * Runs one task of the main looper, or waits a moment for the threads when it has none. Unlike
	 * idle(), this lets a test act between one utterance and the engine's report that it is done.
	 */
	public void step() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		if (main.isIdle()) {
			sleep();
		} else {
			main.runOneTask();
		}
	}

	/**
	 * Taps the player's play/pause button as soon as it shows reading, and lets the pause take
	 * effect.
	 */
	public void pause() {
		long end = System.currentTimeMillis() + 5000;
		while (!PDFLabTwo.NowPlaying.VoicePlaying && System.currentTimeMillis() < end) {
			step();
		}
		if (PDFLabTwo.NowPlaying.VoicePlaying) {
			player().findViewById(R.id.PlayPauseButton).performClick();
		}
		run(300);
	}

	/**
	 * Runs until the document is finished and the player has stopped, printing each text spoken
	 * and the player's page and sentence lines when out is given.
	 */
	public void readToEnd(long timeoutMillis, PrintStream out) {
		long end = System.currentTimeMillis() + timeoutMillis;
		int printed = 0;
		while (System.currentTimeMillis() < end
				&& !(spoken().contains(DOCUMENT_FINISHED) && !PDFLabTwo.NowPlaying.VoicePlaying)) {
			idle();
			List<String> said = spoken();
			for (; printed < said.size(); printed++) {
				if (out != null) {
					out.println("spoken:  " + said.get(printed).trim());
					out.println("player:  " + playerText(R.id.current_page) + ", "
							+ playerText(R.id.current_sentence));
				}
			}
			sleep();
		}
	}

	public NowPlaying player() {
		return (NowPlaying) tabActivities.get("now_playing");
	}

	public String playerText(int view) {
		return ((TextView) player().findViewById(view)).getText().toString();
	}

	/**
	 * Ends the main activity (it leaves the speaker's clients) and both services, as Android does
	 * when the app goes away.
	 */
	public void close() {
		if (mainController != null) {
			mainController.pause().stop().destroy();
			idle();
		}
		speaker.onDestroy();
		reader.onDestroy();
	}

	static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
