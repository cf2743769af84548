package com.pellanix.pdftospeechfree.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The document cache through the app's ContentResolver, one table per DocCache CONTENT_URI.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

	final ContentResolver cache = RuntimeEnvironment.getApplication().getContentResolver();
	final String[] hash = { "7" };

	String read(Uri table, String column) {
		Cursor c = cache.query(table, new String[] { column }, "hash_id=?", hash, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	@Test
	public void eachTableTakesInsertQueryUpdateAndDelete() {
		Object[][] tables = { { DocCache.Document.CONTENT_URI, DocCache.Document.PDF_PATH },
				{ DocCache.Page.CONTENT_URI, DocCache.Page.CONVERSION_STATUS },
				{ DocCache.Sentence.CONTENT_URI, DocCache.Sentence.SENTENCE_TEXT },
				{ DocCache.Bookmark.CONTENT_URI, DocCache.Bookmark.COMMENT_TEXT },
				{ DocCache.Replace.CONTENT_URI, DocCache.Replace.KEYPHRASE } };
		for (Object[] t : tables) {
			Uri table = (Uri) t[0];
			String column = (String) t[1];
			ContentValues row = new ContentValues();
			row.put("hash_id", 7);
			row.put(column, "first");
			assertEquals(ContentUris.withAppendedId(table, 1), cache.insert(table, row));
			assertEquals("first", read(table, column));
			row.put(column, "second");
			assertEquals(1, cache.update(table, row, "hash_id=?", hash));
			assertEquals("second", read(table, column));
			assertEquals(1, cache.delete(table, "hash_id=?", hash));
			assertNull(read(table, column));
		}
	}

	@Test
	public void unknownTableIsRejected() {
		Uri notes = Uri.parse("content://" + DocCache.AUTHORITY + "/notes");
		assertThrows(IllegalArgumentException.class, () -> cache.insert(notes, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> cache.query(notes, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> cache.update(notes, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> cache.delete(notes, null, null));
	}
}
