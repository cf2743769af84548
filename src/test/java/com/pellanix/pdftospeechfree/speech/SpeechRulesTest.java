/*
 * Checks what the speech rules make of the text, end to end. Most tests open files through
 * AppHarness and compare what said collects; one calls Speaker.applyRulesToString directly. send
 * delivers service messages as broadcasts, so a setting can change before a document opens. report
 * builds an eight-page PDF with a repeated header and footer. readPageOneAgain pauses reading
 * until pages 2 and 3 are cached, then plays page 1 again.
 */
package com.pellanix.pdftospeechfree.speech;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Message;

import com.pellanix.pdftospeechfree.AppHarness;
import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.pdftospeechfree.R;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.state.PlayThis;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the speech rules make of the text: header and footer removal, find-and-replace rules,
 * initials and runs of dots.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRulesTest {

	AppHarness app;

	@Before
	public void start() {
		app = new AppHarness();
		app.launch(true);
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * Sends a message to the speaker service as the tabs do.
	 */
	static void send(AppHarness app, Message msg) {
		// The Message travels as an extra of a SEND_MSG_TO_SPK_MAN broadcast. idle lets the
		// receiver handle it before the caller goes on.
		Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
		i.putExtra(Const.Msg.Instruct.MessageObject, msg);
		app.main.sendBroadcast(i);
		app.idle();
	}

	/**
	 * The texts spoken from index from on, blanks left out and spaces folded.
	 */
	static List<String> said(AppHarness app, int from) {
		List<String> out = new ArrayList<String>();
		// Starting at index from lets callers look only at what was spoken after a known count;
		// from must lie between 0 and the list size.
		for (String s : app.spoken().subList(from, app.spoken().size())) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim().replaceAll("\\s+", " "));
			}
		}
		return out;
	}

	static File textFile(String text, String charset) throws Exception {
		File txt = File.createTempFile("text", ".txt");
		Files.write(txt.toPath(), text.getBytes(charset));
		return txt;
	}

	/**
	 * An annual report of 8 pages, each with the same header and footer around two sentences of
	 * its own (no two pages end a sentence alike, which footer removal would take for a footer).
	 */
	static File report() throws Exception {
		// Each page takes its own word from these four arrays, so no two pages end a sentence
		// alike.
		String[] fruit = { "Plums", "Apples", "Cherries", "Lemons", "Melons", "Grapes", "Olives", "Figs" };
		String[] season = { "winter", "spring", "summer", "autumn", "January", "March", "July", "October" };
		String[] animal = { "Foxes", "Otters", "Badgers", "Herons", "Beavers", "Owls", "Wolves", "Hares" };
		String[] place = { "river", "forest", "meadow", "harbour", "valley", "castle", "bridge", "mill" };
		File pdf = File.createTempFile("report", ".pdf");
		PDDocument doc = new PDDocument();
		for (int p = 0; p < 8; p++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream text = new PDPageContentStream(doc, page);
			text.beginText();
			text.setFont(PDType1Font.HELVETICA, 12);
			// Text starts 72 points from the left and 720 from the bottom. Each line moves 20
			// points down, so the page reads header, two sentences, footer.
			text.moveTextPositionByAmount(72, 720);
			// Header and footer differ from page to page only in the page number, and removal must
			// still match them across pages.
			for (String line : new String[] { "Annual Report 2020 page " + (p + 1), fruit[p] + " ripen in " + season[p] + ".",
					animal[p] + " sleep near the " + place[p] + ".", "Acme Corporation confidential, page " + (p + 1) + " of 8" }) {
				text.drawString(line);
				text.moveTextPositionByAmount(0, -20);
			}
			text.endText();
			text.close();
		}
		doc.save(pdf.getPath());
		doc.close();
		return pdf;
	}

	/**
	 * Opens the report and pauses on page 1 while the reader goes on extracting pages ahead; once
	 * pages 2 and 3 are cached (the two neighbours header removal needs), page 1 is played again.
	 * Returns what is said for page 1 that time.
	 */
	List<String> readPageOneAgain() throws Exception {
		app.open(report());
		// Waits for the announcement and first sentence, then for VoicePlaying, so the click below
		// pauses reading rather than starts it.
		app.runUntilSpoken(2, 20000);
		long end = System.currentTimeMillis() + 5000;
		while (!PDFLabTwo.NowPlaying.VoicePlaying && System.currentTimeMillis() < end) {
			app.step();
		}
		app.player().findViewById(R.id.PlayPauseButton).performClick();
		app.run(300);
		int hash = PDFLabTwo.NowPlaying.Hash;
		end = System.currentTimeMillis() + 10000;
		// Steps the app until getPageStatus gives 'C' for both page 2 and page 3, or ten seconds
		// pass.
		while ((Sdbi.getPageStatus(app.app, hash, 2) != 'C' || Sdbi.getPageStatus(app.app, hash, 3) != 'C')
				&& System.currentTimeMillis() < end) {
			app.step();
		}
		int before = app.spoken().size();
		// MSG_PLAY_PAGE with arg1 set to 1 plays page 1 again.
		send(app, Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PAGE, 1, 0));
		end = System.currentTimeMillis() + 20000;
		// Reads on until "page 2" is announced. What comes before that announcement is page 1 as
		// spoken the second time.
		while (!said(app, before).contains("page 2") && System.currentTimeMillis() < end) {
			app.step();
		}
		List<String> page = said(app, before);
		return page.subList(0, page.indexOf("page 2"));
	}

	@Test
	public void headerAndFooterAreLeftOutOnceNeighbouringPagesAreExtracted() throws Exception {
		// Neither the header line nor the footer line is spoken; only the announcement and the
		// page's two sentences remain.
		assertEquals(Arrays.asList("page 1", "plums ripen in winter.", "foxes sleep near the river."),
				readPageOneAgain());
	}

	@Test
	public void headerAloneIsLeftOutWhenFooterRemovalIsOff() throws Exception {
		// Settings' footer box sends 0 when checked, that is, keep the footer.
		send(app, Message.obtain(null, Const.Msg.SpkServ.MSG_SET_FOOTER_EXTRACTION, 0, 0));
		assertEquals(Arrays.asList("page 1", "plums ripen in winter.", "foxes sleep near the river.",
				"acme corporation confidential, page 1 of 8"), readPageOneAgain());
	}

	@Test
	public void replaceRulesChangeWhatIsSpoken() throws Exception {
		// A simple rule matches whole words in any case, unless it is case sensitive; an advanced
		// rule is a regular expression.
		Sdbi.putReplaceKey(app.app, -1, "Dr", "doctor", false, false);
		// The advanced rule turns "5%" into "5 percent", with $1 carrying the digits captured by
		// the group.
		Sdbi.putReplaceKey(app.app, -1, "(\\d+)%", "$1 percent", true, false);
		// The last flag makes this rule case sensitive, so "US" becomes "United States" while the
		// "us" at the end stays.
		Sdbi.putReplaceKey(app.app, -1, "US", "United States", false, true);
		app.open(textFile("Dr Smith met Drew and dr Jones. Sales in the US rose 5% for us.", "UTF-8"));
		app.readToEnd(60000, null);
		// "Drew" is untouched because simple rules match whole words. "dr" is replaced because
		// this simple rule ignores case.
		assertEquals(Arrays.asList("page 1", "doctor smith met drew and doctor jones.",
				"sales in the united states rose 5 percent for us.", AppHarness.DOCUMENT_FINISHED), said(app, 0));
	}

	@Test
	public void initialsAreSpacedAndRunsOfDotsDropped() {
		PlayThis state = new PlayThis();
		Speaker speaker = app.speaker.Speech;
		// The dots of "U.S.A" are each followed by a space, and the text is lowered.
		assertEquals("the u. s. a team", speaker.applyRulesToString(state, "The U.S.A team"));
		// A run of five dots is dropped, while the three dots of "Wait..." below are kept.
		assertEquals("contents 4", speaker.applyRulesToString(state, "Contents..... 4"));
		assertEquals("wait... now", speaker.applyRulesToString(state, "Wait... now"));
	}
}
