package com.pellanix.pdftospeechfree.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DocCache {
	
	/**
	 * ContentResolver routes every CONTENT_URI below to the provider registered under this
	 * authority.
	 */
	public static final String AUTHORITY = "com.pellanix.pdftospeechfree.cache.DocCache";
	public static final String PDF_FILE_TABLE = "pdffile";
	public static final String PAGE_TABLE = "page";
	public static final String SENTENCE_TABLE = "sentence";
	public static final String REPLACE_TABLE = "replace";
	public static final String BOOKMARK_TABLE = "bookmark";
	

	/**
	 * Holds constants only, so it cannot be instantiated.
	 */
	private DocCache() {
	};
	
	/**
	 * A bookmark is identified by HASH_ID, PAGE_NUMBER and SENTENCE_NUMBER together; Sdbi updates,
	 * reads and deletes single bookmarks by that triple.
	 */
	public static final class Bookmark implements BaseColumns{
		
		public static final String HASH_ID = "hash_id";
		public static final String PAGE_NUMBER = "page_number";
		public static final String SENTENCE_NUMBER = "sentence_number";
		public static final String COMMENT_TEXT = "comment";
		public static final String FILE_PATH = "file_path";
		public static final String GDRIVE_TYPE = "gdrive_type";
		public static final String TITLE = "title";
		
		/**
		 * The dir type names a set of rows and the item type names a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.pellanix.cursor.dir/vnd.pellanix.bookmark";
		public static final String CONTENT_ITEM_TYPE = "vnd.pellanix.cursor.item/vnd.pellanix.bookmark";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BOOKMARK_TABLE);
		
	}
	
	/**
	 * Text replacement rules; Sdbi stores ADVANCED and CASE_SENSITIVE as the integers 1 or 0.
	 */
	public static final class Replace implements BaseColumns {

		public static final String HASH_ID = "hash_id";
		public static final String KEYPHRASE = "keyphrase";
		public static final String REPLACEPHRASE = "replacephrase";
		public static final String ADVANCED = "advanced";
		public static final String CASE_SENSITIVE = "case_sensitive";
		

		public static final String CONTENT_TYPE = "vnd.pellanix.cursor.dir/vnd.pellanix.replace";
		public static final String CONTENT_ITEM_TYPE = "vnd.pellanix.cursor.item/vnd.pellanix.replace";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + REPLACE_TABLE);
	}
	
	
	/**
	 * One row per sentence, keyed by HASH_ID, PAGE_NUMBER and SENTENCE_NUMBER; CONVERSION_STATUS
	 * holds a one-character string.
	 */
	public static final class Sentence implements BaseColumns {
		
		public static final String HASH_ID = "hash_id";	
		public static final String PAGE_NUMBER = "page_number";
		public static final String SENTENCE_NUMBER = "sentence_number";
		public static final String SENTENCE_TEXT = "sentence_text";
		public static final String CONVERSION_STATUS = "conversion_status";

		public static final String CONTENT_TYPE = "vnd.pellanix.cursor.dir/vnd.pellanix.sentence";
		public static final String CONTENT_ITEM_TYPE = "vnd.pellanix.cursor.item/vnd.pellanix.sentence";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SENTENCE_TABLE);
	}

	/**
	 * Sdbi counts sentence rows for a page instead of reading SENTENCE_COUNT.
	 */
	public static final class Page implements BaseColumns {

		public static final String HASH_ID = "hash_id";
		public static final String PAGE_NUMBER = "page_number";
		public static final String SENTENCE_COUNT = "sentence_count";
		public static final String CONVERSION_STATUS = "conversion_status";

		public static final String CONTENT_TYPE = "vnd.pellanix.cursor.dir/vnd.pellanix.page";
		public static final String CONTENT_ITEM_TYPE = "vnd.pellanix.cursor.item/vnd.pellanix.page";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PAGE_TABLE);
	}

	/**
	 * One row per cached document, keyed by HASH_ID.
	 */
	public static final class Document implements BaseColumns {

		public static final String HASH_ID = "hash_id";
		public static final String PDF_PATH = "path";
		/**
		 * Epoch milliseconds from System.currentTimeMillis, refreshed by Sdbi on both insert and
		 * update.
		 */
		public static final String CACHE_DATE = "cache_date";
		public static final String PAGE_COUNT = "page_count";
		/**
		 * Reading position; a newly inserted document starts at page 1, sentence 1.
		 */
		public static final String CURRENT_PAGE = "currpage";
		public static final String CURRENT_SENTENCE = "currsentence";
		/**
		 * Stored as the three-letter language and country codes joined by a comma, e.g. "eng,USA".
		 */
		public static final String LANGUAGE = "language";
		public static final String CODEC = "codec";
		public static final String TITLE = "title";
		public static final String GDRIVE_TYPE = "gdrive_type";
		

		public static final String CONTENT_TYPE = "vnd.pellanix.cursor.dir/vnd.pellanix.pdffile";
		public static final String CONTENT_ITEM_TYPE = "vnd.pellanix.cursor.item/vnd.pellanix.pdffile";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PDF_FILE_TABLE);
	}
}
