package com.pellanix.pdftospeechfree;

import android.os.Environment;

import java.util.HashMap;

/**
 * 
 * Class responsible for defining application constants.
 */

public class Const {

	/**
	 * Size in bytes of one block: 1024.
	 */
	public static final int Block = 1024;//1k block size

	public static final float DEFAULT_SPEED = 1.0f;// Default speech speed

	public static final float DEFAULT_PITCH = 1.0f;// Default speech pitch

	/**
	 * Built once, when the class loads. The trailing slash lets a file name be appended directly.
	 */
	public static final String PDFTOSPEECH_DOWNLOADS=Environment.getExternalStorageDirectory()+"/download/";

	/**
	 * Sets the length of the three recent-file key arrays in Pref.Activity. Changing it changes
	 * which preference keys exist.
	 */
	public static final int RECENT_FILES_NUM = 10;

	public static final String PlaceHolderCode = "QwxsESo";

	/**
	 * Google account and Docs features. This build has no Google service, so they stay off.
	 */
	public static final boolean GOOGLE_ANDROID = false;

	/**
	 * Starting value handed out by getCodeId(); it only counts upward from here.
	 */
	private static Integer CodeId = 19432;

	/*gtype defined how a particular file should be handled (opened)*/
	public static final class Gtype{
		public static String PDF="pdf";
		public static String LOCAL="local";
	}

	public static final class Mime{
		public static String PDF="application/pdf";
		public static String TXT="text/*";
		public static String EPUB="application/epub+zip";
		public static String DOC="application/msword";
		public static final String GDOC="application/gdoc";//google doc
	}

	public static final class DebuCodes{
		public static final String DEBUG_GDRIVE="PDF2S-GDRIVE";
	}

	/**
	 * Only PDF has an entry here. Looking up Gtype.LOCAL returns null.
	 */
	public static final HashMap<String,String> GtypeMimeMap = new HashMap<String,String>(){{put(Gtype.PDF,Mime.PDF);}};


	//Extracting header and footer requires parsing several pages.
	/*these constants define how many pages will be used when extracting header and footer*/
	public static final class HeaderFooterCleaning{
		public static final int MAX_HEADER_CHECK=8;
		public static final int MAX_FOOTER_CHECK=10;
		public static final int MAX_PAGE_CHECK = 6;
		public static final int MIN_PAGE_CHECK = 2;

		/**
		 * A header is replaced with spaces rather than removed. This keeps the text on either side
		 * of it from running together.
		 */
		public static final String REPLACE_HEADER_WITH="  ";
		public static final String REPLACE_FOOTER_WITH="  ";
		
	}

	/*
	 * Intent action names have to be unique on any given device.
	 * */
	public static final class IntentAction{

		public static final String OPEN_FILE_MIME_TYPE="com.pellanix.pdftospeech/com.pellanix.pdftospeech.open_file";//intent uri for handling open file intents.

		public static final String VIEW_FILE_MIME_TYPE="com.pellanix.pdftospeechfree.pdftospeech/com.pellanix.pdftospeech";//intent uri for handling view file intents.
	}


	/*
	 * Intent filter names have to be unique on any given device.
	 * */
	public static final class IntentFilter{
		public static final String DATA_REFRESH  = "com.pellanix.pdftospeech.DATA_REFRESH";//refresh file viewer data intent
		public static final String URL_DATA_REFRESH  = "com.pellanix.pdftospeech.URL_DATA_REFRESH";//refresh url data intent
		public static final String SHOW_NETWORK_ERROR_DIALOG  = "com.pellanix.pdftospeech.SHOW_NETWORK_ERROR_DIALOG";//show the network error dialog
		public static final String SHOW_CODE_SELECTOR = "com.pellanix.pdftospeech.SHOW_CODE_SELECTOR";//show the code select activity
		public static final String SHOW_LANG_DIAG = "com.pellanix.pdftospeech.SHOW_LANG_DIAG";//show the language select activity
		public static final String SHOW_SPEED_PITCH = "com.pellanix.pdftospeech.SHOW_SPEED_PITCH";//show the speech speed and pitch settings
		public static final String SHOW_WEBTOSPEECH_INTENT = "com.pellanix.pdftospeech.SHOW_WEBTOSPEECH_INTENT";//show the webpage download dialog
		public static final String SHOW_FILEMANAGER_INTENT = "com.pellanix.pdftospeech.SHOW_FILEMANAGER_INTENT";//show file manager intents from service
		public static final String CLEAR_CACHE_DIAG = "com.pellanix.pdftospeech.CLEAR_CACHE_DIAG";
		public static final String SHOW_ADOBEREADER_VIEWER = "com.pellanix.pdftospeech.SHOW_ADOBEREADER_INSTALLER_DIAG";//show the pdf viewer installer dialog
		public static final String SHOW_TEXTVIEWER_INSTALLER = "com.pellanix.pdftospeech.SHOW_TEXTVIEWER_INSTALLER_DIAG";
		public static final String SEND_MSG_TO_SPK_MAN = "com.pellanix.pdftospeech.SEND_MSG_TO_SPK_MAN";//used to send message to speaker manager
		public static final String SNAP_PIC_INTENT = "com.pellanix.pdftospeech.SNAP_PIC_INTENT";
	}

	public static final class LogTags{
		public static final String SpkLogTag="SpeakerManager";
	}


	public static final class Msg {
		/*
		 * Message identifiers, must be unique.
		 * */
		public static final class SpkServ {
			/**
			 * Ids must stay unique within SpkServ. Gaps in the numbering are unused values, and a
			 * new id must not reuse a taken one.
			 */
			public static final int MSG_REGISTER_CLIENT = 1;
			public static final int MSG_UNREGISTER_CLIENT = 2;
			public static final int MSG_CHANGE_LANGUAGE = 7;
			public static final int MSG_UPDATE_STATUS = 11;
			public static final int MSG_GET_UPDATE_STATUS = 12;
			public static final int MSG_CANCEL_WAIT = 13;
			public static final int MSG_SUPPORTED_LANGUAGES = 14;
			public static final int MSG_UPDATE_URL_READ = 17;
			public static final int MSG_UPDATE_OCR_UPLOAD_STATUS = 19;
			public static final int MSG_PLAY_BUTTON = 1000;
			public static final int MSG_PAUSE_BUTTON = 1001; 
			public static final int MSG_PLAY_PAGE = 1002;
			public static final int MSG_PLAY_SENTENCE = 1003;
			public static final int MSG_PLAY_FILE = 1004;
			public static final int MSG_NO_PDF_FILE_SELECTED = 1005;
			public static final int MSG_MENTION_PAGE_NUMBER = 1006;
			public static final int MSG_CHANGE_PITCH= 1007;
			public static final int MSG_CHANGE_SPEED= 1008;
			public static final int MSG_PLAY_BOOKMARK= 1009;
			public static final int MSG_SET_TEXT_EXTRACTOR = 1010;
			public static final int MSG_SET_HEADER_EXTRACTION = 1011;//header extraction flag
			public static final int MSG_SET_FOOTER_EXTRACTION = 1012;//footer extraction flag
			public static final int MSG_PLAY_NEXT = 1023;
			public static final int MSG_PLAY_PREV = 1024;
			public static final int MSG_PLAY_PAUSE = 1025;
			public static final int MSG_PLAY_NEXT_SENTENCE = 1026;
			public static final int MSG_PLAY_PREV_SENTENCE = 1027;
			public static final int UPDATE_TEXT_ENCODING= 1028;
		}
		public static final class Instruct{
			public static final String MessageObject="MessageObject";//field for saving message text
			public static final String FileName="FileName";//Field for saving file name in a message
			public static final String FileIntent="FileIntent";//Field for saving file intent in a message
			public static final String Page="Page";
			public static final String Sentence="Sentence";
			public static final String Speed="Speed";
			public static final String Pitch="Pitch";
			public static final String ReadURL = "ReadURL";
			public static final String ImageURI = "ImageURI";
			public static final String GDriveTitle = "GDriveTitle";
			public static final String GDriveFileType = "GDriveFileType";
			public static final String eTag = "eTag";
		}

		public static final class Err{
			public static final class Tts{
				/**
				 * Error codes share one range across Tts and Err: Tts uses 100, 101, 103 and 109,
				 * and Err uses 102, 104, 106, 107, 108 and 110. A new code must avoid both sets.
				 */
				public static final int ENGINE_LOAD = 100;

				public static final int LANGUAGE_NOT_SUPPORTED = 101;

				public static final int SPEECH_NEVER_GOT_BACK_TO_ME = 103;//sentence spoken and complete call never called on utterance listener.

				public static final int NO_AUDIO_FOCUS = 109;//Speech ended because audio focus could not be acquired
			}

			public static final int LOADING_PDF = 102;

			public static final int LATING_AS_UTF8 = 104;

			public static final int FORBIDEN = 106;

			public static final int NO_CAMP_ON_DEVICE = 107;//"No Camera on device"

			public static final int EMAIL_SENDER_NOT_FOUND=108; //no mail reader found

			public static final int NETWORK_ERROR = 110;
		}
	}


	/*
	 * Dialog identifiers
	 * */

	public static final class Diag{
		/**
		 * Dialog ids must stay distinct from each other. Numbering starts at 2 and skips 12 and
		 * 13.
		 */
		public static final int PDF_NOT_LOADED=2;
		public static final int CURR_SENTENCE_TEXT=3;
		public static final int GO_TO_PAGE=4;
		public static final int BOOKMARK_DIALOG=5;
		public static final int REPLACE_DIALOG=6;
		public static final int INPPROPER_EXTENSION=7;
		public static final int FILE_OPEN_ERROR=8;
		public static final int SHOW_CLOUD_ACCESS_FORBIDEN=9;
		public static final int SHOW_TEXT_EXTRACTION_INFO=10;
		public static final int SHOW_CLOUD_NOT_SUPPORTED = 11;
		public static final int SHOW_QUICK_PARCER_INFO=14;
		public static final int LANGUAGES_NOT_FOUND=15;
		public static final int CLOUD_FEATURE_OFF=16;
		public static final int GET_ADOBE_PDF_VIEWER_DIALOG=17;
		public static final int GET_TEXT_VIEWER = 18;
		public static final int SHOW_NETWORK_ERROR_MESSAGE = 19;
	}

	/**
	 * Returns the current value, then increments it. The first call gives 19432 and the second
	 * gives 19433.
	 */
	public static Integer getCodeId(){
		Integer ans = CodeId;
		CodeId++;
		return ans;
	}




	public static final class Pref{

		/*
		 * Preferences names used in Preferences
		 * */

		public static final class SpkService {
			/**
			 * These strings are keys of stored preferences. Renaming one leaves values saved under
			 * the old key unread.
			 */
			public static String CURRENT_PAGE="current_page";
			public static String CURRENT_SENTENCE="current_sentence";
			public static String CURRENT_FILE="current_file";
			public static String CURRENT_SPEECH_SPEED="current_speech_speed";
			public static String CURRENT_PITCH="current_pitch";
			public static String CURRENT_LANGUAGE_CODE = "language_code";
			public static String CURRENT_COUNTRY_CODE = "country_code";
			public static String CURRENT_CODEC = "codec";
			public static String TEXT_EXTRATOR = "text_extractor";
			public static String READ_PAGE_OPTION = "read_page_option";
			public static String EXTRACT_HEADER = "extract_header";
			public static String EXTRACT_FOOTER = "extract_footer";
			public static String AUTO_REPEAT = "auto_repeat";
			public static String ETAG = "etag";
		}

		public static final class Activity {
			public static String TEXT_SIZE="textsize";
			/**
			 * Filled by the static block below with "recent_files_0" through "recent_files_9" for
			 * a count of 10.
			 */
			public static String RECENT_FILES[]=new String[RECENT_FILES_NUM];
			public static String RECENT_FILE_Q_COUNT;
			public static String CLOUD_FEATURE;
			public static String PREV_CLOUD_FEATURE;
			public static String LANG_DISPLAY;
			/**
			 * The version is part of the key. If the key changes, an acceptance stored under the
			 * old key is no longer found.
			 */
			public static final String LICENCE_ACCEPTED="LICENSE_ACCEPTED_VERSION_1";
			public static final String PIC_URL="Picture_URI";
			public static String SAVED_LANGUAGES;
			public static String RECENT_FILE_TITLE[]=new String[RECENT_FILES_NUM];
			public static String RECENT_FILE_GTYPE[]=new String[RECENT_FILES_NUM];
			public static String PICNUM="pic_num";
			public static String PDF_SEARCH="is_pdf_search";
			public Activity(){
			}
			static{
				for(int i=0;i<RECENT_FILES_NUM;i++){
					RECENT_FILES[i]="recent_files_"+i;
					RECENT_FILE_TITLE[i]="recent_title_file_"+i;
					RECENT_FILE_GTYPE[i]="recent_gtype_file_"+i;
				}
				RECENT_FILE_Q_COUNT="recent_file_q_count";
				CLOUD_FEATURE="cloud_feature";
				PREV_CLOUD_FEATURE="prev_cloud_feature";
				SAVED_LANGUAGES="saved_languages";
				LANG_DISPLAY="display_langs";
			}

		}
	}

}
