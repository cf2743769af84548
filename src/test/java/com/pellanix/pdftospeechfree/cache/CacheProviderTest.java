/*
 * Exercises the document cache from outside: the DocCache tables through the ContentResolver, and
 * the sentence parsers and Sdbi helpers that write into them. Rows use hash_id 7, or -1 for
 * replace rules. This lets read, update and delete select exactly the rows a test inserted. The
 * tables are expected to be empty when a test starts, so the first insert into each gets id 1.
 */
package com.pellanix.pdftospeechfree.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellanix.pdfbox.textextraction.PageReaderState;
import com.pellanix.pdfbox.textextraction.SentenceParcer;
import com.pellanix.pdftospeechfree.speech.KeyPair;
import com.pellanix.pdftospeechfree.textextraction.PptSentenceParcerImpl;
import com.pellanix.pdftospeechfree.textextraction.SentenceParcerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The document cache through the app's ContentResolver, one table per DocCache CONTENT_URI.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

	final ContentResolver cache = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Selection argument shared by read, update and delete; it picks the rows inserted with
	 * hash_id 7.
	 */
	final String[] hash = { "7" };

	String read(Uri table, String column) {
		Cursor c = cache.query(table, new String[] { column }, "hash_id=?", hash, null);
		// Only the first matching row is read. Null comes back when nothing matches, which is how
		// the check after delete sees that the row is gone.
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
			// insert must return the table Uri with row id 1 appended, which holds only while the
			// table starts empty.
			assertEquals(ContentUris.withAppendedId(table, 1), cache.insert(table, row));
			assertEquals("first", read(table, column));
			row.put(column, "second");
			// update and delete return the number of rows changed; 1 shows the selection hit only
			// the inserted row.
			assertEquals(1, cache.update(table, row, "hash_id=?", hash));
			assertEquals("second", read(table, column));
			assertEquals(1, cache.delete(table, "hash_id=?", hash));
			assertNull(read(table, column));
		}
	}

	@Test
	public void unknownTableIsRejected() {
		// A path under the cache's authority that names no table; all four operations on it must
		// throw IllegalArgumentException.
		Uri notes = Uri.parse("content://" + DocCache.AUTHORITY + "/notes");
		assertThrows(IllegalArgumentException.class, () -> cache.insert(notes, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> cache.query(notes, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> cache.update(notes, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> cache.delete(notes, null, null));
	}

	/**
	 * While a page is parsed, the number after the last stored sentence holds an 'I' placeholder;
	 * once the page ends, the last sentence is stored and no placeholder is left.
	 */
	@Test
	public void parsersKeepAPlaceholderForTheNextSentenceUntilThePageEnds() {
		Context app = RuntimeEnvironment.getApplication();
		PageReaderState.StopTextExtractionThread = false; // as each new reader thread does
		SentenceParcer[] parsers = { new SentenceParcerImpl(app, 0, 7, 1, null, 0, false),
				new PptSentenceParcerImpl(app, 0, 7, 2, null, 0, false) };
		// Each text holds two complete sentences and an unfinished "Three". The first text ends
		// them with full stops and the second, for the ppt parser, with line breaks.
		String[] texts = { "One went. Two came. Three", "One went\nTwo came\nThree" };
		for (int page = 1; page <= 2; page++) {
			// The parser's fourth constructor argument matches the page the loop checks, so the
			// two parsers write separate rows under hash 7.
			SentenceParcer parser = parsers[page - 1];
			parser.write(texts[page - 1]);
			// After two complete sentences the next number is 4, and its row holds only a single
			// space with status 'I' until the page ends.
			assertEquals(4, parser.getSentenceRead());
			assertEquals(" ", Sdbi.getSentence(app, 7, page, 4).Text);
			assertEquals('I', Sdbi.getSentence(app, 7, page, 4).Status);
			// Ending the page stores the pending "Three" in row 4, the row the placeholder held.
			parser.cacheLastSentence();
			assertEquals("Three", Sdbi.getSentence(app, 7, page, 4).Text.trim());
			assertEquals(3, Sdbi.getSentenceCount(app, 7, page));
		}
	}

	/**
	 * A simple rule's key is listed as stored, even with a bracket that would not compile as a
	 * regular expression, and the rule stays.
	 */
	@Test
	public void simpleRuleWithABracketIsListedAndKept() {
		Context app = RuntimeEnvironment.getApplication();
		// Hash -1 holds rules that apply to every document. The two false flags make the rule
		// simple and not case sensitive.
		Sdbi.putReplaceKey(app, -1, ":-(", "sad", false, false);
		List<KeyPair> shown = Sdbi.getReplacementRules(app, -1, true);
		assertEquals(1, shown.size());
		// pattern() returns the key exactly as it was stored. Both forms of the list, with the
		// last argument true and false, keep the rule.
		assertEquals(":-(", shown.get(0).getKey().pattern());
		assertEquals(1, Sdbi.getReplacementRules(app, -1, false).size());
	}
}
