/*
 * Shows a screen that lists purchasable voices, each row with a demo button and a store button. A
 * fixed table of entries is copied into a list when the activity is constructed, and onCreate
 * hands that list to SvoxLangAdapter, which builds each row and handles both taps. The list order
 * is the on-screen order, because the adapter reads each row's entry straight from the list by
 * position. The activity itself keeps no other state: demo playback and store launches happen
 * inside the adapter's click handlers.
 */
package com.pellanix.pdftospeechfree.svoxpromo;

import android.app.ListActivity;
import android.os.Bundle;

import com.pellanix.pdftospeechfree.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extends ListActivity so that, with no content view set, it gets a full-screen ListView that
 * setListAdapter fills.
 */
public class SvoxPromo extends ListActivity{
	/**
	 * Catalogue of voices in display order, each entry given as name, demo URL, store URL. A voice
	 * without a demo must carry an empty string, not null, as its demo URL: the adapter calls
	 * equals on that field, so null would raise a NullPointerException on tap, which its catch
	 * blocks do not cover. Only the Japanese entry uses the empty string, so its play button does
	 * nothing. Each store URL uses the market: scheme with a details id and the same referrer
	 * query, and is opened with ACTION_VIEW when that row's buy button is tapped.
	 */
	final SvoxLangContainer[] array = {
			new SvoxLangContainer("Arabic male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_ar-xa_male2.mp3", "market://details?id=com.svox.classic.langpack.ar_xa_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Czech female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_cs-dz.mp3", "market://details?id=com.svox.classic.langpack.ces_cze_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Danish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_da-dk_female_auto.mp3", "market://details?id=com.svox.classic.langpack.dan_dnk_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("German female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_de-de2.mp3", "market://details?id=com.svox.classic.langpack.deu_deu_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("German male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_de-de_male_auto.mp3", "market://details?id=com.svox.classic.langpack.deu_deu_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Greek female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_el-gr_female.mp3", "market://details?id=com.svox.classic.langpack.ell_grc_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("UK English female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-gb_female.mp3", "market://details?id=com.svox.classic.langpack.eng_gbr_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("UK English male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-gb_male.mp3", "market://details?id=com.svox.classic.langpack.eng_gbr_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("US English female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-us_female2.mp3", "market://details?id=com.svox.classic.langpack.eng_usa_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("US English child", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-us_child.mp3", "market://details?id=com.svox.classic.langpack.eng_usa_child&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("US English male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-us_male.mp3", "market://details?id=com.svox.classic.langpack.eng_usa_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("US English dark", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_en-us_dark.mp3", "market://details?id=com.svox.classic.langpack.eng_usa_dark&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("European Spanish male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_es-es_male.mp3", "market://details?id=com.svox.classic.langpack.spa_esp_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("European Spanish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_es-es_female1.mp3", "market://details?id=com.svox.classic.langpack.es_es_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Mexican Spanish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_es-mx_female_auto.mp3", "market://details?id=com.svox.classic.langpack.spa_mex_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Mexican Spanish male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_es-mx_male_auto.mp3", "market://details?id=com.svox.classic.langpack.spa_mex_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Finnish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_fi-fi_female.mp3", "market://details?id=com.svox.classic.langpack.fin_fin_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Canadian French male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_fr-ca_male.mp3", "market://details?id=com.svox.classic.langpack.fra_can_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Canadian French female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_fr-ca_female.mp3", "market://details?id=com.svox.classic.langpack.fra_can_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("French male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_fr-fr_male_auto.mp3", "market://details?id=com.svox.classic.langpack.fra_fra_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("French female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_fr-fr_female1.mp3", "market://details?id=com.svox.classic.langpack.fr_fr_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Hungarian female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_hu-hu_female.mp3", "market://details?id=com.svox.classic.langpack.hun_hun_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Italian female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_it-it_female_auto.mp3", "market://details?id=com.svox.classic.langpack.ita_ita_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Italian male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_it-it_male_auto.mp3", "market://details?id=com.svox.classic.langpack.ita_ita_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Japanese female", "", "market://details?id=com.svox.classic.langpack.jpn_jpn_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Korean female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_ko-kr_female.mp3", "market://details?id=com.svox.classic.langpack.kor_kor_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Dutch female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_nl-nl_female1.mp3", "market://details?id=com.svox.classic.langpack.nl_nl_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Dutch male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_nl-nl_male.mp3", "market://details?id=com.svox.classic.langpack.nld_nld_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Norwegian female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_no-no_female_auto.mp3", "market://details?id=com.svox.classic.langpack.nor_nor_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Polish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_pl-pl_female.mp3", "market://details?id=com.svox.classic.langpack.pol_pol_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Brazilian Portuguese female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_pt-br_female.mp3", "market://details?id=com.svox.classic.langpack.por_bra_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Portuguese female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_pt-pt_female_auto.mp3", "market://details?id=com.svox.classic.langpack.por_prt_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Portuguese male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_pt-pt_male.mp3", "market://details?id=com.svox.classic.langpack.por_prt_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Russian female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_ru-ru_female.mp3", "market://details?id=com.svox.classic.langpack.rus_rus_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Russian male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_ru-ru_male.mp3", "market://details?id=com.svox.classic.langpack.rus_rus_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Swedish female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_sv-se_female.mp3", "market://details?id=com.svox.classic.langpack.swe_swe_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Turkish male", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_tr-tr1.mp3", "market://details?id=com.svox.classic.langpack.tur_tur_male&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Wan Cantonese female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_yue-cn_female.mp3", "market://details?id=com.svox.classic.langpack.yue_chn_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech"),
			new SvoxLangContainer("Mandarin female", "http://svoxmobilevoices.files.wordpress.com/2010/06/intro_zh-cn_female.mp3", "market://details?id=com.svox.classic.langpack.cmn_chn_fem&referrer=utm_source%3DPdfToSpeech%26utm_medium%3Dandroid%26utm_campaign%3DPdfToSpeech")
	};
	/**
	 * Arrays.asList gives a fixed-size view backed by the array, so it is copied into an ArrayList
	 * that ArrayAdapter methods such as add, remove or clear can change without an
	 * UnsupportedOperationException. Only the list is copied: its entries are the same objects as
	 * in array, so changing a field of one entry changes it in both. Field initializers run in
	 * textual order during construction, so array is already filled here and objs exists before
	 * onCreate runs.
	 */
	private ArrayList<SvoxLangContainer> objs = new ArrayList<SvoxLangContainer>(Arrays.asList(array));
	/**
	 * Created once per activity instance in onCreate; the adapter also keeps the MediaPlayer of
	 * the last demo started, so a new demo tap anywhere in this list releases that player first.
	 */
	private SvoxLangAdapter m_adapter;
	
	/**
	 * Runs when the activity is created; the entry list was built during construction, so this
	 * step only connects the adapter to the list view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Activity requires this superclass call; without it the framework throws
		// SuperNotCalledException.
		super.onCreate(savedInstanceState);
        // The adapter receives the same list object as objs, not a copy, and getView indexes it by
        // position, so row n shows objs entry n. The bookmark_row id only reaches the ArrayAdapter
        // constructor: getView inflates svoxlangrow itself and never calls the superclass getView,
        // so this id does not shape the rows. The activity is passed as the context the adapter
        // uses to inflate rows and to start the store intent.
        m_adapter = new SvoxLangAdapter(this, R.layout.bookmark_row, objs);
        // Attaches the adapter to the default ListView, which then calls getView for each visible
        // row; rows scrolled out come back as convertView and get their name, tags and listeners
        // set again, so a tap on a reused row acts on the entry it currently shows.
        setListAdapter(m_adapter);		
	}
}
