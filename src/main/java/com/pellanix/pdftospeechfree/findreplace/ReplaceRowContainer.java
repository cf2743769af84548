/*
 * Holds one find/replace rule: phrase, replacement, hash and two flags.
 */
package com.pellanix.pdftospeechfree.findreplace;

public class ReplaceRowContainer {
	public String Keyphrase;
	public String Replace;
	public int Hash;
	public Boolean Advanced;
	public Boolean CaseSensitive;		
}
