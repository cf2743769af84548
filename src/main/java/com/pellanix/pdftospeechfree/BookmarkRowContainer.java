package com.pellanix.pdftospeechfree;

/**
 * Mutable holder for one bookmark row's display and playback fields.
 */
public class BookmarkRowContainer {
	public String Name;
	public int Hash;
	public int Page;
	public int Sentence;
	public String Comment;
	public String FilePath;
	public String GDriveType;
	public String Title; //Gdrivetitle
}
