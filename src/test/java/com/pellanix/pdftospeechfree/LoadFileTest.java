/*
 * Tests the file tab on a storage built in start: the list shows a heading row with the folder's
 * path, then that folder's .pdf and .txt files and the subfolders holding some, so letter.doc and
 * photos never appear. Rows are read through the adapter's views. shows waits for the expected
 * count before comparing, because a listing arrives from a walk run outside the main looper. click
 * taps without running the looper so a walk can get ahead, and tap idles afterwards. Recent files,
 * the row context menu, the search box and the web search are driven as a user would.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.loadfile.LoadFile;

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
import java.util.HashSet;
import java.util.List;

/**
 * The file tab, on a storage holding sample.pdf, notes.txt, letter.doc, books/novel/story.txt and
 * photos/cat.jpg.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadFileTest {

	AppHarness app;
	LoadFile files;
	/**
	 * Robolectric's external storage directory; what start writes here is what the tab lists.
	 */
	File root = Environment.getExternalStorageDirectory();

	@Before
	public void start() throws Exception {
		// notes.txt holds a single sentence, so playing it speaks the page announcement and then
		// that line.
		Files.copy(StartApp.bundledSample().toPath(), new File(root, "sample.pdf").toPath());
		Files.write(new File(root, "notes.txt").toPath(), "One line of text.".getBytes("UTF-8"));
		// letter.doc and photos/cat.jpg are one-byte files of other kinds; photos holds nothing
		// else, so it is never listed.
		Files.write(new File(root, "letter.doc").toPath(), new byte[1]);
		new File(root, "books/novel").mkdirs();
		Files.write(new File(root, "books/novel/story.txt").toPath(), "Once upon a time.".getBytes("UTF-8"));
		new File(root, "photos").mkdirs();
		Files.write(new File(root, "photos/cat.jpg").toPath(), new byte[1]);
		app = new AppHarness();
		app.launch(true);
		files = (LoadFile) app.openTab(1);
		// Four rows: the root heading, sample.pdf, notes.txt and books.
		app.runUntil(() -> rows().size() == 4, 5000);
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * The texts of the list's rows.
	 */
	List<String> rows() {
		ListAdapter adapter = files.getListView().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Null convertView and parent build a fresh row each time; only its filename text is
			// read.
			texts.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.filename)).getText().toString());
		}
		return texts;
	}

	/**
	 * Waits until the list shows these first rows and then the others in any order (a folder lists
	 * its files in the order the file system gives).
	 */
	void shows(List<String> first, String... others) {
		// Waiting on the count first avoids comparing a half-filled list; a one-row first and
		// three others waits for four rows.
		app.runUntil(() -> rows().size() == first.size() + others.length, 5000);
		List<String> shown = rows();
		assertEquals(first, shown.subList(0, Math.min(first.size(), shown.size())));
		// The rest is compared as a set because its order is the file system's; a name repeated
		// among these would collapse, so a recent copy belongs in first.
		assertEquals(new HashSet<String>(Arrays.asList(others)), new HashSet<String>(shown.subList(first.size(), shown.size())));
	}

	/**
	 * Waits until the list shows the folder's heading and these rows.
	 */
	void showsFolder(File folder, String... rows) {
		shows(Arrays.asList(folder.getPath()), rows);
	}

	void tap(String row) {
		click(row);
		app.idle();
	}

	/**
	 * Taps the row and leaves the main looper still, so a listing's walk gets ahead of the list.
	 */
	void click(String row) {
		ListView list = files.getListView();
		// indexOf finds the first row with this text, so a name shown both as recent and in the
		// folder taps the recent one.
		int position = rows().indexOf(row);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Long-presses the row as a device does and returns the context menu shown.
	 */
	AlertDialog menuOf(int position) {
		ListView list = files.getListView();
		// Idling lays out the list so that its child views exist.
		app.idle();
		// getChildAt counts only on-screen children, so the list position is shifted by the first
		// visible position.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	List<String> items(AlertDialog menu) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			items.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	String recentLabel() {
		return files.getString(R.string.recent_files);
	}

	@Test
	public void listsPdfAndTextFilesAndTheFoldersHoldingSome() {
		showsFolder(root, "sample.pdf", "notes.txt", "books");
		// A folder row's view, reused for a file row, keeps no folder description.
		ListView list = files.getListView();
		// The folder row gets a content description, which the file row bound into the same view
		// below must clear.
		View row = list.getAdapter().getView(rows().indexOf("books"), null, list);
		list.getAdapter().getView(rows().indexOf("notes.txt"), row, list);
		assertNull(row.findViewById(R.id.filename).getContentDescription());
	}

	@Test
	public void theProgressBarHidesOnceAFolderOfElevenRowsIsListed() throws Exception {
		// Ten files and the folder's heading make eleven rows.
		File many = new File(root, "books/many");
		many.mkdirs();
		String[] parts = new String[10];
		for (int i = 0; i < 10; i++) {
			parts[i] = "part" + i + ".txt";
			Files.write(new File(many, parts[i]).toPath(), "Text.".getBytes("UTF-8"));
		}
		tap("books");
		showsFolder(new File(root, "books"), "novel", "many");
		click("many");
		// The walk of a small folder gets ahead of the list.
		Thread.sleep(1000);
		showsFolder(many, parts);
		// The bar must hide even when all eleven rows arrive this way at once.
		assertEquals(View.GONE, files.findViewById(R.id.load_file_progress).getVisibility());
	}

	@Test
	public void backWhileAFolderIsListedShowsOnlyTheParentsRows() {
		tap("books");
		showsFolder(new File(root, "books"), "novel");
		click("novel");
		// Back arrives after novel's listing has started but before the list took its rows; true
		// means the tab consumed the key.
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		app.run(1000);
		// Exactly the parent's heading and novel: none of novel's rows may be added after back.
		assertEquals(Arrays.asList(new File(root, "books").getPath(), "novel"), rows());
	}

	@Test
	public void opensAFolderAndGoesBack() {
		tap("books");
		showsFolder(new File(root, "books"), "novel");
		tap("novel");
		showsFolder(new File(root, "books/novel"), "story.txt");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		showsFolder(new File(root, "books"), "novel");
		assertTrue(files.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		showsFolder(root, "sample.pdf", "notes.txt", "books");
	}

	@Test
	public void openingAFilePlaysIt() {
		tap("notes.txt");
		app.runUntilSpoken(2, 20000);
		assertEquals(Arrays.asList("page 1", "one line of text."), StartTest.said(app.spoken()).subList(0, 2));
		assertEquals(new File(root, "notes.txt").getPath(), PDFLabTwo.NowPlaying.FileName);
	}

	@Test
	public void recentFilesAppearAndClearRecentEmptiesThem() {
		tap("notes.txt");
		// One spoken line shows the file was opened before the app is closed and started again.
		app.runUntilSpoken(1, 20000);
		// The next start of the app lists the file under the recent files.
		app.close();
		app = new AppHarness();
		app.launch(true);
		files = (LoadFile) app.openTab(1);
		// The recent section comes first: its label, then the file, then the root heading,
		// followed by the folder's rows.
		shows(Arrays.asList(recentLabel(), "notes.txt", root.getPath()), "sample.pdf", "notes.txt", "books");
		Menu menu = new PopupMenu(files, files.getListView()).getMenu();
		files.onCreateOptionsMenu(menu);
		files.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.clear_recent));
		showsFolder(root, "sample.pdf", "notes.txt", "books");
		// Clearing leaves every slot of the recent array null, its length still
		// Const.RECENT_FILES_NUM.
		assertArrayEquals(new String[Const.RECENT_FILES_NUM], PDFLabTwo.RecentFiles);
	}

	@Test
	public void theRowMenuPlaysAndDeletesFromRecentAndFromTheDevice() {
		AlertDialog menu = menuOf(rows().indexOf("sample.pdf"));
		// A row outside the recent section offers play, then delete from the device.
		assertEquals(Arrays.asList(files.getString(R.string.play_file), files.getString(R.string.delete_from_phone)),
				items(menu));
		shadowOf(menu).clickOnItem(0);
		app.runUntilSpoken(2, 20000);
		assertEquals("the first page starts here.", app.spoken().get(1).trim());
		File notes = new File(root, "notes.txt");
		menu = menuOf(rows().indexOf("notes.txt"));
		// Item 1 deletes the file itself from storage.
		shadowOf(menu).clickOnItem(1);
		assertFalse(notes.exists());
		// The list is read again, now with the recent file first.
		shows(Arrays.asList(recentLabel(), "sample.pdf", root.getPath()), "sample.pdf", "books");
		// Position 1 is the first row under the recent label, the recent copy of sample.pdf, whose
		// item 1 removes it from the recent list only.
		menu = menuOf(1);
		assertEquals(files.getString(R.string.delete_from_recent_list), items(menu).get(1));
		shadowOf(menu).clickOnItem(1);
		showsFolder(root, "sample.pdf", "books");
		assertArrayEquals(new String[Const.RECENT_FILES_NUM], PDFLabTwo.RecentFiles);
		// Removing from the recent list leaves the file on the device.
		assertTrue(new File(root, "sample.pdf").exists());
	}

	@Test
	public void theSearchBoxOffersMatchingFiles() {
		AutoCompleteTextView search = (AutoCompleteTextView) files.findViewById(R.id.search_t);
		// The box knows every .pdf and .txt file in the storage, at any depth.
		app.runUntil(() -> search.getAdapter().getCount() == 3, 5000);
		search.setText("sto");
		// "sto" matches only story.txt.
		app.runUntil(() -> search.getAdapter().getCount() == 1, 5000);
		assertEquals(1, search.getAdapter().getCount());
		assertEquals("story.txt", search.getAdapter().getItem(0).toString());
		// Calling the listener with position 0 plays the single match as if it were chosen.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		app.runUntilSpoken(2, 20000);
		assertEquals("once upon a time.", app.spoken().get(1).trim());
	}

	@Test
	public void theWebSearchSendsItsViewIntent() {
		AutoCompleteTextView box = (AutoCompleteTextView) files.findViewById(R.id.search_t);
		box.setText("text to speech");
		shadowOf(files).clearNextStartedActivities();
		// One press of Enter, down and up, searches once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("https://www.google.com/search?q=text+to+speech&as_filetype=pdf", search.getDataString());
		// The key up must not start a second search, so after the one view intent there is none
		// left.
		assertNull(shadowOf(files).getNextStartedActivity());
		files.findViewById(R.id.search_web).performClick();
		// The search_web button builds the same intent from the box's text.
		assertEquals(search.getDataString(), shadowOf(files).getNextStartedActivity().getDataString());
	}
}
