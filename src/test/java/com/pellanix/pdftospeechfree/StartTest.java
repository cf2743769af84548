/*
 * Drives the whole app through AppHarness, which start launches afresh and stop closes for every
 * test. Each test opens a file, reads it to the end and compares the texts spoken, normalised by
 * said, with the expected list. That list is in order: a "page N" announcement before each page,
 * then the sentences in lower case, then AppHarness.DOCUMENT_FINISHED.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pellanix.pdftospeechfree.loadfile.LoadFile;
import com.pellanix.pdftospeechfree.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start as the README runs it: launched, licence accepted, a document opened through
 * IntentHandler and read aloud to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

	/**
	 * The texts spoken, blanks left out and spaces folded.
	 */
	static List<String> said(List<String> spoken) {
		// Order is kept, so an equality check on the result also checks reading order.
		List<String> out = new ArrayList<String>();
		for (String s : spoken) {
			// The blank that ends each page is not listed.
			if (!s.trim().isEmpty()) {
				// Trims and folds each run of whitespace into one space, so "  it has\n three "
				// becomes "it has three".
				out.add(s.trim().replaceAll("\\s+", " "));
			}
		}
		return out;
	}

	@Test
	public void readsAPdfAloudInOrderWithPageAnnouncements() throws Exception {
		app.open(StartApp.bundledSample());
		app.readToEnd(60000, null);
		assertEquals(Arrays.asList("page 1", "the first page starts here.", "it has three short sentences.",
				"this is the last one on page one.", "page 2", "page two begins with this line.",
				"then comes a question?", "and the document ends here.", AppHarness.DOCUMENT_FINISHED),
				said(app.spoken()));
		// The page label shows the localised page word and then "2/2", so the player ended on the
		// second of two pages.
		assertEquals(app.main.getString(R.string.page) + " 2/2", app.playerText(R.id.current_page));
	}

	@Test
	public void readsATextFileAloud() throws Exception {
		File txt = File.createTempFile("notes", ".txt");
		// The whole file is expected as a single page 1, with three sentences ended by ".", "!"
		// and "." in turn.
		Files.write(txt.toPath(), "One line of text. A second sentence!\nThe last line.".getBytes("UTF-8"));
		app.open(txt);
		app.readToEnd(60000, null);
		assertEquals(Arrays.asList("page 1", "one line of text.", "a second sentence!", "the last line.",
				AppHarness.DOCUMENT_FINISHED), said(app.spoken()));
	}

	@Test
	public void eachTabOpens() {
		Class<?>[] tabs = { NowPlaying.class, LoadFile.class, Bookmarks.class, Settings.class };
		for (int i = 0; i < tabs.length; i++) {
			// Index i must return the matching fragment class and also become the tab host's
			// current tab, so the array has to follow the tab order.
			assertTrue(tabs[i].isInstance(app.openTab(i)));
			assertEquals(i, app.main.getTabHost().getCurrentTab());
		}
	}

	/**
	 * A PDF that cannot be opened (a folder named like one fails as a PDF that never appears does,
	 * without the reader's minute of waiting for it) shows the loading error.
	 */
	@Test
	public void aPdfThatCannotBeOpenedShowsTheLoadingError() throws Exception {
		// createTempFile reserves a unique name ending in .pdf. Deleting that file and making a
		// folder of the same name leaves a path that looks like a PDF but cannot be read as one.
		File folder = File.createTempFile("report", ".pdf");
		folder.delete();
		folder.mkdir();
		app.open(folder);
		// Steps the app until any alert dialog shows, up to the limit given, and then checks that
		// dialog's message.
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		assertEquals(app.main.getString(R.string.error_loading_pdf),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
