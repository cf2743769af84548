/*
 * Holds a compiled regex, its replacement text and two flags (advanced and case-sensitive), set
 * once in the constructor and read through getters. toString leaves out the case-sensitivity flag.
 */
package com.pellanix.pdftospeechfree.speech;

import java.util.regex.Pattern;

public class KeyPair {

	private Pattern Key;
	private String Replace;
	private boolean Advanced;
	private boolean CaseSensitive;

	public KeyPair(Pattern key, String replace, boolean advanced,
			boolean case_sen) {
		this.Key = key;
		this.Replace = replace;
		this.Advanced = advanced;
		this.CaseSensitive = case_sen;
	}

	@Override
	public String toString() {
		return "KeyPair [Key=" + Key + ", Replace=" + Replace + ", Advanced="
				+ Advanced + "]";
	}

	public Pattern getKey() {
		return Key;
	}

	public String getReplace() {
		return Replace;
	}

	public boolean isAdvanced() {
		return Advanced;
	}

	public boolean isCaseSensitive() {
		return CaseSensitive;
	}

}
