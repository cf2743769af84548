/*
 * Exposes five SQLite tables through a ContentProvider: a UriMatcher maps each table-name path
 * under DocCache.AUTHORITY to a code, and every operation switches on that code to pick its table
 * and, for queries, its projection map. onCreate builds the DatabaseHelper, and every other method
 * gets its database handle from it. Insert, update and delete notify the ContentResolver, and
 * query registers each cursor on its URI, so open cursors learn of later changes. An unmatched URI
 * raises IllegalArgumentException, and an insert that yields no positive row id raises
 * SQLException.
 */
package com.pellanix.pdftospeechfree.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * Provides access to a database of document text "cache".  Each document
 * is cached and properties are stored such as the original hash code
 * the file cache date, total pages, and codec
 */
public class CacheProvider extends ContentProvider {
    
    /**
     * Single-character markers sized for the CHAR(1) conversion_status columns of the page and
     * sentence tables; both "complete" values are 'C', so one comparison serves either table.
     */
    public static final char PAGE_NOT_STARTED = 'F';
    public static final char PAGE_COMPLETE = 'C';
    public static final char SENTENCE_NOT_STARTED = 'I';
    public static final char SENTENCE_COMPLETE = 'C';

    /**
     * Match codes returned by sUriMatcher; they only need to be distinct from each other and from
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int PDFFILE = 1;
    private static final int PAGE = 3;
    private static final int SENTENCE = 5;
    private static final int BOOKMARK = 6;
    private static final int REPLACE = 7;
    
    /**
     * Each map lists the column names a query on its table may request. SQLiteQueryBuilder rejects
     * any projection column that is not a key, and a null projection selects all of the map's
     * values.
     */
    private static HashMap<String, String> sPdffileProjectionMap;
    private static HashMap<String, String> sPageProjectionMap;
    private static HashMap<String, String> sSentenceProjectionMap;
    private static HashMap<String, String> sBookmarkProjectionMap;
    private static HashMap<String, String> sReplaceProjectionMap;
    
    /**
     * Built once in the static initializer, before any instance exists, so every method can match
     * URIs without setup.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Set in onCreate; every operation opens its database through it, so it must not be used
     * before the system calls onCreate.
     */
    private DatabaseHelper mDbHelper;
    
    /**
     * Deletes the rows that match where and whereArgs from the table chosen by the URI, and
     * returns SQLiteDatabase.delete's count; a null where removes every row of that table.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case PDFFILE:
            count = db.delete(DocCache.PDF_FILE_TABLE, where, whereArgs);
            break;
        case PAGE:
            count = db.delete(DocCache.PAGE_TABLE, where, whereArgs);
            break;
        case SENTENCE:
            count = db.delete(DocCache.SENTENCE_TABLE, where, whereArgs);
            break;
        case BOOKMARK:
            count = db.delete(DocCache.BOOKMARK_TABLE, where, whereArgs);
            break;
        case REPLACE:
        	count = db.delete(DocCache.REPLACE_TABLE, where, whereArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when count is 0, so observers of this URI are told after every delete
        // call.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns the MIME type constant from the DocCache class that matches the URI's table, so
     * ContentResolver.getType can tell the five tables apart.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case PDFFILE:
            return DocCache.Document.CONTENT_TYPE;

        case PAGE:
            return DocCache.Page.CONTENT_TYPE;
        case SENTENCE:
            return DocCache.Sentence.CONTENT_TYPE;

        case BOOKMARK:
            return DocCache.Bookmark.CONTENT_TYPE;
            
        case REPLACE:
        	return DocCache.Replace.CONTENT_TYPE;

        default:
            throw new IllegalArgumentException("Unknow URI " + uri);
        }
    }
    
    /**
     * Inserts one row and returns a URI built from the table's DocCache CONTENT_URI plus the new
     * row id, e.g. row 12 in the page table gives Page.CONTENT_URI with /12 appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != PDFFILE &&
        	sUriMatcher.match(uri) != PAGE &&
        	sUriMatcher.match(uri) != SENTENCE &&
        	sUriMatcher.match(uri) != BOOKMARK &&
        	sUriMatcher.match(uri) != REPLACE)
        {
            // Rejects unmatched URIs before the database is opened; without this check an unknown
            // URI would fall through the switch below and surface as SQLException instead of
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // Inserts a copy of the caller's values, and a null argument becomes an empty set rather
        // than a NullPointerException.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        }
        else
        {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId;
        Uri noteUri;
        switch (sUriMatcher.match(uri))
        {
	        case PDFFILE:
	        {
	            rowId = db.insert(DocCache.PDF_FILE_TABLE, null, values);
	            // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
	            // success; other outcomes break out of the switch.
	            if (rowId > 0)
	            {
	                noteUri = ContentUris.withAppendedId(DocCache.Document.CONTENT_URI, rowId);
	                
	                // Notifies on the new row's URI rather than the table URI that was passed in.
	                getContext().getContentResolver().notifyChange(noteUri, null);
	                return noteUri;
	            }
	            break;
	        }
	        case PAGE:
	        {
	            rowId = db.insert(DocCache.PAGE_TABLE, null, values);
	            if (rowId > 0)
	            {
	                noteUri = ContentUris.withAppendedId(DocCache.Page.CONTENT_URI, rowId);
	                getContext().getContentResolver().notifyChange(noteUri, null);
	                return noteUri;
	            }
	            break;
	        }
	        case SENTENCE:
	        {
	            rowId = db.insert(DocCache.SENTENCE_TABLE, null, values);
	            if (rowId > 0)
	            {
	                noteUri = ContentUris.withAppendedId(DocCache.Sentence.CONTENT_URI, rowId);
	                getContext().getContentResolver().notifyChange(noteUri, null);
	                return noteUri;
	            }
	            break;
	        }
	        case BOOKMARK:
	        {
	            rowId = db.insert(DocCache.BOOKMARK_TABLE, null, values);
	            if (rowId > 0)
	            {
	                noteUri = ContentUris.withAppendedId(DocCache.Bookmark.CONTENT_URI, rowId);
	                getContext().getContentResolver().notifyChange(noteUri, null);
	                return noteUri;
	            }
	            break;
	        }
	        case REPLACE:
	        {
	        	rowId = db.insert(DocCache.REPLACE_TABLE, null, values);
	        	if (rowId > 0)
	        	{
	        		noteUri = ContentUris.withAppendedId(DocCache.Replace.CONTENT_URI, rowId);
	        		getContext().getContentResolver().notifyChange(noteUri, null);
	        		return noteUri;
	        	}
	        	break;
	        }
        }
        
        // Reached only when the matched table's insert produced no positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only constructs the helper; SQLiteOpenHelper opens or creates the file on the first
     * getWritableDatabase or getReadableDatabase call, and returning true reports the provider as
     * loaded.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Runs selection, selectionArgs and sortOrder against the table chosen by the URI, with no
     * GROUP BY or HAVING, limited to the columns its projection map allows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri))
        {
        case PDFFILE:
            qb.setTables(DocCache.PDF_FILE_TABLE);
            qb.setProjectionMap(sPdffileProjectionMap);
            break;
        case PAGE:
            qb.setTables(DocCache.PAGE_TABLE);
            qb.setProjectionMap(sPageProjectionMap);
            break;
        case SENTENCE:
            qb.setTables(DocCache.SENTENCE_TABLE);
            qb.setProjectionMap(sSentenceProjectionMap);
            break;
        case BOOKMARK:
            qb.setTables(DocCache.BOOKMARK_TABLE);
            qb.setProjectionMap(sBookmarkProjectionMap);
            break;
        case REPLACE:
        	qb.setTables(DocCache.REPLACE_TABLE);
        	qb.setProjectionMap(sReplaceProjectionMap);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Get the database and run the query
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // With a null projection the builder selects every value in the projection map, not every
        // column of the table.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates the rows matching where in the table chosen by the URI and returns the count of
     * changed rows; like delete it notifies even when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case PDFFILE:
            count = db.update(DocCache.PDF_FILE_TABLE, values, where, whereArgs);
            break;
        case PAGE:
            count = db.update(DocCache.PAGE_TABLE, values, where, whereArgs);
            break;
        case SENTENCE:
            count = db.update(DocCache.SENTENCE_TABLE, values, where, whereArgs);
            break;
        case BOOKMARK:
            count = db.update(DocCache.BOOKMARK_TABLE, values, where, whereArgs);
            break;
        case REPLACE:
        	count = db.update(DocCache.REPLACE_TABLE, values, where, whereArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    /**
     * Android instantiates providers through this no-argument constructor; all setup waits for
     * onCreate, when a Context is available.
     */
    public CacheProvider() {
    	
    }

    static {
        // Registers each table name as an exact path under the authority, so only bare table URIs
        // match; a URI with a row id appended, such as one returned by insert, matches nothing
        // here and is rejected by every method.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(DocCache.AUTHORITY, DocCache.PDF_FILE_TABLE, PDFFILE);
        sUriMatcher.addURI(DocCache.AUTHORITY, DocCache.PAGE_TABLE, PAGE);
        sUriMatcher.addURI(DocCache.AUTHORITY, DocCache.SENTENCE_TABLE, SENTENCE);
        sUriMatcher.addURI(DocCache.AUTHORITY, DocCache.BOOKMARK_TABLE, BOOKMARK);
        sUriMatcher.addURI(DocCache.AUTHORITY, DocCache.REPLACE_TABLE, REPLACE);

        // Identity maps: each allowed column name maps to itself, so queries return columns under
        // their stored names.
        sPdffileProjectionMap = new HashMap<String, String>();
        sPdffileProjectionMap.put("_id", "_id");
        sPdffileProjectionMap.put("hash_id", "hash_id");
        sPdffileProjectionMap.put("path", "path");
        sPdffileProjectionMap.put("cache_date", "cache_date");
        sPdffileProjectionMap.put("page_count", "page_count");
        sPdffileProjectionMap.put("currpage", "currpage");
        sPdffileProjectionMap.put("currsentence", "currsentence");
        sPdffileProjectionMap.put("language", "language");
        sPdffileProjectionMap.put("codec", "codec");
        sPdffileProjectionMap.put("gdrive_type", "gdrive_type");
        sPdffileProjectionMap.put("title", "title");

        sPageProjectionMap = new HashMap<String, String>();
        sPageProjectionMap.put("_id", "_id");
        sPageProjectionMap.put("hash_id", "hash_id");
        sPageProjectionMap.put("page_number", "page_number");
        sPageProjectionMap.put("sentence_count", "sentence_count");
        sPageProjectionMap.put("conversion_status", "conversion_status");
        
        // This map, and the bookmark and replace maps below, have no _id key, so _id cannot be
        // requested from those tables.
        sSentenceProjectionMap = new HashMap<String, String>();
        sSentenceProjectionMap.put("hash_id", "hash_id");
        sSentenceProjectionMap.put("page_number", "page_number");
        sSentenceProjectionMap.put("sentence_number", "sentence_number");
        sSentenceProjectionMap.put("sentence_text", "sentence_text");
        sSentenceProjectionMap.put("conversion_status", "conversion_status");
        
        sBookmarkProjectionMap = new HashMap<String, String>();
        sBookmarkProjectionMap.put("hash_id", "hash_id");
        sBookmarkProjectionMap.put("page_number", "page_number");
        sBookmarkProjectionMap.put("sentence_number", "sentence_number");
        sBookmarkProjectionMap.put("comment", "comment");
        sBookmarkProjectionMap.put("gdrive_type", "gdrive_type");
        sBookmarkProjectionMap.put("title", "title");
        sBookmarkProjectionMap.put("file_path", "file_path");
        
        sReplaceProjectionMap = new HashMap<String, String>();
        sReplaceProjectionMap.put("hash_id", "hash_id");
        sReplaceProjectionMap.put("keyphrase", "keyphrase");
        sReplaceProjectionMap.put("replacephrase", "replacephrase");
        sReplaceProjectionMap.put("advanced", "advanced");
        sReplaceProjectionMap.put("case_sensitive", "case_sensitive");
    }
}
