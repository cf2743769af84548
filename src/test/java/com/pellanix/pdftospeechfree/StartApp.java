/*
 * Runs the whole app on a chosen document and prints what is read; bundledSample also gives the
 * other tests a fresh temporary copy of the sample PDF.
 */
package com.pellanix.pdftospeechfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The start: runs the app under Robolectric, accepts the licence, opens a document through
 * IntentHandler's VIEW intent and prints each sentence spoken and the player's page and sentence
 * until the document is finished.
 *
 * mvn -q test -Dtest=StartApp -Ddocument=/path/to/file.pdf
 *
 * Without -Ddocument it reads the bundled sample PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without the document property the path is empty and the bundled sample is read instead.
		String path = System.getProperty("document", "");
		File document = path.isEmpty() ? bundledSample() : new File(path).getAbsoluteFile();
		System.out.println("Reading " + document);
		AppHarness app = new AppHarness();
		app.launch(true);
		app.open(document);
		// The thirty-minute limit (30 * 60 * 1000 ms) leaves room for long documents, and each
		// spoken sentence is printed to standard output.
		app.readToEnd(30 * 60 * 1000, System.out);
		app.close();
	}

	static File bundledSample() throws Exception {
		File sample = File.createTempFile("sample", ".pdf");
		// Copying the resource gives a real file path that the app can open, and the copy is
		// deleted when the JVM exits.
		sample.deleteOnExit();
		try (InputStream in = StartApp.class.getResourceAsStream("/sample.pdf");
				FileOutputStream out = new FileOutputStream(sample)) {
			in.transferTo(out);
		}
		return sample;
	}
}
