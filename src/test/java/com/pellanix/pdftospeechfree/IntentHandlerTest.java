/*
 * Tests IntentHandler, the activity other apps start: handle builds it with an intent, and
 * assertPlayerShown waits until it finishes, then checks the next started activity is the player's
 * view intent. A file path is played in place. A content URI served by SharedPdfs is first copied
 * to IntentHandler.DOWLOAD_FOLDER under a name built from the URI's hash. Shared text is written
 * to a .txt file in Const.PDFTOSPEECH_DOWNLOADS. Playback is read from app.spoken(), where index 0
 * is the page announcement and index 1 the first sentence.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;

/**
 * IntentHandler: what other apps send (a file path, a content: URI, shared text) is played and the
 * player shown; a file of another kind gets a warning.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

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
	 * Another app's document, readable only through the provider's stream: its query has no _data
	 * column.
	 */
	public static class SharedPdfs extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
			c.addRow(new Object[] { "shared.pdf" });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				// Every URI is answered with the bundled sample, opened read-only, so the copy
				// speaks the sample's text.
				return ParcelFileDescriptor.open(StartApp.bundledSample(), ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				// Any failure, including one in finding the sample, reaches the caller as
				// FileNotFoundException, the only checked exception openFile may declare.
				throw new FileNotFoundException(e.toString());
			}
		}

		public String getType(Uri uri) {
			// This is the type the handler gets when the intent carries none, as the last step of
			// the content test relies on.
			return "application/pdf";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	IntentHandler handle(Intent intent) {
		IntentHandler handler = Robolectric.buildActivity(IntentHandler.class, intent).setup().get();
		// Runs the work the handler posted during setup before the test looks at its state.
		app.idle();
		return handler;
	}

	/**
	 * The handler finished after opening the player with the intent PDFLabTwo answers.
	 */
	void assertPlayerShown(IntentHandler handler) {
		// The player may start only after a copy finishes off the main looper, so the test waits
		// up to 5 seconds for the finish.
		app.runUntil(handler::isFinishing, 5000);
		assertTrue(handler.isFinishing());
		Intent player = shadowOf(handler).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(Const.IntentAction.VIEW_FILE_MIME_TYPE, player.getType());
	}

	@Test
	public void aPdfPathIsPlayedAndThePlayerShown() throws Exception {
		File pdf = StartApp.bundledSample();
		assertPlayerShown(handle(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))));
		app.runUntilSpoken(2, 20000);
		assertEquals(pdf.getPath(), PDFLabTwo.NowPlaying.FileName);
		assertEquals("the first page starts here.", app.spoken().get(1).trim());
	}

	@Test
	public void aContentUriIsCopiedToTheDownloadFolderAndPlayed() throws Exception {
		// A device has its download folder; this host's external storage may lack it.
		new File(IntentHandler.DOWLOAD_FOLDER).mkdirs();
		Robolectric.buildContentProvider(SharedPdfs.class).create("com.example.shared");
		Uri shared = Uri.parse("content://com.example.shared/report");
		IntentHandler handler = handle(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/pdf"));
		assertPlayerShown(handler);
		// The expected name is "PDF", then the URI's hashCode as text with any minus sign removed,
		// then "C..pdf"; a hash of -42 would give PDF42C..pdf.
		File copy = new File(IntentHandler.DOWLOAD_FOLDER + "PDF" + ("" + shared.hashCode()).replace("-", "") + "C..pdf");
		assertTrue(copy.exists());
		app.runUntilSpoken(2, 20000);
		assertEquals(copy.getPath(), PDFLabTwo.NowPlaying.FileName);
		assertEquals("the first page starts here.", app.spoken().get(1).trim());
		// An intent without a type has the provider's.
		assertPlayerShown(handle(new Intent(Intent.ACTION_VIEW, shared)));
	}

	@Test
	public void cancelStopsTheCopyAndPlaysNothing() throws Exception {
		new File(IntentHandler.DOWLOAD_FOLDER).mkdirs();
		Robolectric.buildContentProvider(SharedPdfs.class).create("com.example.shared");
		// The attachment arrives slowly: a part, then its end once cancel is pressed.
		Uri slow = Uri.parse("content://com.example.shared/slow");
		PipedOutputStream sender = new PipedOutputStream();
		// The shadow resolver returns this pipe for the slow URI, so the handler's read waits
		// until the test writes to the sender or closes it.
		shadowOf(app.app.getContentResolver()).registerInputStream(slow, new PipedInputStream(sender));
		shadowOf(app.main).clearNextStartedActivities();
		IntentHandler handler = handle(new Intent(Intent.ACTION_VIEW).setDataAndType(slow, "application/pdf"));
		// Only the first 100 bytes arrive before cancel is pressed, so the copy is partway
		// through.
		sender.write(Files.readAllBytes(StartApp.bundledSample().toPath()), 0, 100);
		handler.SaveAttashment.findViewById(R.id.cancel).performClick();
		sender.close();
		// Closing the sender ends the stream; 1.5 seconds lets the handler act on the cancel and
		// finish.
		app.run(1500);
		assertTrue(handler.isFinishing());
		assertNull(shadowOf(handler).getNextStartedActivity());
		// No partial copy is left under the name a full copy would have had.
		assertFalse(new File(IntentHandler.DOWLOAD_FOLDER + "PDF" + ("" + slow.hashCode()).replace("-", "") + "C..pdf").exists());
		assertTrue(app.spoken().isEmpty());
	}

	@Test
	public void sharedTextIsSavedAsATextFileAndPlayed() throws Exception {
		// As on a device, the download folder exists.
		new File(Const.PDFTOSPEECH_DOWNLOADS).mkdirs();
		String text = "Shared words. Read aloud.";
		assertPlayerShown(handle(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain")));
		// The file is named after the text's hashCode, so sharing the same text twice yields the
		// same file name.
		File saved = new File(Const.PDFTOSPEECH_DOWNLOADS + text.hashCode() + ".txt");
		assertEquals(text, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		app.runUntilSpoken(3, 20000);
		// The spoken lines are the shared sentences in lower case, one per line, after the page
		// announcement at index 0.
		assertEquals("shared words.", app.spoken().get(1).trim());
		assertEquals("read aloud.", app.spoken().get(2).trim());
	}

	@Test
	public void aFileOfAnotherKindShowsTheWarning() throws Exception {
		File doc = File.createTempFile("letter", ".doc");
		IntentHandler handler = handle(new Intent(Intent.ACTION_VIEW, Uri.fromFile(doc)));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.app.getString(R.string.maybenotpdftxtfile), shadowOf(warning).getMessage().toString());
		// Pressing the neutral button ends the handler, and the assertions below show nothing was
		// played.
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		app.run(300);
		assertTrue(handler.isFinishing());
		assertTrue(app.spoken().isEmpty());
	}
}
