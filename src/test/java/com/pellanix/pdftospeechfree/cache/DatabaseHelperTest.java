package com.pellanix.pdftospeechfree.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pellanix.pdftospeechfree.speech.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opening a cache left by an older version of the app: the database file is made by hand with
 * that version's tables, as onUpgrade expects them, then opened through the helper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Must be the file name DatabaseHelper opens; with any other name the helper would make a new
	 * empty database, and no upgrade would run.
	 */
	static final String NAME = "pdf_to_speech_free_sentence_cache.db";
	final Context app = RuntimeEnvironment.getApplication();

	SQLiteDatabase old(int version) {
		File file = app.getDatabasePath(NAME);
		// The databases folder may not exist yet in a fresh test environment, and SQLite cannot
		// create the file without it.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The helper compares this stored version with its own to decide which upgrade steps to
		// run.
		db.setVersion(version);
		return db;
	}

	static void bookmark(SQLiteDatabase db) {
		ContentValues row = new ContentValues();
		row.put("hash_id", 7);
		row.put("page_number", 2);
		row.put("sentence_number", 3);
		row.put("comment", "note");
		db.insert("bookmark", null, row);
	}

	static Set<String> columns(SQLiteDatabase db, String table) {
		Set<String> names = new HashSet<String>();
		// Column 1 of each table_info row is the column name. The table name is concatenated into
		// the SQL, so only the fixed names used here are passed.
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	@Test
	public void upgradeFromSevenAddsTheRuleColumnsAndKeepsTheRows() {
		SQLiteDatabase db = old(7);
		// createVersionSeven lays down the version-seven schema, so this test need not spell it
		// out as the version five and six test does.
		new DatabaseHelper(app).createVersionSeven(db);
		bookmark(db);
		ContentValues rule = new ContentValues();
		rule.put("hash_id", -1);
		rule.put("keyphrase", "Dr");
		rule.put("replacephrase", "doctor");
		db.insert("replace", null, rule);
		db.close();
		// A new helper on the same file finds version 7 and upgrades the file on this first open.
		SQLiteDatabase upgraded = new DatabaseHelper(app).getWritableDatabase();
		assertTrue(columns(upgraded, "replace").containsAll(Arrays.asList("advanced", "case_sensitive")));
		assertEquals(1, DatabaseUtils.queryNumEntries(upgraded, "bookmark"));
		upgraded.close();
		// The old rule, with no flags stored, is read as a simple rule.
		List<KeyPair> rules = Sdbi.getReplacementRules(app, -1, false);
		assertEquals("doctor", rules.get(0).getReplace());
		assertFalse(rules.get(0).isAdvanced());
	}

	@Test
	public void upgradeFromFiveOrSixMigratesStepByStepAndKeepsTheRows() {
		// Each pass builds a fresh file. The deleteDatabase call at the end of the loop makes
		// version 6 start from scratch rather than from the file already upgraded.
		for (int version : new int[] { 5, 6 }) {
			SQLiteDatabase db = old(version);
			db.execSQL("CREATE TABLE pdffile(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id INTEGER, cache_date INTEGER,"
					+ " page_count INTEGER, path TEXT, currpage INTEGER, currsentence INTEGER, language TEXT, codec TEXT)");
			db.execSQL("CREATE TABLE page(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id INTEGER, page_number INTEGER,"
					+ " conversion_status CHAR(1))");
			db.execSQL("CREATE TABLE sentence(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id INTEGER, page_number INTEGER,"
					+ " sentence_number INTEGER, sentence_text TEXT, conversion_status CHAR(1))");
			db.execSQL("CREATE TABLE bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id INTEGER, page_number INTEGER,"
					+ " sentence_number INTEGER, comment TEXT)");
			// Only version 6 has a replace table, so for version 5 the upgrade itself must create
			// it with the advanced and case_sensitive columns.
			if (version == 6) {
				db.execSQL("CREATE TABLE replace(_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id INTEGER,"
						+ " replacephrase TEXT, keyphrase TEXT)");
			}
			bookmark(db);
			db.close();
			SQLiteDatabase upgraded = new DatabaseHelper(app).getWritableDatabase();
			assertTrue(columns(upgraded, "pdffile").containsAll(Arrays.asList("gdrive_type", "title")));
			assertTrue(columns(upgraded, "bookmark").containsAll(Arrays.asList("file_path", "gdrive_type", "title")));
			assertTrue(columns(upgraded, "replace").containsAll(Arrays.asList("advanced", "case_sensitive")));
			// Each version step is migrated in turn; the user's bookmark is kept.
			assertEquals(1, DatabaseUtils.queryNumEntries(upgraded, "bookmark"));
			upgraded.close();
			app.deleteDatabase(NAME);
		}
	}
}
