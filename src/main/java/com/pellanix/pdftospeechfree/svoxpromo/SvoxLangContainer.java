/*
 * Holds one voice's display name, demo audio URL (empty when there is no demo) and store link.
 */
package com.pellanix.pdftospeechfree.svoxpromo;

public class SvoxLangContainer {
	public SvoxLangContainer(String language_name, String demo_url, String market_url) {
		LanguageName = language_name;
		LanguageDemoUrl = demo_url;
		MarketUrl = market_url;
	}
	public String LanguageName;
	public String LanguageDemoUrl;
	public String MarketUrl;
}
