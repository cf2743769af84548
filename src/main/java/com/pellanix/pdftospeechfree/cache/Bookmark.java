/*
 * Plain holder of public fields for one bookmark; int fields default to zero.
 */
package com.pellanix.pdftospeechfree.cache;

public class Bookmark
{
	public int Hash;
	public int Page;
	public int Sentence;
	public String Comment;
	
	public String FilePath;
	public String GDriveType;
	public String Title;
}
