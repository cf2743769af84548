/*
 * Checks the licence prompt at first start: launch(true) accepts it and launch(false) declines it,
 * and acceptance is read back from the app's PellaNixPdfToSpeech preferences. Robolectric gives
 * each test empty preferences, so the first launch in each test shows the licence.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence shown at the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	AppHarness app;

	@Before
	public void start() {
		app = new AppHarness();
	}

	@After
	public void stop() {
		app.close();
	}

	boolean accepted() {
		return app.app.getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_PRIVATE)
				.getBoolean(Const.Pref.Activity.LICENCE_ACCEPTED, false);
	}

	@Test
	public void acceptingOpensTheAppAndIsRemembered() {
		assertFalse(app.launch(true).isFinishing());
		assertTrue(app.player() != null);
		assertTrue(accepted());
		// A second start shows no licence: declining it would close the app.
		assertFalse(app.launch(false).isFinishing());
		assertTrue(app.player() != null);
	}

	@Test
	public void decliningClosesTheApp() {
		assertTrue(app.launch(false).isFinishing());
		assertFalse(accepted());
		// Declining stores nothing, so the next launch asks again, and declining again closes the
		// app again.
		assertTrue(app.launch(false).isFinishing());
	}
}
