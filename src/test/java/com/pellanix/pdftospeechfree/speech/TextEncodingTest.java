/*
 * Checks how text in encodings other than UTF-8 is decoded. Each test first sends
 * UPDATE_TEXT_ENCODING with a charset name to the speaker service, then opens or shares the text
 * and compares what is read. share writes bytes where the reader looks for text already extracted
 * from a shared stream, then hands the stream Uri to IntentHandler in a send intent. A registered
 * client Messenger collects the what codes the service sends back.
 */
package com.pellanix.pdftospeechfree.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pellanix.pdftospeechfree.AppHarness;
import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.IntentHandler;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text in an encoding other than UTF-8: the encoding a front end chooses (service code 1028), and
 * the notice front ends get when the text cannot be decoded in it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEncodingTest {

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

	@Test
	public void textFileIsReadInTheEncodingChosen() throws Exception {
		// Sent before the file opens, so the bytes written below in ISO-8859-1 are decoded in that
		// charset.
		SpeechRulesTest.send(app, Message.obtain(null, Const.Msg.SpkServ.UPDATE_TEXT_ENCODING, "ISO-8859-1"));
		app.open(SpeechRulesTest.textFile("Café crème brûlée.", "ISO-8859-1"));
		app.readToEnd(60000, null);
		assertEquals(Arrays.asList("page 1", "café crème brûlée.", AppHarness.DOCUMENT_FINISHED),
				SpeechRulesTest.said(app, 0));
	}

	/**
	 * Only a shared stream whose text the reader finds already extracted (by the cloud extractor)
	 * is decoded strictly; a local text file is read with replacement characters instead.
	 */
	@Test
	public void undecodableTextSendsTheMalformedInputNotice() throws Exception {
		final List<Integer> notices = new ArrayList<Integer>();
		Message register = Message.obtain(null, Const.Msg.SpkServ.MSG_REGISTER_CLIENT);
		// The handler runs on the main looper, so notices are recorded as the harness steps the
		// app.
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				notices.add(msg.what);
			}
		});
		// Binding directly and sending MSG_REGISTER_CLIENT with replyTo set adds this Messenger as
		// a client of the speaker service.
		new Messenger(app.speaker.onBind(null)).send(register);
		SpeechRulesTest.send(app, Message.obtain(null, Const.Msg.SpkServ.UPDATE_TEXT_ENCODING, "US-ASCII"));
		// The UTF-8 bytes of "é" are not valid US-ASCII, so strict decoding fails: the notice is
		// sent, the speaker stops, and nothing is spoken.
		share("content://com.example.notes/7", "Café au lait.".getBytes("UTF-8"));
		long end = System.currentTimeMillis() + 20000;
		while (!notices.contains(Const.Msg.Err.LATING_AS_UTF8) && System.currentTimeMillis() < end) {
			app.step();
		}
		assertTrue(notices.contains(Const.Msg.Err.LATING_AS_UTF8));
		assertTrue(app.speaker.Speech.isStopSpeaking());
		assertEquals(0, SpeechRulesTest.said(app, 0).size());
	}

	@Test
	public void extractedTextOfASharedStreamIsReadInTheEncodingChosen() throws Exception {
		SpeechRulesTest.send(app, Message.obtain(null, Const.Msg.SpkServ.UPDATE_TEXT_ENCODING, "ISO-8859-1"));
		share("content://com.example.notes/8", "Café crème brûlée.".getBytes("ISO-8859-1"));
		app.readToEnd(60000, null);
		assertEquals(Arrays.asList("page 1", "café crème brûlée.", AppHarness.DOCUMENT_FINISHED),
				SpeechRulesTest.said(app, 0));
	}

	/**
	 * Shares a stream as another app does, its text already extracted by the cloud extractor into
	 * the reader's folder.
	 */
	void share(String uri, byte[] text) throws Exception {
		// The name is "PdfToSpeechFile" plus the Uri string's hashCode with the minus sign
		// removed, so a hash of -123 gives PdfToSpeechFile123.txt. The reader finds the text only
		// under this name.
		File extracted = new File(PageReaderService.PDFTOSPEECH_TMP_FOLDER,
				("PdfToSpeechFile" + uri.hashCode()).replace("-", "") + ".txt");
		extracted.getParentFile().mkdirs();
		Files.write(extracted.toPath(), text);
		// setup runs the activity through its lifecycle, so IntentHandler handles the send intent
		// at once.
		Robolectric.buildActivity(IntentHandler.class,
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))).setup();
	}
}
