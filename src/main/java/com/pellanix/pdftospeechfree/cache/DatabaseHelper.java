/*
 * Creates and migrates the SQLite file behind the document cache. SQLiteOpenHelper calls onCreate
 * on a fresh file, which builds the version-8 schema of five tables, and calls onUpgrade when the
 * stored version is older than DATABASE_VERSION. onUpgrade moves 5 to 6 to 7 to 8 by calling
 * itself for each next step, and drops and recreates every table for any other pair.
 * createVersionSeven and prepareTestEnv are public helpers that build the older schema and drop
 * every table.
 */
package com.pellanix.pdftospeechfree.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
    private final static String TAG = "CacheDocumentDatabase";

    private final static String DATABASE_NAME = "pdf_to_speech_free_sentence_cache.db";
    /**
     * Raising this makes onUpgrade run with the stored version as oldVersion; e.g. stored 8 and
     * new 9 matches none of the 7, 6 or 5 branches and drops all data.
     */
    private final static int DATABASE_VERSION = 8;
    
    private final static String CREATE_PDF_FILE_TABLE = "CREATE TABLE pdffile(  " +
            "\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT  " +
            "\t\t, hash_id INTEGER" +
            "\t\t, cache_date INTEGER" +
            "\t\t, page_count INTEGER" +
            "\t\t, path TEXT " +
            "\t\t, currpage INTEGER  " +
            "\t\t, currsentence INTEGER " +
            "\t\t, language TEXT " +
            "\t\t, codec TEXT" +
            "        , gdrive_type TEXT" +
            "        , title TEXT " +
            ");" ; 
    
    /**
     * REFERENCES pdffile with no column names points hash_id at pdffile's primary key _id, and ON
     * DELETE CASCADE only acts on connections with foreign keys enabled, which SQLite leaves off
     * by default and this class does not turn on.
     */
    private final static String CREATE_PAGE_TABLE = "CREATE TABLE page( " +
    		"\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT " +
    		"\t\t, hash_id INTEGER" +
    		"\t\t, page_number INTEGER" +
    		"\t\t, conversion_status CHAR(1) " +
    		"\t\t, FOREIGN KEY (hash_id) REFERENCES pdffile" +
    				"\t\t\t\t\t\tON DELETE CASCADE" +
    		");" ;
    
    /**
     * page_number likewise references page's primary key _id, not page.page_number.
     */
    private final static String CREATE_SENTENCE_TABLE = "CREATE TABLE sentence( " +
    		"\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT " +
    		"\t\t, hash_id INTEGER" +
    		"\t\t, page_number INTEGER" +
    		"\t\t, sentence_number INTEGER" +
    		"\t\t, sentence_text TEXT" +
    		"        , conversion_status CHAR(1)" +
    		"\t\t, FOREIGN KEY (hash_id) REFERENCES pdffile" +
    		"\t\t\t\t\t\tON DELETE CASCADE" +
    		"\t\t, FOREIGN KEY (page_number) REFERENCES page" +
    		"\t\t\t\t\t\tON DELETE CASCADE" +
    		");";
    
    private final static String CREATE_BOOKMARK_TABLE = "CREATE TABLE bookmark(  " +
            "\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT  " +
            "\t\t, hash_id INTEGER" +
            "\t\t, page_number INTEGER" + 
            "  \t\t, sentence_number INTEGER " +
            "\t\t, comment TEXT" +
            "        , file_path TEXT" +
            "        , gdrive_type TEXT" +
            "        , title TEXT " +
            ");";

    /**
     * Version-7 replace table without the advanced and case_sensitive columns, matching the table
     * the 5-to-6 upgrade step creates.
     */
    private final static String CREATE_REPLACE_TABLE_V7 = "CREATE TABLE replace( " +
    		"\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT " +
    		"\t\t, hash_id INTEGER" +
    		"\t\t, replacephrase TEXT " +
    		"\t\t, keyphrase TEXT " +
    		"\t\t, FOREIGN KEY (hash_id) REFERENCES pdffile" +
    		"\t\t\t\t\t\tON DELETE CASCADE" +
    		");";
    
    /**
     * Same as the version-7 table plus advanced and case_sensitive, so a fresh file has the same
     * columns as one upgraded 7 to 8.
     */
    private final static String CREATE_FIND_REPLACE_TABLE_V8 = "CREATE TABLE replace( " +
    		"\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT " +
    		"\t\t, hash_id INTEGER" +
    		"\t\t, replacephrase TEXT " +
    		"\t\t, keyphrase TEXT" +
    		"        , advanced INTEGER" +
            "        , case_sensitive INTEGER " +
    		"\t\t, FOREIGN KEY (hash_id) REFERENCES pdffile" +
    		"\t\t\t\t\t\tON DELETE CASCADE" +
    		");";
    
    /**
     * Passes a null CursorFactory so the platform's default cursors are used.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs only when the file has no schema yet, so new installs get version 8 directly
    	// without any upgrade step.
    	createVersionEight(db);
    }
    
    public void createVersionEight(SQLiteDatabase db) {
    	db.execSQL( CREATE_PDF_FILE_TABLE );
    	db.execSQL( CREATE_PAGE_TABLE );
    	db.execSQL( CREATE_SENTENCE_TABLE );
    	db.execSQL( CREATE_BOOKMARK_TABLE );
    	db.execSQL( CREATE_FIND_REPLACE_TABLE_V8 );
    }
    
    public void createVersionSeven(SQLiteDatabase db) {
        db.execSQL( CREATE_PDF_FILE_TABLE );
        db.execSQL( CREATE_PAGE_TABLE );
        db.execSQL( CREATE_SENTENCE_TABLE );
        db.execSQL( CREATE_BOOKMARK_TABLE );
        db.execSQL( CREATE_REPLACE_TABLE_V7 );
    }
   
    /**
     * Drops all five tables without recreating them; a create method must be called afterwards
     * before the provider can use the database.
     */
    public void prepareTestEnv(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS pdffile");
        db.execSQL("DROP TABLE IF EXISTS page");
        db.execSQL("DROP TABLE IF EXISTS sentence");
        db.execSQL("DROP TABLE IF EXISTS bookmark");
        db.execSQL("DROP TABLE IF EXISTS replace");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    	// Each step is migrated in place, 7→8, 6→7 and 5→6, and then goes on to the next, so 5→8
    	// runs all three. Any other pair takes the last branch and loses all cached text and bookmarks.
    	if (oldVersion == 7 && newVersion == 8) {
    		// Added columns read as NULL in rows that already exist.
    		db.execSQL("ALTER TABLE replace ADD COLUMN advanced INTEGER");
    		db.execSQL("ALTER TABLE replace ADD COLUMN case_sensitive INTEGER");
    	} else
    	if (oldVersion == 6 && newVersion >= 7) {
    		// ADD COLUMN without a type gives these columns no declared type, unlike the TEXT
    		// columns that CREATE_PDF_FILE_TABLE and CREATE_BOOKMARK_TABLE declare.
    		db.execSQL("ALTER TABLE pdffile ADD COLUMN gdrive_type");
    		db.execSQL("ALTER TABLE pdffile ADD COLUMN title");
    		db.execSQL("ALTER TABLE bookmark ADD COLUMN file_path");
    		db.execSQL("ALTER TABLE bookmark ADD COLUMN gdrive_type");
    		db.execSQL("ALTER TABLE bookmark ADD COLUMN title");
    		if (newVersion > 7) {
    			onUpgrade(db, 7, newVersion);
    		}
    	} else if (oldVersion == 5 && newVersion >= 6) {
    		db.execSQL("CREATE TABLE replace( " +
    	    		"\t\t_id INTEGER PRIMARY KEY AUTOINCREMENT " +
    	    		"\t\t, hash_id INTEGER" +
    	    		"\t\t, replacephrase TEXT " +
    	    		"\t\t, keyphrase TEXT " +
    	    		"\t\t, FOREIGN KEY (hash_id) REFERENCES pdffile" +
    	    		"\t\t\t\t\t\tON DELETE CASCADE" +
    	    		");");
    		if (newVersion > 6) {
    			onUpgrade(db, 6, newVersion);
    		}
    	} else {
    	
	        // Fallback for every pair not handled above, including stored versions below 5 or a
	        // DATABASE_VERSION above 8.
	        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        db.execSQL("DROP TABLE IF EXISTS pdffile");
	        db.execSQL("DROP TABLE IF EXISTS page");
	        db.execSQL("DROP TABLE IF EXISTS sentence");
	        db.execSQL("DROP TABLE IF EXISTS bookmark");
	        db.execSQL("DROP TABLE IF EXISTS replace");
	        // Rebuilds the full version-8 schema on the now-empty file.
	        onCreate(db);
    	}
    }
}
