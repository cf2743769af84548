/*
 * Static helpers that read and write the document cache through ContentResolver, using DocCache's
 * URIs and column names. Rows for one document are tied together by an int hash, and pages,
 * sentences and bookmarks are further selected by page and sentence numbers. The document row
 * holds the reading position, language and title; page and sentence rows hold a one-character
 * conversion status, and a missing row is reported as not started. Replacement rules are compiled
 * into Patterns wrapped in KeyPair. Single-row lookups return null, or 0 for counts, when nothing
 * matches.
 */
package com.pellanix.pdftospeechfree.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.pellanix.gdrive.GdriveFeatures;
import com.pellanix.pdftospeechfree.speech.KeyPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Sdbi {
	
	/**
	 * Inserts unconditionally; updateBookmark changes an existing bookmark matched on hash, page
	 * and sentence.
	 */
	public static void putBookmark(Context mContext, int hash, int pageNumber, int sentenceNumber, String comment,  String filePath, String title, String gdrive_type ){
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Bookmark.HASH_ID, hash);
		iv.put(DocCache.Bookmark.PAGE_NUMBER, pageNumber);
		iv.put(DocCache.Bookmark.SENTENCE_NUMBER, sentenceNumber);
		iv.put(DocCache.Bookmark.COMMENT_TEXT, comment);
		iv.put(DocCache.Bookmark.TITLE, title);
		iv.put(DocCache.Bookmark.GDRIVE_TYPE, gdrive_type);
		iv.put(DocCache.Bookmark.FILE_PATH, filePath);
		mContext.getContentResolver().insert(DocCache.Bookmark.CONTENT_URI, iv);
	}
	
	/**
	 * Upsert keyed on KEYPHRASE alone. If any row already has this key phrase, every such row is
	 * overwritten with the new hash, replacement and flags; otherwise a new row is inserted. The
	 * flags are stored as 1 or 0 because getReplacementRules reads them back with == 1.
	 */
	public static void putReplaceKey(Context mContext, int hash, String from, String to, boolean advanced, boolean case_sen){
			Cursor cursor = mContext.getContentResolver().query(DocCache.Replace.CONTENT_URI,
				new String[] { DocCache.Replace.HASH_ID, DocCache.Replace.KEYPHRASE, DocCache.Replace.REPLACEPHRASE }, DocCache.Replace.KEYPHRASE + "=?", new String[] { from },
				null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			ContentValues iv = new ContentValues();
			iv.put(DocCache.Replace.HASH_ID, hash);
			iv.put(DocCache.Replace.KEYPHRASE, from);
			iv.put(DocCache.Replace.REPLACEPHRASE, to);
			iv.put(DocCache.Replace.ADVANCED, advanced ? 1 : 0);
			iv.put(DocCache.Replace.CASE_SENSITIVE, case_sen ? 1 : 0);
			mContext.getContentResolver().update(DocCache.Replace.CONTENT_URI, iv, DocCache.Replace.KEYPHRASE + "=?", new String[] { from });
		}else{
			ContentValues cv = new ContentValues();
			cv.put(DocCache.Replace.HASH_ID, hash);
			cv.put(DocCache.Replace.KEYPHRASE, from);
			cv.put(DocCache.Replace.REPLACEPHRASE, to);
			cv.put(DocCache.Replace.ADVANCED, advanced ? 1 : 0);
			cv.put(DocCache.Replace.CASE_SENSITIVE, case_sen ? 1 : 0);
			mContext.getContentResolver().insert(DocCache.Replace.CONTENT_URI, cv);
		}
		cursor.close();
	}
	
	
	/**
	 * Matches only rows whose HASH_ID is -1 and whose key phrase equals from.
	 */
	public static void deleteReplaceKey(Context mContext, String from){
		mContext.getContentResolver().delete(DocCache.Replace.CONTENT_URI, DocCache.Replace.HASH_ID + "=? AND "+DocCache.Replace.KEYPHRASE + "=?", new String[] { Integer.toString(-1), from});
	}
	
	public static void deleteAllReplaceKey(Context mContext){
		// Removes every rule stored under hash -1; rules under other hashes remain.
		mContext.getContentResolver().delete(DocCache.Replace.CONTENT_URI, DocCache.Replace.HASH_ID + "=?", new String[] { Integer.toString(-1) });
	}
	
	/**
	 * Returns null, not an empty list, when the hash has no rules. Column indexes follow the
	 * projection: 1 key, 2 replacement, 3 advanced, 4 case-sensitive. With for_show the patterns
	 * give back the stored key; otherwise they are built for matching.
	 */
	public static List<KeyPair> getReplacementRules(Context mContext, int hash, boolean for_show){
		Cursor cursor = mContext.getContentResolver().query(DocCache.Replace.CONTENT_URI,
				new String[] { DocCache.Replace.HASH_ID, DocCache.Replace.KEYPHRASE, DocCache.Replace.REPLACEPHRASE, DocCache.Replace.ADVANCED, DocCache.Replace.CASE_SENSITIVE}, DocCache.Replace.HASH_ID + "=?", new String[] { hash + "" },
				null);
		List<KeyPair> map = null;
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			map = new ArrayList<KeyPair>();
			for(int i=0; i < cursor.getCount(); ++i){
				String key = cursor.getString(1);
				// Advanced rules treat the key as a regular expression; simple rules match it as
				// literal text.
				boolean advanced = cursor.getInt(3) == 1;
				try {
					KeyPair mPair;
					// For display a simple key is compiled as a literal, so regex metacharacters in
					// it cannot fail here, and pattern() gives the key back as stored.
					if(for_show){
						
						// UNICODE_CASE alone does not fold case, so a rule flagged case-sensitive
						// matches exactly; flag 0 selects CASE_INSENSITIVE instead.
						if(cursor.getInt(4) == 1){
							mPair = new KeyPair(Pattern.compile(key, Pattern.UNICODE_CASE | (advanced ? 0 : Pattern.LITERAL)), cursor.getString(2), cursor.getInt(3) == 1,
									cursor.getInt(4) == 1);
						}
						else{
							mPair = new KeyPair(Pattern.compile(key, Pattern.CASE_INSENSITIVE | (advanced ? 0 : Pattern.LITERAL)), cursor.getString(2), cursor.getInt(3) == 1, cursor.getInt(4) == 1);
						}
						map.add(mPair);
						
					}else{
						if(advanced){
							
							// The advanced key is compiled as written, so a malformed expression
							// throws PatternSyntaxException here.
							if(cursor.getInt(4) == 1){
								mPair = new KeyPair(Pattern.compile(key, Pattern.UNICODE_CASE), cursor.getString(2), cursor.getInt(3) == 1,
										cursor.getInt(4) == 1);
							}
							else{
								mPair = new KeyPair(Pattern.compile(key, Pattern.CASE_INSENSITIVE), cursor.getString(2), cursor.getInt(3) == 1, cursor.getInt(4) == 1);
							}
							map.add(mPair);
							
						}else{
							// Simple rules match the key literally as a whole word
							if(cursor.getInt(4) == 1){
								// \Q...\E quotes the key and \b requires word boundaries; key
								// "cat" matches in "a cat sat" but not inside "concat".
								mPair = new KeyPair(Pattern.compile("\\b\\Q" + key + "\\E\\b", Pattern.UNICODE_CASE), cursor.getString(2), cursor.getInt(3) == 1,
										cursor.getInt(4) == 1);
							}
							else{
								mPair = new KeyPair(Pattern.compile("\\b\\Q" + key + "\\E\\b", Pattern.CASE_INSENSITIVE), cursor.getString(2), cursor.getInt(3) == 1, cursor.getInt(4) == 1);
							}
							map.add(mPair);
						}
					}
				}catch(PatternSyntaxException e){
					// A rule that fails to compile is logged, passed to deleteReplaceKey and left
					// out of the result, and the loop continues with the next row.
					e.printStackTrace();
					Log.w("DB_Pattern", "The pattern had a syntax error and will be removed ");
					deleteReplaceKey(mContext, key);
				}
				// Runs after the catch too, so one bad rule does not stop the scan.
				cursor.moveToNext();
			}
		}
		cursor.close();	
		return map;
	}
	
	
	/**
	 * Rewrites all columns of the bookmark matched on hash, page and sentence; when no row
	 * matches, nothing is inserted.
	 */
	public static void updateBookmark(Context mContext, int hash, int pageNumber, int sentenceNumber, String comment,  String filePath, String title, String gdrive_type){
			System.currentTimeMillis();
			ContentValues iv = new ContentValues();
			iv.put(DocCache.Bookmark.HASH_ID, hash);
			iv.put(DocCache.Bookmark.PAGE_NUMBER, pageNumber);
			iv.put(DocCache.Bookmark.SENTENCE_NUMBER, sentenceNumber);
			iv.put(DocCache.Bookmark.COMMENT_TEXT, comment);
			iv.put(DocCache.Bookmark.FILE_PATH, filePath);
			iv.put(DocCache.Bookmark.GDRIVE_TYPE, gdrive_type);
			iv.put(DocCache.Bookmark.TITLE, title);
			mContext.getContentResolver().update(DocCache.Bookmark.CONTENT_URI, iv, DocCache.Bookmark.HASH_ID+"=? AND " + DocCache.Bookmark.PAGE_NUMBER + "=? AND " + DocCache.Bookmark.SENTENCE_NUMBER + "=?", new String[] { Integer.toString(hash), Integer.toString(pageNumber), Integer.toString(sentenceNumber)});
	}
	
	public
	
	static List<Bookmark> getBookmark(Context mContext, int hash){
		Cursor cursor = mContext.getContentResolver().query(DocCache.Bookmark.CONTENT_URI,
				new String[] { DocCache.Bookmark.HASH_ID, DocCache.Bookmark.PAGE_NUMBER, DocCache.Bookmark.SENTENCE_NUMBER, DocCache.Bookmark.COMMENT_TEXT, DocCache.Bookmark.FILE_PATH, DocCache.Bookmark.TITLE, DocCache.Bookmark.GDRIVE_TYPE}, DocCache.Bookmark.HASH_ID + "=?", new String[] { Integer.toString(hash)},
				null);
		List<Bookmark> list = null;
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			list = new ArrayList<Bookmark>();
			for(int i=0; i < cursor.getCount(); ++i){
				Bookmark m = new Bookmark();
				m.Hash = cursor.getInt(0);
				m.Page = cursor.getInt(1);
				m.Sentence = cursor.getInt(2);
				m.Comment = cursor.getString(3);
				m.FilePath = cursor.getString(4);
				m.Title = cursor.getString(5);
				m.GDriveType = cursor.getString(6);
				list.add(m);
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return list;
	}
	
	
	/**
	 * Returns the bookmark at this exact hash, page and sentence, taken from the first matching
	 * row, or null.
	 */
	public static Bookmark getBookmark(Context mContext, int hash, int page, int sentence){
		
		Cursor cursor = mContext.getContentResolver().query(DocCache.Bookmark.CONTENT_URI,
				new String[] { DocCache.Bookmark.HASH_ID, DocCache.Bookmark.PAGE_NUMBER, DocCache.Bookmark.SENTENCE_NUMBER, DocCache.Bookmark.COMMENT_TEXT, DocCache.Bookmark.FILE_PATH, DocCache.Bookmark.TITLE, DocCache.Bookmark.GDRIVE_TYPE}, DocCache.Bookmark.HASH_ID + "=? AND "+ DocCache.Bookmark.PAGE_NUMBER + "=? AND "+DocCache.Bookmark.SENTENCE_NUMBER+"=?", new String[] { Integer.toString(hash), Integer.toString(page), Integer.toString(sentence)},
				null);
		Bookmark m = null;
		if(cursor.getCount() >0 ){
			cursor.moveToFirst();
			m = new Bookmark();
			m.Hash = cursor.getInt(0);
			m.Page = cursor.getInt(1);
			m.Sentence = cursor.getInt(2);
			m.Comment = cursor.getString(3);
			m.FilePath = cursor.getString(4);
			m.Title = cursor.getString(5);
			m.GDriveType = cursor.getString(6);
			
		}
		
		cursor.close();
		
		return m;
	}
	
	
	/**
	 * Inserts a new document row with the position set to page 1, sentence 1 and the cache date
	 * set to now.
	 */
	public static void putPdfFile(Context mContext, String path, int numPages, int hashId, Locale lang, String codec, String title, String gdrive_type) {
		long cacheDate = System.currentTimeMillis();
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Document.HASH_ID, hashId);
		iv.put(DocCache.Document.CACHE_DATE, cacheDate);
		iv.put(DocCache.Document.PDF_PATH, path);
		iv.put(DocCache.Document.PAGE_COUNT, numPages);
		iv.put(DocCache.Document.CURRENT_PAGE, 1);
		iv.put(DocCache.Document.CURRENT_SENTENCE, 1);
		iv.put(DocCache.Document.GDRIVE_TYPE, gdrive_type);
		iv.put(DocCache.Document.TITLE, title);
		// A null language falls back to the device default locale; Locale("en","US") is stored as
		// "eng,USA".
		if(lang == null){
			Locale loc = Locale.getDefault();
			iv.put(DocCache.Document.LANGUAGE, loc.getISO3Language()+ "," +loc.getISO3Country());
		}
		else{
			iv.put(DocCache.Document.LANGUAGE, lang.getISO3Language()+ "," +lang.getISO3Country());
		}
		
		iv.put(DocCache.Document.CODEC, codec);
		mContext.getContentResolver().insert(DocCache.Document.CONTENT_URI, iv);

	}
	

	/**
	 * Rewrites every column except the path on all rows with this hash, refreshing the cache date;
	 * no row is inserted if none exists.
	 */
	public static void updatePdfFile(Context mContext, int hash, int numPages, int currPage, int currSentence, Locale lang, String codec, String title, String gdrive_type) {
		long cacheDate = System.currentTimeMillis();
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Document.HASH_ID, hash);
		iv.put(DocCache.Document.CACHE_DATE, cacheDate);
		iv.put(DocCache.Document.PAGE_COUNT, numPages);
		iv.put(DocCache.Document.CURRENT_PAGE, currPage);
		iv.put(DocCache.Document.CURRENT_SENTENCE, currSentence);
		iv.put(DocCache.Document.CODEC, codec);
		iv.put(DocCache.Document.TITLE, title);
		iv.put(DocCache.Document.GDRIVE_TYPE, gdrive_type);
		if(lang == null){
			Locale def_loc = Locale.getDefault();
			iv.put(DocCache.Document.LANGUAGE, def_loc.getISO3Language() + "," + def_loc.getISO3Country());
		}
		else {
			iv.put(DocCache.Document.LANGUAGE, lang.getISO3Language() + "," +lang.getISO3Country() );
		}
		
		mContext.getContentResolver().update(DocCache.Document.CONTENT_URI, iv, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) });
	}


	/**
	 * True when at least one document row has this hash.
	 */
	public static boolean existsPdfFile(Context mContext, int hash) {
		Cursor cursor = mContext.getContentResolver().query(DocCache.Document.CONTENT_URI,
				new String[] { DocCache.Document.HASH_ID }, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) },
				null);
		int numRows = cursor.getCount();
		cursor.close();
		return numRows > 0;
		
	}
	
	/**
	 * Returns null when no document row has this hash.
	 */
	public static String getPdfFilePath(Context mContext, int hash) {
		Cursor cursor = mContext.getContentResolver().query(DocCache.Document.CONTENT_URI,
				new String[] { DocCache.Document.HASH_ID, DocCache.Document.PDF_PATH }, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) },
				null);
		String path = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			path = cursor.getString(1);
		}
		cursor.close();
		return path;
	}
	
	/**
	 * Returns null when no document row has this hash.
	 */
	public static PageSentence getCurrentPosition(Context mContext, int hash) {
		Cursor cursor = mContext.getContentResolver().query(DocCache.Document.CONTENT_URI,
				new String[] { DocCache.Document.CURRENT_PAGE, DocCache.Document.CURRENT_SENTENCE, DocCache.Document.LANGUAGE, DocCache.Document.CODEC, DocCache.Document.GDRIVE_TYPE, DocCache.Document.TITLE }, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) },
				null);
		PageSentence p = null;
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			p = new PageSentence();
			p.Page = cursor.getInt(0);
			p.Sentence = cursor.getInt(1);
			// Restores the LANGUAGE value written by putPdfFile and updatePdfFile. ",USA" splits
			// to ["", "USA"], and the empty language selects the default locale; any value that
			// does not split into two parts also falls back to the default.
			String[] parts = cursor.getString(2).split(",");
			if(parts.length == 2){
				if(parts[0].equals("")){
					p.Language = Locale.getDefault();
				}else{
					// Converts the stored three-letter codes back into a Locale.
					p.Language = iso3Locale(parts[0], parts[1]);
				}
			}else{
				p.Language = Locale.getDefault();
			}
			p.Codec = cursor.getString(3);
			p.Gdrive = cursor.getString(4);
			p.Title = cursor.getString(5);
		}
		cursor.close();
		return p;
	}

	
	
	/**
	 * The locale saved as three-letter codes ("eng", "USA"), built from the two-letter codes they
	 * stand for, so that getISO3Country works on it again on every runtime. Codes that match no
	 * ISO code are kept as they are.
	 */
	public static Locale iso3Locale(String language, String country) {
		// Linear scan, first match wins: "eng" becomes "en" because new
		// Locale("en").getISO3Language() returns "eng".
		for (String l : Locale.getISOLanguages()) {
			if (new Locale(l).getISO3Language().equals(language)) {
				language = l;
				break;
			}
		}
		for (String c : Locale.getISOCountries()) {
			// An empty language lets the country code be converted on its own, e.g. "USA" becomes
			// "US".
			if (new Locale("", c).getISO3Country().equals(country)) {
				country = c;
				break;
			}
		}
		return new Locale(language, country);
	}

	/**
	 * Counts the cached sentence rows for one page, which is 0 when none are cached.
	 */
	public static int getSentenceCount(Context mContext, int hash, int page) {
		Cursor cursor = mContext.getContentResolver().query(DocCache.Sentence.CONTENT_URI,
				new String[] { DocCache.Sentence.HASH_ID}, DocCache.Sentence.HASH_ID+"=? AND "+ DocCache.Sentence.PAGE_NUMBER + "=?", new String[] { Integer.toString(hash), Integer.toString(page) },
				null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Progress scale of 100 units per page rather than a real sentence total; 12 pages give 1200.
	 */
	public static int getTotalGlobalSentenceCount(Context mContext, int hash){
		int page_count = getPageCount(mContext, hash);
		int total_sentence = page_count*100;
		return total_sentence;
	}	
	
	/**
	 * Position on the same 100-per-page scale. For page 3 at sentence 5 of 20 cached sentences:
	 * (3-1)*100 + (int)(5/20*100) = 200 + 25 = 225. Division by the count only happens when it is
	 * nonzero.
	 */
	public static int getCurrGlobalSentenceCount(Context mContext, int Hash, int page, int sentence) {
		
		int sentence_c = getSentenceCount(mContext, Hash, page);
		int c_sentences = 0;
		
		if (sentence_c != 0){
			c_sentences += (page-1)*100;
			c_sentences += (int)((double)sentence/(double)sentence_c * 100.0);
		}else{
			c_sentences += page*100; // No sentences cached for this page: count whole pages only.
		}
		return c_sentences;
	}
	
	/**
	 * Returns 0 when no document row has this hash.
	 */
	public static int getPageCount(Context mContext, int hash) {
		Cursor cursor = mContext.getContentResolver().query(DocCache.Document.CONTENT_URI,
				new String[] { DocCache.Document.PAGE_COUNT }, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) },
				null);
		int count = 0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	
	/**
	 * Returns null when no document row has this hash; otherwise copies the title and GDRIVE_TYPE
	 * columns.
	 */
	public static GdriveFeatures getGdriveFeatures(Context mContext, int hash){
		Cursor cursor = mContext.getContentResolver().query(DocCache.Document.CONTENT_URI,
				new String[] { DocCache.Document.TITLE, DocCache.Document.GDRIVE_TYPE }, DocCache.Document.HASH_ID + "=?", new String[] { Integer.toString(hash) },
				null);
		
		GdriveFeatures feature = null;
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			feature = new GdriveFeatures();
			feature.Title = cursor.getString(0);
			feature.GType = cursor.getString(1);
		}
		cursor.close();
		
		return feature;
	}	
	
	/**
	 * Clears the document, page and sentence tables for all documents; bookmarks and replacement
	 * rules are left in place.
	 */
	public static void deleteAll(Context mContext) {
		mContext.getContentResolver().delete(DocCache.Document.CONTENT_URI, null, null);
		mContext.getContentResolver().delete(DocCache.Page.CONTENT_URI, null, null);
		mContext.getContentResolver().delete(DocCache.Sentence.CONTENT_URI, null, null);
	}
	
	/**
	 * The status char is stored as a one-character string. A null URI from insert is turned into
	 * SQLException so the caller learns the write failed.
	 */
	public static void putSentence(Context mContext, int hash, int page, int sentence, String sentenceText, char conversionStatus) {
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Sentence.HASH_ID, hash);
		iv.put(DocCache.Sentence.PAGE_NUMBER, page);
		iv.put(DocCache.Sentence.SENTENCE_NUMBER, sentence);
		iv.put(DocCache.Sentence.SENTENCE_TEXT, sentenceText);
		iv.put(DocCache.Sentence.CONVERSION_STATUS, conversionStatus+"");
		Uri mUri = mContext.getContentResolver().insert(DocCache.Sentence.CONTENT_URI, iv);
		if (mUri == null) {
			throw new SQLException();
		}
			
	}
	
	public static void updateSentence(Context mContext, int hash, int page, int sentence, String sentenceText, char conversionStatus) {
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Sentence.HASH_ID, hash);
		iv.put(DocCache.Sentence.PAGE_NUMBER, page);
		iv.put(DocCache.Sentence.SENTENCE_NUMBER, sentence);
		iv.put(DocCache.Sentence.SENTENCE_TEXT, sentenceText);
		iv.put(DocCache.Sentence.CONVERSION_STATUS, conversionStatus+"");
		int result  = mContext.getContentResolver().update(DocCache.Sentence.CONTENT_URI, iv, DocCache.Sentence.HASH_ID + "=? AND " + DocCache.Sentence.PAGE_NUMBER + "=? AND " + DocCache.Sentence.SENTENCE_NUMBER + "=?", new String[] { Integer.toString(hash), Integer.toString(page), Integer.toString(sentence) });
		// When the update does not change exactly one row, typically because the sentence is not
		// cached yet, putSentence inserts it and may throw SQLException.
		if(result != 1){
			putSentence(mContext,hash, page, sentence, sentenceText, conversionStatus);
		}
	}
	
	/**
	 * Always returns a Sentence; for a missing row Text is null and Status is
	 * SENTENCE_NOT_STARTED.
	 */
	public static Sentence getSentence(Context mContext, int hash, int page, int sentence) {
		Cursor c = mContext.getContentResolver().query(DocCache.Sentence.CONTENT_URI, new String[]{DocCache.Sentence.SENTENCE_TEXT, DocCache.Sentence.CONVERSION_STATUS},DocCache.Sentence.HASH_ID + "=? AND " + DocCache.Sentence.PAGE_NUMBER + "=? AND " + DocCache.Sentence.SENTENCE_NUMBER + "=?", new String[] {Integer.toString(hash), Integer.toString(page), Integer.toString(sentence)}, null);
		String text = null;
		char status = CacheProvider.SENTENCE_NOT_STARTED;
		if(c.getCount() > 0){
			c.moveToFirst();
			text = c.getString(0);
			// Only the first character of the stored status string is used.
			status = c.getString(1).charAt(0);
		}
		c.close();
		Sentence s = new Sentence();
		s.Text = text;
		s.Status = status;
		return s;
	}
	
	public static void putPage(Context mContext, int hash, int page, char conversionStatus){
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Page.HASH_ID, hash);
		iv.put(DocCache.Page.PAGE_NUMBER, page);
		iv.put(DocCache.Page.CONVERSION_STATUS, conversionStatus+"");
		mContext.getContentResolver().insert(DocCache.Page.CONTENT_URI, iv);
	}
	
	/**
	 * Reading a page with no row creates one. The local 'N' marks "no row found", which leads to
	 * inserting PAGE_NOT_STARTED and returning that value.
	 */
	public static char getPageStatus(Context mContext, int hash, int page) {
		Cursor c = mContext.getContentResolver().query(DocCache.Page.CONTENT_URI, new String[]{DocCache.Page.CONVERSION_STATUS},DocCache.Page.HASH_ID + "=? AND " + DocCache.Page.PAGE_NUMBER + "=?", new String[] {Integer.toString(hash), Integer.toString(page)}, null);
		char s = 'N';
		if(c.getCount() > 0){
			c.moveToFirst();
			s = c.getString(0).charAt(0);
		}	
		c.close();
		if(s == 'N'){
				putPage(mContext, hash, page, CacheProvider.PAGE_NOT_STARTED);
				s = CacheProvider.PAGE_NOT_STARTED; 
		}
		
		return s;
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when the page row does not exist; unlike
	 * updateSentence, it does not insert.
	 */
	public static int updatePage(Context mContext, int hash, int page, char conversionStatus) {
		ContentValues iv = new ContentValues();
		iv.put(DocCache.Page.HASH_ID, hash);
		iv.put(DocCache.Page.PAGE_NUMBER, page);
		iv.put(DocCache.Page.CONVERSION_STATUS, Character.toString(conversionStatus));
		return mContext.getContentResolver().update(DocCache.Page.CONTENT_URI, iv, DocCache.Page.HASH_ID + "=? AND " + DocCache.Page.PAGE_NUMBER + "=?", new String[] {Integer.toString(hash),Integer.toString(page)});
	}
	
	
	/**
	 * Counts page rows across all documents, and returns 0 when the query returns a null cursor.
	 */
	public static int getTotalPageCount(Context mContext) {
		Cursor c = mContext.getContentResolver().query(DocCache.Page.CONTENT_URI, new String[]{DocCache.Page.HASH_ID}, null, null, null);
		int count = 0;
		if(c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}
	
	/**
	 * The last argument is the number of the single sentence to remove.
	 */
	public static void deleteSentence(Context mContext, int hash, int page, int sentences_read) {
		mContext.getContentResolver().delete(DocCache.Sentence.CONTENT_URI, DocCache.Sentence.HASH_ID + "=? AND " + DocCache.Sentence.PAGE_NUMBER + "=? AND " + DocCache.Sentence.SENTENCE_NUMBER + "=?", new String[]{Integer.toString(hash), Integer.toString(page), Integer.toString(sentences_read)});
	}

	
	public static void deleteBookmark(Context mContext, int hash, int page, int sentences_read) {
		mContext.getContentResolver().delete(DocCache.Bookmark.CONTENT_URI, DocCache.Bookmark.HASH_ID + "=? AND " + DocCache.Bookmark.PAGE_NUMBER + "=? AND " + DocCache.Bookmark.SENTENCE_NUMBER + "=?", new String[]{Integer.toString(hash), Integer.toString(page), Integer.toString(sentences_read)});
	}

	
	/**
	 * Removes the document row and its page and sentence rows; bookmarks and replacement rules for
	 * this hash are kept.
	 */
	public static void delete(Context mContext, int hash) {
		String[] selectionArgs = new String[] { Integer.toString(hash) };
		mContext.getContentResolver().delete(DocCache.Document.CONTENT_URI, DocCache.Document.HASH_ID + "=?", selectionArgs);
		mContext.getContentResolver().delete(DocCache.Page.CONTENT_URI, DocCache.Page.HASH_ID + "=?", selectionArgs);
		mContext.getContentResolver().delete(DocCache.Sentence.CONTENT_URI, DocCache.Sentence.HASH_ID + "=?", selectionArgs);
	}
}
