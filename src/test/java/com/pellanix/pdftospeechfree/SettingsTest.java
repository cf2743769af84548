/*
 * Taps the Settings tab's rows through its list view as a user would, and checks where each one
 * lands: PDFLabTwo state, the spoken text, started intents or the player's text size. tap()
 * searches the adapter for a Preference with a matching title, clicks that row and runs the app
 * for 300 ms so dialogs and state updates can take place. The header and footer test uses a
 * generated four-page PDF whose pages share their first and last lines. page2() replays page 2
 * through the go-to dialog to see which of those lines are spoken. The voice list test builds its
 * screen from the intent that the settings row starts and checks the screen's media players
 * through their shadows.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.settings.Settings;
import com.pellanix.pdftospeechfree.svoxpromo.SvoxPromo;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The settings tab: the speech boxes, text size, share, about and the voice list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	AppHarness app;
	Settings settings;

	@Before
	public void start() {
		app = new AppHarness();
		app.launch(true);
		settings = (Settings) app.openTab(3);
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * Taps the preference with this title in the settings list.
	 */
	void tap(int title) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof Preference && settings.getString(title).equals(((Preference) row).getTitle())) {
				// Clicking by row, position and id goes through the list's item click handling,
				// the same route a tap takes.
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				app.run(300);
				return;
			}
		}
		// Fails when no row has the title, for example when a title string has changed.
		throw new AssertionError("no preference " + settings.getString(title));
	}

	/**
	 * Four pages, each with the same header and footer lines around its own sentence.
	 */
	static File report() throws Exception {
		File pdf = File.createTempFile("report", ".pdf");
		PDDocument doc = new PDDocument();
		for (String body : new String[] { "Apples grow on trees.", "Bananas are yellow.", "Cherries taste sweet.",
				"Dates come from palms." }) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream text = new PDPageContentStream(doc, page);
			text.beginText();
			text.setFont(PDType1Font.HELVETICA, 12);
			text.moveTextPositionByAmount(72, 700);
			text.drawString("Quarterly Report.");
			text.moveTextPositionByAmount(0, -300);
			text.drawString(body);
			text.moveTextPositionByAmount(0, -300);
			text.drawString("Company Confidential.");
			text.endText();
			// Each content stream is closed before the next page is made and before the document
			// is saved.
			text.close();
		}
		doc.save(pdf.getPath());
		doc.close();
		return pdf;
	}

	/**
	 * Plays page 2 from the player's go-to dialog and returns what the page says, blanks left out.
	 */
	List<String> page2() {
		int before = app.spoken().size();
		app.player().findViewById(R.id.current_page).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.page_edit)).setText("2");
		((EditText) dialog.findViewById(R.id.sentence_edit)).setText("1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the footer sentence is heard; only the entries added after the dialog count.
		app.runUntil(() -> StartTest.said(app.spoken().subList(before, app.spoken().size()))
				.contains("company confidential."), 20000);
		List<String> said = StartTest.said(app.spoken().subList(before, app.spoken().size()));
		// Cutting after the footer drops anything spoken from page 3 onward.
		return said.subList(0, said.indexOf("company confidential.") + 1);
	}

	@Test
	public void theSpeechBoxesReachTheStateAndWhatIsSpoken() throws Exception {
		// Each tap toggles a box; after these two taps ReadPage is false and TakeOutHeader is true
		// while TakeOutFooter stays false, as asserted below.
		tap(R.string.read_page_title);
		tap(R.string.extract_footer_title);
		app.open(report());
		app.runUntilSpoken(1, 20000);
		app.pause();
		assertFalse(PDFLabTwo.NowPlaying.ReadPage);
		assertTrue(PDFLabTwo.NowPlaying.TakeOutHeader);
		assertFalse(PDFLabTwo.NowPlaying.TakeOutFooter);
		// A header is known by the pages around it, which are read ahead of the voice.
		app.runUntil(() -> Sdbi.getPageStatus(app.app, PDFLabTwo.NowPlaying.Hash, 4) == 'C', 10000);
		// No page announcement, no header, the footer.
		assertEquals(Arrays.asList("bananas are yellow.", "company confidential."), page2());
		// Pausing stops the reading that page2 started before the next setting is changed.
		app.pause();
		tap(R.string.extract_header_title);
		// Turning header removal off brings the header line back, and the footer is still read.
		assertEquals(Arrays.asList("quarterly report.", "bananas are yellow.", "company confidential."), page2());
		assertFalse(PDFLabTwo.NowPlaying.TakeOutHeader);
	}

	@Test
	public void textSizeSetsThePlayersTextSize() {
		tap(R.string.text_size);
		// Robolectric's showDialog calls onCreateDialog(int); Android calls onCreateDialog(int, Bundle),
		// which Settings answers. Do that part as Android does.
		Dialog dialog = ReflectionHelpers.callInstanceMethod(settings, "onCreateDialog",
				ClassParameter.from(int.class, shadowOf(settings).getLastShownDialogId()),
				ClassParameter.from(Bundle.class, null));
		// The dialog was created by reflection and not through showDialog, so it is shown by hand.
		dialog.show();
		((SeekBar) dialog.findViewById(R.id.text_size_bar)).setProgress(20);
		dialog.findViewById(R.id.set_size).performClick();
		// Progress 20 on the bar gives a text size of 24.
		assertEquals(24, PDFLabTwo.TextSize);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareSendsAnEmail() {
		tap(R.string.promote_pdf_to_speech);
		// The share row starts the send intent directly, with no dialog in between.
		Intent email = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		assertEquals(settings.getString(R.string.recomend_pdf_to_speech), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains(settings.getString(R.string.check_out_pdf_to_speech)));
	}

	@Test
	public void aboutOpensFromTheMenu() {
		Menu menu = new PopupMenu(settings, settings.getListView()).getMenu();
		settings.onCreateOptionsMenu(menu);
		// FEATURE_OPTIONS_PANEL is the feature id that Android uses for options menu selections.
		settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.license).performClick();
		// The license link opens a view intent, and Dismiss then closes the about dialog.
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		about.findViewById(R.id.Dismiss).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void theVoiceListPlaysDemosAndOpensStorePages() {
		tap(R.string.svoxpromo);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		// The voice screen is built from the exact intent that the settings row started, so any
		// extras it carries reach the screen.
		SvoxPromo voices = Robolectric.buildActivity(SvoxPromo.class, opened).setup().get();
		ListView list = voices.getListView();
		// The list holds 39 voices, with Arabic male at row 0.
		assertEquals(39, list.getAdapter().getCount());
		View arabic = list.getAdapter().getView(0, null, list);
		assertEquals("Arabic male", ((TextView) arabic.findViewById(R.id.lang_name)).getText().toString());
		String demo = "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_ar-xa_male2.mp3";
		// Registering media info for the demo source lets the shadow player prepare and start it;
		// without that entry the shadow has no data for the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(demo), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final MediaPlayer[] played = new MediaPlayer[1];
		// The create listener records each new MediaPlayer, so played[0] always holds the latest
		// one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		arabic.findViewById(R.id.play_lang).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
		assertEquals(DataSource.toDataSource(demo), shadowOf(played[0]).getDataSource());
		// A second tap releases the first demo's player before its own starts.
		MediaPlayer first = played[0];
		arabic.findViewById(R.id.play_lang).performClick();
		// END is the released state: the first player was released when the second tap created a
		// new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
		arabic.findViewById(R.id.buy_lang).performClick();
		Intent store = shadowOf(voices).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The buy button opens the store page for that voice's package, with more query parameters
		// after the id.
		assertTrue(store.getDataString().startsWith("market://details?id=com.svox.classic.langpack.ar_xa_male&"));
		// A device without a store app: the tap does nothing and the screen stays.
		shadowOf(app.app).checkActivities(true);
		arabic.findViewById(R.id.buy_lang).performClick();
		// isFinishing staying false confirms the screen stayed open after the failed start.
		assertFalse(voices.isFinishing());
	}
}
