/*
 * Holds one reading session's position and settings: the file, page and sentence, voice language,
 * pitch and speed, codec, extraction options and status flags. The page and sentence setters
 * reject values below 1, so both stay at 1 or more. restoreState loads the SharedPreferences and
 * fills the fields from them, and saveState writes them back; restoreState must run first, or
 * saveState has no Preferences to edit. copyObj and clone copy the same set of fields between
 * instances, and both leave out VoiceInit, WasPlayingBeforePhoneCall and Preferences.
 */
package com.pellanix.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellanix.common.R;
import com.pellanix.gdrive.GdriveFeatures;
import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.cache.PageSentence;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;

import java.io.Serializable;
import java.util.Locale;

public class PlayThis implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	public boolean VoiceInit = false;
	public String FileName = null;
	private int Page = 1;
	/**
	 * Set from FileName.hashCode() in restoreState and used as the key for the Sdbi lookups; it
	 * stays -1 until a file name has been restored or copied in.
	 */
	public int Hash = -1;
	private int Sentence = 1;
	public Locale Language = Locale.getDefault();
	public float SpeechPitch = Const.DEFAULT_PITCH;
	public float SpeechSpeed = Const.DEFAULT_SPEED;
	public boolean VoicePlaying = false;
	public boolean VoiceWaiting = false;
	public String Codec = "UTF-8";
	public boolean ReadPage = false;
	/**
	 * Set when audio focus is lost while reading. AudioFocusPlay resumes only when it is true, and clears it.
	 */
	public boolean WasPlayingBeforePhoneCall;
	/**
	 * Starts as the first entry of PageReaderService.TextExtractors; after restoreState it holds
	 * the stored name as a String.
	 */
	public CharSequence TextExtractor = PageReaderService.TextExtractors[0];
	public boolean DoitNow = true;
	public String Url = null;
	public int UrlFileMaxSize = 0;
	public int UrlCurrSize = -1;
	public int WaitMessage = R.string.wait_message;
	public boolean TakeOutHeader;
	public boolean TakeOutFooter;
	/**
	 * Private and reached through isCallBack and setCallBack; copyObj and clone carry it over, but
	 * saveState does not store it.
	 */
	private boolean CallBack = true;
	public String GDriveFileTitle;
	public String GDriveFileType;
	public String eTag = null;

	/**
	 * Overwrites this object's fields with those of t; references such as Language and the strings
	 * are shared, not duplicated.
	 */
	public void copyObj(PlayThis t) {
		FileName = t.FileName;
		Page = t.Page;
		Hash = t.Hash;
		Sentence = t.Sentence;
		Language = t.Language;
		SpeechPitch = t.SpeechPitch;
		SpeechSpeed = t.SpeechSpeed;
		VoicePlaying = t.VoicePlaying;
		VoiceWaiting = t.VoiceWaiting;
		Codec = t.Codec;
		ReadPage = t.ReadPage;
		TextExtractor = t.TextExtractor;
		DoitNow = t.DoitNow;
		Url = t.Url;
		UrlFileMaxSize = t.UrlFileMaxSize;
		UrlCurrSize = t.UrlCurrSize;
		WaitMessage = t.WaitMessage;
		TakeOutFooter = t.TakeOutFooter;
		TakeOutHeader = t.TakeOutHeader;
		CallBack = t.CallBack;
		GDriveFileType = t.GDriveFileType;
		GDriveFileTitle = t.GDriveFileTitle;
		eTag = t.eTag;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A fresh instance, so the fields not copied below keep their declared defaults and
		// Preferences is null; this body never throws despite the signature.
		PlayThis t = new PlayThis();

		t.FileName = FileName;
		t.Page = Page;
		t.Hash = Hash;
		t.Sentence = Sentence;
		t.Language = Language;
		t.SpeechPitch = SpeechPitch;
		t.SpeechSpeed = SpeechSpeed;
		t.VoicePlaying = VoicePlaying;
		t.VoiceWaiting = VoiceWaiting;
		t.Codec = Codec;
		t.ReadPage = ReadPage;
		t.TextExtractor = TextExtractor;
		t.DoitNow = DoitNow;
		t.Url = Url;
		t.UrlFileMaxSize = UrlFileMaxSize;
		t.UrlCurrSize = UrlCurrSize;
		t.WaitMessage = WaitMessage;
		t.TakeOutFooter = TakeOutFooter;
		t.TakeOutHeader = TakeOutHeader;
		t.CallBack = CallBack;
		t.GDriveFileTitle = GDriveFileTitle;
		t.GDriveFileType = GDriveFileType;
		t.eTag = eTag;

		return t;
	}

	public int getPage() {
		return Page;
	}

	/**
	 * Accepts only 1 and up: setPage(3) stores 3, while setPage(0) throws and Page keeps its old
	 * value.
	 */
	public void setPage(int page) throws InvalidPageNumberException {
		if(page > 0) Page = page;
		else throw new InvalidPageNumberException();
	}

	public int getSentence() {
		return Sentence;
	}

	public void setSentence(int sentence) throws InvalidSentenceNumberException {
		if(sentence >= 1 ) {
			Sentence = sentence;
		} else {
			throw new InvalidSentenceNumberException("Sentence " + sentence);
		}
	}

	public void setCodec(String codec){
		Codec = codec;
	}

	public boolean isCallBack() {
		return CallBack;
	}

	public void setCallBack(boolean callBack) {
		this.CallBack = callBack;
	}

	public boolean isVoicePlaying(){
		return VoicePlaying;
	}

	/**
	 * True only for a file name ending in "txt" whose cached position is missing or was stored
	 * with a different codec. For example, Codec "UTF-8" against a stored "UTF-16" gives true, and
	 * any file name not ending in "txt" gives false.
	 */
	public boolean hasCodecChange(Context ctx){
		boolean res = false;
		if(FileName != null) {
			if(FileName.endsWith("txt")) {

				PageSentence currPos = Sdbi.getCurrentPosition(ctx, Hash);
				if(currPos != null) {
					if(!Codec.equals(currPos.Codec)) {
						res = true;
					}
				} else {
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * Null until restoreState assigns it.
	 */
	SharedPreferences Preferences; 

	public SharedPreferences getPreferences(){
		return Preferences;
	}

	/**
	 * Writes synchronously with commit. A null Language falls back to the default locale's ISO3
	 * codes, and a null TextExtractor leaves its key unwritten.
	 */
	public void saveState() {
		SharedPreferences.Editor editor = Preferences.edit();
		
		editor.putInt(Const.Pref.SpkService.CURRENT_PAGE, getPage());
		editor.putInt(Const.Pref.SpkService.CURRENT_SENTENCE, getSentence());
		editor.putString(Const.Pref.SpkService.CURRENT_FILE, FileName);
		if (Language != null){
			editor.putString(Const.Pref.SpkService.CURRENT_LANGUAGE_CODE, Language.getISO3Language());
			editor.putString(Const.Pref.SpkService.CURRENT_COUNTRY_CODE, Language.getISO3Country());
		} else {
			editor.putString(Const.Pref.SpkService.CURRENT_LANGUAGE_CODE, Locale.getDefault().getISO3Language());
			editor.putString(Const.Pref.SpkService.CURRENT_COUNTRY_CODE, Locale.getDefault().getISO3Country());
		}
		editor.putFloat(Const.Pref.SpkService.CURRENT_SPEECH_SPEED, SpeechSpeed);
		editor.putFloat(Const.Pref.SpkService.CURRENT_PITCH, SpeechPitch);
		editor.putString(Const.Pref.SpkService.CURRENT_CODEC, Codec);
		if(TextExtractor != null) editor.putString(Const.Pref.SpkService.TEXT_EXTRATOR, TextExtractor.toString());
		editor.putBoolean(Const.Pref.SpkService.READ_PAGE_OPTION, ReadPage);
		editor.putBoolean(Const.Pref.SpkService.EXTRACT_HEADER, TakeOutHeader);
		editor.putBoolean(Const.Pref.SpkService.EXTRACT_FOOTER, TakeOutFooter);
		editor.putString(Const.Pref.SpkService.ETAG, eTag);
		
		editor.commit();
	}

	/**
	 * Page and sentence are read first, so a stored value below 1 throws before any other field is
	 * loaded, though Preferences is already assigned by then.
	 */
	public void restoreState(Context ctx) throws InvalidPageNumberException, InvalidSentenceNumberException {
		Preferences = ctx.getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);

		setPage(Preferences.getInt(Const.Pref.SpkService.CURRENT_PAGE, 1));
		setSentence(Preferences.getInt(Const.Pref.SpkService.CURRENT_SENTENCE, 1));
		String temp = Preferences.getString(Const.Pref.SpkService.CURRENT_FILE, null);
		// Without a stored file, FileName, Hash and the GDrive fields keep their current values.
		if(temp != null) {
			FileName = temp;
			Hash = FileName.hashCode();
			GdriveFeatures feature = Sdbi.getGdriveFeatures(ctx, Hash);
			if(feature != null) {
				GDriveFileTitle = feature.Title;
				GDriveFileType = feature.GType;
			}
		}
		String language_code = Preferences.getString(Const.Pref.SpkService.CURRENT_LANGUAGE_CODE, Locale.getDefault().getISO3Language());
		String country_code = Preferences.getString(Const.Pref.SpkService.CURRENT_COUNTRY_CODE, Locale.getDefault().getISO3Country());
		Language = Sdbi.iso3Locale(language_code, country_code);
		Codec = Preferences.getString(Const.Pref.SpkService.CURRENT_CODEC, "UTF-8");
		SpeechSpeed = Preferences.getFloat(Const.Pref.SpkService.CURRENT_SPEECH_SPEED, Const.DEFAULT_SPEED);
		SpeechPitch = Preferences.getFloat(Const.Pref.SpkService.CURRENT_PITCH, Const.DEFAULT_PITCH);
		TextExtractor = Preferences.getString(Const.Pref.SpkService.TEXT_EXTRATOR, PageReaderService.TextExtractors[0].toString());
		// These three default to true when absent, unlike the fields' own initial values of false.
		ReadPage = Preferences.getBoolean(Const.Pref.SpkService.READ_PAGE_OPTION, true);
		TakeOutHeader = Preferences.getBoolean(Const.Pref.SpkService.EXTRACT_HEADER, true);
		TakeOutFooter = Preferences.getBoolean(Const.Pref.SpkService.EXTRACT_FOOTER, true);
		eTag = Preferences.getString(Const.Pref.SpkService.ETAG, null);
		
	}
}
