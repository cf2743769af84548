package com.pellanix.pdftospeechfree.svoxpromo;

/**
 * Holds one voice; an empty demo URL means no demo.
 */
public class SvoxLangContainer {
	public SvoxLangContainer(String l, String d, String m) {
		LanguageName = l;
		LanguageDemoUrl = d;
		MarketUrl = m;
	}
	public String LanguageName;
	public String LanguageDemoUrl;
	public String MarketUrl;
}
