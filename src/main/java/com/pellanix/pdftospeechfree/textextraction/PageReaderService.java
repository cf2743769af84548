/*
 * Runs a bound Android service that extracts text one page at a time from PDF or text documents on
 * a background thread and feeds it to a sentence parser that caches sentences through Sdbi.
 * Clients register Messengers through IncomingHandler, and a MSG_READ_PAGE request goes to
 * startNewPageReader. That method either starts a PageReaderThread, or stops the running one and
 * starts a replacement once the old one has ended. The thread chooses PDFBox, plain-text or
 * content-URI extraction from the file name, and holds a partial wake lock and a foreground
 * notification while it works. It reports errors and ready sentences to the registered clients,
 * and when header or footer removal is on it posts doNextPage to pre-cache up to six following
 * pages.
 */
package com.pellanix.pdftospeechfree.textextraction;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.pellanix.pdfbox.textextraction.PageReaderState;
import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.pdftospeechfree.R;
import com.pellanix.pdftospeechfree.cache.CacheProvider;
import com.pellanix.pdftospeechfree.cache.PageSentence;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdfwriter.COSWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.PDFTextStripper;

public class PageReaderService extends Service {

	/**
	 * Path of the PDF held in PdfBoxDoc; pdfPdfBoxExtraction compares against it so that later
	 * pages of the same file reuse the loaded document.
	 */
	static String DocPath;
	/**
	 * Loaded PDF shared by all reader threads; it is closed and replaced when a different path is
	 * requested, and closed in onDestroy.
	 */
	static PDDocument PdfBoxDoc;
	static int OldPage = 0;
	public static final String PDFTOSPEECH_TMP_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/pdftospeech";
	/**
	 * Bundle keys for MSG_UPDATE_OCR_UPLOAD_STATUS, filled in by
	 * NotifySpeakerManagersOcrUploadStatus.
	 */
	public static final String UpdateOcrProgress = "progress", UpdateOcrTotal = "total",
			UpdateOcrMessage = "message", UpdateOcrBlockId = "block_id";
	/**
	 * Built when the class loads, so it is bound to the Looper of the thread that first loads this
	 * class; doNextPage is posted here so that new readers are started from that thread.
	 */
	public static final Handler mHandler = new Handler();
	/**
	 * The current extraction thread; it is assigned only in startNewPageReader and its joining
	 * helper, and it is stopped in onDestroy and on MSG_CANCEL_READ.
	 */
	public static PageReaderThread ReaderThread;
	/**
	 * Message codes shared with clients: codes 1 to 4 and 6 arrive in IncomingHandler, and the
	 * others are sent out by the Notify methods.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final String PDF = ".pdf";
	public static final String TXT = ".txt";
	static final public int MSG_READ_PAGE = 3;
	static final public int MSG_CURRENT_PAGE = 4;
	static final public int MSG_ERROR_LOADING_PDF = 5;
	static final public int MSG_CANCEL_READ = 6;
	static final public int MSG_MALFORMED_INPUT = 7;
	public static final int MSG_FORBIDEN = 10;
	public static final int MSG_SENTENCE_READY = 11;
	public static final int MSG_UPDATE_OCR_UPLOAD_STATUS = 12;
	public static final int MSG_ERROR_NETWORK_ERROR = 13;
	/**
	 * Notification text for the current page; it is left empty when accessibility is on, and
	 * startForegroundCompat uses it as the ticker and content text.
	 */
	private static String Text;
	/**
	 * TextExtractors holds the values compared with State.TextExtractor, and TextExtractorsShow
	 * holds the display label at the same index.
	 */
	public static final CharSequence[] TextExtractors = { "Pdfbox", "CloudExtractor" };
	public static final CharSequence[] TextExtractorsShow = { "Pdfbox", "Google Docs" };
	/**
	 * True while a helper thread waits for the old reader to end; further replacement requests are
	 * dropped until the helper installs the new reader.
	 */
	static boolean waiting_on_one = false;
	/**
	 * Pages queued for pre-caching since the last user request; user reads reset it to zero, and
	 * run() and doNextPage stop at six.
	 */
	int pre_cache_count;

	/**
	 * Extracts one page of State's document into the sentence cache and may then queue the next
	 * page. Stopping is cooperative: the static PageReaderState.StopTextExtractionThread flag is
	 * polled by the loops.
	 */
	public class PageReaderThread extends Thread {
		public static final String EXTENSION = ".txt";
		PowerManager.WakeLock AwakeReader;
		PowerManager mPowerManager;
		/**
		 * Forwards each sentence the parser completes to every client as MSG_SENTENCE_READY.
		 */
		final ReadPage SentenceReadyListener = new ReadPage() {

			public void sentenceReady(int block_id, int currentPageNumber, int currentSentenceNumber) {
				NotifySpeakerManagerSentenceReady(block_id, currentPageNumber,
						currentSentenceNumber);
			}
		};
		final int PARAGRAPHS_PER_PAGE = 6;
		final Pattern EndLine = Pattern.compile("\\n+");
		private PlayThis State;
		/**
		 * ErrorLoadingPDF is set on load and I/O failures, and DocumentDone is set when the
		 * requested page is at or past the cached page count.
		 */
		boolean DocumentDone, ErrorLoadingPDF;
		int BlockId;
		SentenceParcerImpl mSentenceParcer;

		public PlayThis getPlayState() {
			return State;
		}

		/**
		 * Clears the shared stop flag, so building a reader also clears any stop raised for the
		 * previous one. The parser starts from State's page and sentence and takes its callback
		 * mode from State.
		 */
		public PageReaderThread(int block_id, PlayThis state) {
			State = state;
			setName("TextExtractor");
			PageReaderState.StopTextExtractionThread = false;
			DocumentDone = false;
			ErrorLoadingPDF = false;
			BlockId = block_id;
			mSentenceParcer = new SentenceParcerImpl(PageReaderService.this, BlockId,
					State.Hash, State.getPage(), SentenceReadyListener, State.getSentence(),
					State.isCallBack());
		}

		/**
		 * Only raises the shared flag; the thread ends once a loop notices it, so a caller that
		 * needs the thread gone must also join it.
		 */
		public void StopThreads() {
			PageReaderState.StopTextExtractionThread = true;
		}

		public int getPage() {
			return State.getPage();
		}

		public int getHash() {
			return State.Hash;
		}

		/**
		 * Returns the sentence number the parser has reached, which can differ from the starting
		 * sentence held in State.
		 */
		public int getSentence() {
			return mSentenceParcer.getSentenceRead();
		}

		/**
		 * Passes a user's chosen sentence to the running parser; used when the running reader has
		 * no file name.
		 */
		public void setCallBackSentence(int i) {
			mSentenceParcer.setCallBackSentence(i);
		}

		// 2MB
		final int LIMIT = 2097152;

		@Override
		public void run() {
			AccessibilityManager accessibility = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
			int tot = Sdbi.getPageCount(PageReaderService.this, State.Hash);
			// Extraction runs when no page count is cached yet (tot == 0) or the page is within
			// the count. For example, page 7 of a cached 5-page document skips straight to the
			// pre-cache step.
			if ((tot > 0 && State.getPage() <= tot) || tot == 0) {
				// With accessibility on, the notification text is empty; otherwise it is the page
				// label followed by something like "3/12", or "3/?" when the count is unknown.
				if (accessibility.isEnabled()) {
					Text = "";
				} else {
					Text = getString(R.string.text_extraction_page) + State.getPage() + "/"
							+ ((tot == 0) ? "?" : tot);
				}
				Notification notification = new Notification(R.drawable.reader_service, Text,
						System.currentTimeMillis());
				startForegroundCompat(R.string.page_reader_started, notification);
				mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				AwakeReader = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"pdf_to_speech");
				// The partial wake lock keeps the CPU running while the screen is off; the finally
				// block releases it whatever the extraction throws.
				AwakeReader.acquire();
				try {

					if (State.FileName != null) {
						if (State.FileName.contains("content://")) {
							String filePath = State.FileName;
							String title = "PdfToSpeechFile" + filePath.hashCode();
							title = title.replace("-", "");
							String file_path = PageReaderService.PDFTOSPEECH_TMP_FOLDER + "/"
									+ title + TXT;
							File f = new File(file_path);
							if (!f.exists()) {
								ContentResolver cr = getContentResolver();
								cr.openInputStream(Uri.parse(filePath));
								NotifySpeakerManagersOcrUploadStatus(BlockId, 1, 1,
										R.string.get_text_from_cloud);
							}
							// If the text file is still missing, CloudOCRFailedException leads to
							// MSG_ERROR_LOADING_PDF unless a stop was requested.
							if (!f.exists()) {
								throw new CloudOCRFailedException();
							}
							NotifySpeakerManagersOcrUploadStatus(BlockId, 1, 1,
									R.string.extracting_text);
							// The whole text file is registered as a one-page document.
							cloudTxtExtraction(file_path, 1);
						} else {
							if (State.FileName.startsWith("file://")) {
								State.FileName = State.FileName.replace("file://", "");
							}
							// The extension checks ignore case, so .PDF and .TXT also match; with
							// any other extension this thread extracts nothing.
							if (State.FileName.toLowerCase().endsWith(PDF)) {
								File l = new File(State.FileName);
								// Wait up to a minute for the file to appear
								for (int i = 0; i < (60 * 2); i++) {
									// Each pass sleeps 500 ms; an interrupt is only logged, and
									// the wait goes on with the next pass.
									if (l.exists())
										break;
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (PageReaderState.StopTextExtractionThread)
										break;
								}
								if (!l.exists()) {
									System.out.println("PdfPath was never found:"
											+ State.FileName);
								}
								// Only the first extractor, PDFBox, is handled here; a PDF set to
								// any other TextExtractor value is not extracted by this thread.
								if (State.TextExtractor.equals(TextExtractors[0])) {
									Log.i("PageReader", "pdfPdfBoxExtraction...");
									pdfPdfBoxExtraction();
								}
							} else if (State.FileName.toLowerCase().endsWith(TXT)) {
								txtExtraction(State.FileName);
							}
						}
					} else if (!PageReaderState.StopTextExtractionThread) {
						// A null file name cannot be read, so clients get MSG_ERROR_LOADING_PDF
						// unless a stop was requested.
						NotifySpeakerManagers(BlockId);
					}
				} catch (MalformedInputException e) {
					// Bytes the chosen charset cannot decode are reported as MSG_MALFORMED_INPUT,
					// and this happens even after a stop request.
					NotifySpeakerManagersMalformedInput(BlockId);
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// A failed host lookup is reported as MSG_ERROR_NETWORK_ERROR. This catch must
					// come before the IOException catch because UnknownHostException is a subclass
					// of IOException.
					if (!PageReaderState.StopTextExtractionThread)
						NotifySpeakerManagersNetworkError();
				} catch (IOException e) {
					e.printStackTrace();
					// Other I/O failures mark the load as failed and send MSG_ERROR_LOADING_PDF.
					ErrorLoadingPDF = true;
					if (!PageReaderState.StopTextExtractionThread) {
						NotifySpeakerManagers(BlockId);
					}
				} catch (CloudOCRFailedException e) {
					if (!PageReaderState.StopTextExtractionThread) {
						NotifySpeakerManagers(BlockId);
					}
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorLoadingPDF = true;
					if (!PageReaderState.StopTextExtractionThread) {
						NotifySpeakerManagers(BlockId);
					}
				} finally {
					AwakeReader.release();
				}
				// Leaves the foreground state after the wake lock is released, and this also
				// removes the page notification.
				stopForegroundCompat(R.string.page_reader_started);
			}
			System.out.println(" Caching Thread is now down  page: " + State.getPage());
			try {
				// Pre-caching happens only when header or footer removal is on and no stop was
				// requested, and only when the document has more than one page and fewer than six
				// pages have been queued.
				if ((State.TakeOutHeader || State.TakeOutFooter)
						&& !PageReaderState.StopTextExtractionThread) {
					tot = Sdbi.getPageCount(PageReaderService.this, State.Hash);
					if (tot > 1 && pre_cache_count < 6) {
						Log.i("PageReader", "Caching page: " + pre_cache_count + " doc_page: "
								+ (State.getPage() + 1));

						// NextPage and NextPageBlockId are service fields that doNextPage reads
						// later, so each pre-cache step overwrites the previous request.
						NextPage = new PlayThis();
						NextPage.copyObj(State);
						// The next page wraps around with (page % tot) + 1: page 4 of 12 goes to
						// 5, and page 12 of 12 goes to 1.
						NextPage.setPage((NextPage.getPage() % tot) + 1);
						NextPage.setCallBack(false);
						NextPage.setSentence(1);
						NextPageBlockId = BlockId;
						pre_cache_count++;
						// doNextPage runs on mHandler's thread rather than on this extraction
						// thread.
						mHandler.post(doNextPage);
					}
				}
			} catch (InvalidPageNumberException e) {
				e.printStackTrace();
			} catch (InvalidSentenceNumberException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Registers the text file as a one-page document, writes the spoken page label as sentence
		 * 1, and then streams each line into the parser until the end of the file or a stop.
		 */
		public void txtExtraction(String str) throws IOException {
			if (State.getPage() == 2)
				return;
			File temp_f = new File(str);
			// UTF-8 is used when State carries no codec.
			String codec = "UTF-8";
			if (State.Codec != null)
				codec = State.Codec;
			// A reader built from a Charset replaces undecodable bytes instead of throwing. An
			// unknown codec name makes Charset.forName throw an unchecked exception, which run()
			// handles as a general load failure.
			InputStreamReader stream = new InputStreamReader(new FileInputStream(temp_f),
					Charset.forName(codec));
			if (!Sdbi.existsPdfFile(PageReaderService.this, State.Hash)) {
				Sdbi.putPdfFile(PageReaderService.this, State.FileName, 1, State.Hash,
						State.Language, State.Codec, "", Const.Gtype.LOCAL);
			} else {
				PageSentence vals = Sdbi.getCurrentPosition(PageReaderService.this, State.Hash);
				// If the cached codec differs from the requested one (a null State.Codec also
				// counts as different), page 1 is reset to PAGE_NOT_STARTED so that it is
				// extracted again.
				if (!vals.Codec.equals(State.Codec)) {
					Sdbi.updatePage(PageReaderService.this, State.Hash, 1, CacheProvider.PAGE_NOT_STARTED);
				}
			}

			Sentence chck = Sdbi.getSentence(PageReaderService.this, State.Hash, State.getPage(),
					1);
			// Sentence 1 of a page holds the spoken page label and is written only if it is not
			// already complete, so reading the page again keeps the existing entry.
			if (chck.Status != CacheProvider.SENTENCE_COMPLETE) {
				Sdbi.putSentence(
						PageReaderService.this,
						State.Hash,
						State.getPage(),
						1,
						getString(R.string.page_read) + " " + State.getPage(), CacheProvider.SENTENCE_COMPLETE);
			}
			// A blank NOT_STARTED entry is placed at the parser's resume position unless that
			// sentence is already complete.
			if (Sdbi.getSentence(PageReaderService.this, State.Hash, State.getPage(),
					mSentenceParcer.getSentenceRead()).Status != CacheProvider.SENTENCE_COMPLETE) {
				Sdbi.putSentence(PageReaderService.this, State.Hash, State.getPage(),
						mSentenceParcer.getSentenceRead(), " ", CacheProvider.SENTENCE_NOT_STARTED);
			}
			BufferedReader br = new BufferedReader(stream);
			String line;
			// readLine removes line terminators, so each line reaches the parser without its
			// break.
			while ((line = br.readLine()) != null) {
				if (PageReaderState.StopTextExtractionThread)
					break;
				mSentenceParcer.write(line);
			}
			// The parser's last pending sentence is cached only when the read was not stopped.
			if (!PageReaderState.StopTextExtractionThread)
				mSentenceParcer.cacheLastSentence();
			// Closing the BufferedReader also closes the FileInputStream beneath it.
			br.close();
			return;
		}

		public ByteBuffer readLine(BufferedReader br) {
			List<Byte> lst = new ArrayList<Byte>();
			int b;
			try {
				while ((b = (byte) br.read()) != -1 && b != 10 && b != 13) {
					lst.add((byte) b);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			ByteBuffer bytes = ByteBuffer.allocate(lst.size());
			for (int i = 0; i < lst.size(); i++) {
				bytes.put((byte) lst.get(i));
			}
			return bytes;
		}

		/**
		 * Follows the same flow as txtExtraction for the downloaded text file, with two
		 * differences: a page already complete under the same codec returns at once, and the
		 * decoder throws on malformed input instead of replacing it.
		 */
		public void cloudTxtExtraction(String str, int page_count) throws IOException {
			File temp_f = new File(str);
			InputStream stream = new FileInputStream(temp_f);
			if (!Sdbi.existsPdfFile(PageReaderService.this, State.Hash)) {
				Sdbi.putPdfFile(PageReaderService.this, State.FileName, page_count, State.Hash,
						State.Language, State.Codec, "", Const.Gtype.LOCAL);
			} else {
				PageSentence vals = Sdbi.getCurrentPosition(PageReaderService.this, State.Hash);
				// page_count is passed as the page number to reset; with the value 1 from run(),
				// page 1 is reset.
				if (!vals.Codec.equals(State.Codec)) {
					Sdbi.updatePage(PageReaderService.this, State.Hash, page_count, CacheProvider.PAGE_NOT_STARTED);
				} else {
					char status = Sdbi.getPageStatus(PageReaderService.this, State.Hash,
							State.getPage());
					// A page already complete under the same codec is not extracted again, and the
					// stream opened above is closed before returning.
					if (status == CacheProvider.PAGE_COMPLETE) {
						stream.close();
						return;
					}
				}
			}
			if (Sdbi.getSentence(PageReaderService.this, State.Hash, State.getPage(), 1).Status != CacheProvider.SENTENCE_COMPLETE) {
				Sdbi.putSentence(
						PageReaderService.this,
						State.Hash,
						State.getPage(),
						1,
						getString(R.string.page_read) + " " + State.getPage(), CacheProvider.SENTENCE_COMPLETE);
			}
			if (Sdbi.getSentence(PageReaderService.this, State.Hash, State.getPage(),
					mSentenceParcer.getSentenceRead()).Status != CacheProvider.SENTENCE_COMPLETE) {
				Sdbi.putSentence(PageReaderService.this, State.Hash, State.getPage(),
						mSentenceParcer.getSentenceRead(), " ", CacheProvider.SENTENCE_NOT_STARTED);
			}
			String codec = "UTF-8";
			if (State.Codec != null)
				codec = State.Codec;
			CharsetDecoder decoder = Charset.forName(codec).newDecoder();
			DataInputStream in = new DataInputStream(stream);
			// The decoder is built with newDecoder(), whose default action for malformed input
			// is to throw, so reading throws it. run() turns that into MSG_MALFORMED_INPUT.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, decoder));
			String line;
			while ((line = br.readLine()) != null) {
				if (PageReaderState.StopTextExtractionThread)
					break;
				mSentenceParcer.write(line);
			}
			if (!PageReaderState.StopTextExtractionThread)
				mSentenceParcer.cacheLastSentence();
			br.close();
		}

		/**
		 * Loads the PDF only when needed, records or refreshes the cache entry with the page
		 * count, and runs PDFTextStripper on the current page unless that page is already
		 * PAGE_COMPLETE. It is synchronized on this thread object, not on the service.
		 */
		public synchronized void pdfPdfBoxExtraction(String filepath, String title, String gtype)
				throws InterruptedException {

			try {
				// Reusing PdfBoxDoc avoids parsing the file again for each page; a different path
				// closes the old document first.
				if (!filepath.equals(DocPath) || PdfBoxDoc == null) {
					if (PdfBoxDoc != null) {
						PdfBoxDoc.close();
					}
					PdfBoxDoc = openPDFFile(filepath);
					DocPath = filepath;
				}
				int number_of_pages = PdfBoxDoc.getNumberOfPages();
				if (!Sdbi.existsPdfFile(PageReaderService.this, State.Hash)) {
					Sdbi.putPdfFile(PageReaderService.this, filepath, number_of_pages, State.Hash,
							State.Language, State.Codec, title, gtype);
				} else {
					PageSentence p = Sdbi.getCurrentPosition(PageReaderService.this, State.Hash);
					// An existing entry keeps its stored position and language and takes the new
					// page count, codec, title and type.
					Sdbi.updatePdfFile(PageReaderService.this, State.Hash, number_of_pages, p.Page,
							p.Sentence, p.Language, State.Codec, title, gtype);
				}
				// The count is read back from the cache, and reaching it sets DocumentDone; for
				// example, page 10 of 10 sets it.
				number_of_pages = Sdbi.getPageCount(PageReaderService.this, State.Hash);
				if (State.getPage() >= number_of_pages) {
					DocumentDone = true;
				}
				if (Sdbi.getPageStatus(PageReaderService.this, State.Hash, State.getPage()) != CacheProvider.PAGE_COMPLETE) {
					// The start and end page are both the current page, so each thread extracts
					// one page. Position sorting is off, so text comes in content-stream order.
					PDFTextStripper stripper = new PDFTextStripper((String) null);
					stripper.setStartPage(State.getPage());
					stripper.setEndPage(State.getPage());
					stripper.setSortByPosition(false);
					Sentence check = Sdbi.getSentence(PageReaderService.this, State.Hash,
							State.getPage(), 1);
					if (check.Status != CacheProvider.SENTENCE_COMPLETE) {
						Sdbi.putSentence(PageReaderService.this, State.Hash, State.getPage(), 1,
								getString(R.string.page_read) + " " + State.getPage(), CacheProvider.SENTENCE_COMPLETE);
					}
					if (Sdbi.getSentence(PageReaderService.this, State.Hash, State.getPage(),
							mSentenceParcer.getSentenceRead()).Status != CacheProvider.SENTENCE_COMPLETE) {
						Sdbi.putSentence(PageReaderService.this, State.Hash, State.getPage(),
								mSentenceParcer.getSentenceRead(), " ", CacheProvider.SENTENCE_NOT_STARTED);
					}
					// The parser acts as the stripper's output writer, and the page is marked
					// PAGE_COMPLETE only after the last sentence is cached.
					stripper.writeText(PdfBoxDoc, mSentenceParcer);
					mSentenceParcer.cacheLastSentence();
					Sdbi.updatePage(PageReaderService.this, State.Hash, State.getPage(), CacheProvider.PAGE_COMPLETE);
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported to clients without changing the page status.
				e.printStackTrace();
				ErrorLoadingPDF = true;
				NotifySpeakerManagers(BlockId);
			} catch (IOException e) {
				e.printStackTrace();

				// Other I/O errors reset the page to PAGE_NOT_STARTED so that a later read
				// extracts it again.
				Sdbi.updatePage(PageReaderService.this, State.Hash, State.getPage(), CacheProvider.PAGE_NOT_STARTED);
				ErrorLoadingPDF = true;
				NotifySpeakerManagers(BlockId);
			} catch (StopThreadException e) {
				// On StopThreadException the page is reset and the sentence in progress is
				// blanked, so the partial page is not taken as cached; no client is notified.
				Sdbi.updatePage(PageReaderService.this, State.Hash, State.getPage(), CacheProvider.PAGE_NOT_STARTED);
				Sdbi.updateSentence(PageReaderService.this, State.Hash, State.getPage(),
						mSentenceParcer.getSentenceRead(), " ", CacheProvider.SENTENCE_NOT_STARTED);
				e.printStackTrace();

				Sdbi.updatePage(PageReaderService.this, State.Hash, State.getPage(), CacheProvider.PAGE_NOT_STARTED);
			} catch (NullPointerException e) {
				// Handled like an I/O error: the page is reset and MSG_ERROR_LOADING_PDF is sent.
				e.printStackTrace();

				Sdbi.updatePage(PageReaderService.this, State.Hash, State.getPage(), CacheProvider.PAGE_NOT_STARTED);
				ErrorLoadingPDF = true;
				NotifySpeakerManagers(BlockId);
			}
		}

		public synchronized void pdfPdfBoxExtraction() throws IOException, InterruptedException {
			// Passes State's file name and its GDrive title and type, which are stored in the
			// cache entry.
			pdfPdfBoxExtraction(State.FileName, State.GDriveFileTitle, State.GDriveFileType);
		}

		public PDDocument openPDFFile(String pdfFile) throws IOException, InterruptedException {
			PDDocument document = null;
			// PDFBox keeps parsed objects in a scratch file at a fixed path, so every load reuses
			// the same scratch location.
			new File("/sdcard/pdftospeech/").mkdirs();
			File scr = new File("/sdcard/pdftospeech/tmp_scratch");
			boolean force = false;
			// The PDF is opened before the scratch file, so a missing PDF leaves no scratch file
			// open; PDFBox's parser closes the PDF's stream when it is done.
			FileInputStream pdf_in = new FileInputStream(pdfFile);
			RandomAccessFile scratch_file = new RandomAccessFile(scr, "rw");
			document = PDDocument.load(pdf_in, scratch_file, force);
			if (document == null) {
				throw new IOException("Document could not load.");
			}
			return document;
		}

		public void decimatePicture(String input_path, String output_path)
				throws IOException {
			String path = input_path;
			String out = output_path;
			double percent = (double) LIMIT / (double) new File(path).length();

			Bitmap bitmapOrg = BitmapFactory.decodeFile(path);

			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();

			int newWidth = (int) (bitmapOrg.getWidth() * percent);
			int newHeight = (int) (bitmapOrg.getHeight() * percent);

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix,
					true);
			FileOutputStream out_f = new FileOutputStream(out);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out_f);
			out_f.close();
		}
	}

	int NextPageBlockId;
	PlayThis NextPage = null;
	/**
	 * Runs on mHandler and starts a reader for NextPage when that page is not yet cached.
	 * Otherwise it moves NextPage on with the same wrap-around and posts itself again, and each
	 * skipped page counts toward the limit of six. For example, with tot 5, a complete page 5 is
	 * skipped and page 1 is tried next.
	 */
	public final Runnable doNextPage = new Runnable() {
		public void run() {
			try {
				if (NextPage != null) {
					if (pre_cache_count < 6) {
						if (Sdbi.getPageStatus(PageReaderService.this, NextPage.Hash,
								NextPage.getPage()) != CacheProvider.PAGE_COMPLETE) {
							// from_user is false here, so pre_cache_count keeps its count instead
							// of resetting.
							startNewPageReader(NextPage, NextPageBlockId, false);
						} else {
							int tot = Sdbi.getPageCount(PageReaderService.this, NextPage.Hash);
							if (tot > 1) {
								Log.i("PageReader", "Caching page: " + pre_cache_count + " doc_page: "
										+ (NextPage.getPage() + 1));
								NextPage.setPage((NextPage.getPage() % tot) + 1);
								pre_cache_count++;
								mHandler.post(doNextPage);
							}
						}
					} else {
						Log.i("PageReader", "Done caching 6 pages.");
					}
				}
			} catch (InvalidPageNumberException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decides whether to start a reader, replace the running one, or pass it a new sentence. The
	 * helper's install step locks the same service monitor, so assignments to ReaderThread do not
	 * interleave.
	 */
	public synchronized void startNewPageReader(PlayThis fp, int block_id, boolean from_user) {
		if (ReaderThread == null) {
			// A user request resets the pre-cache count to zero.
			if (from_user) {
				pre_cache_count = 0;
			}
			ReaderThread = new PageReaderThread(block_id, fp);
			ReaderThread.setName("Text Extraction");
			ReaderThread.start();
		} else if (ReaderThread.isAlive()) {
			// We have a new fp, set it so it will play at the right time.
			if (ReaderThread.getPlayState().FileName != null) {
				if (fp.FileName != null) {
					// The running reader is replaced when the file differs, or when the page
					// differs and fp.DoitNow is set; a page change without DoitNow leaves the
					// running reader alone.
					if ((ReaderThread.getPlayState().getPage() != fp.getPage() && fp.DoitNow)
							|| ReaderThread.getPlayState().FileName.compareTo(fp.FileName) != 0) {
						// Only one replacement can be pending; a request that arrives while one
						// waits is dropped.
						if (waiting_on_one == false) {
							waiting_on_one = true;
							ReaderThread.StopThreads();
							final PlayThis tmp = fp;
							final boolean from_user_tmp = from_user;
							final int f_block_id = block_id;
							(new Thread(new Runnable() {
								public void run() {
									try {
										// The join happens on a separate thread, so the thread
										// handling messages is not blocked while the old reader
										// finishes.
										ReaderThread.join();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// Installs the new reader under the same monitor that
									// startNewPageReader holds.
									synchronized (PageReaderService.this) {
										if (from_user_tmp) {
											pre_cache_count = 0;
										}
										ReaderThread = new PageReaderThread(f_block_id, tmp);
										ReaderThread.setName("Text Extraction");
										ReaderThread.start();
										waiting_on_one = false;
									}
								}
							})).start();
						}
					}
				} else {
					// A request without a file name, made while a file is being read, is answered
					// with MSG_ERROR_LOADING_PDF.
					NotifySpeakerManagers(block_id);
				}
			} else {
				// When the running reader has no file name, a user request only moves its callback
				// sentence.
				if (from_user)
					ReaderThread.setCallBackSentence(fp.getSentence());
			}
		} else {
			// A reader that has ended is replaced directly, unless a helper is already waiting to
			// install one.
			if (waiting_on_one == false) {
				if (from_user) {
					pre_cache_count = 0;
				}
				ReaderThread = new PageReaderThread(block_id, fp);
				ReaderThread.setName("Text Extraction");
				ReaderThread.start();
			}
		}
	}

	/**
	 * Messengers added through MSG_REGISTER_CLIENT; each Notify method removes any client whose
	 * send throws RemoteException.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	boolean mIsBound;
	/**
	 * Matches "&#" plus 3 or 4 digits and ";", for example "&#8217;".
	 */
	final Pattern HtmleCodePre = Pattern.compile("&#\\d\\d\\d\\d?;");
	/**
	 * Matches "&", four word characters and ";", for example "&nbsp;".
	 */
	final Pattern HtmleCode2 = Pattern.compile("&\\w\\w\\w\\w;");

	@Override
	public IBinder onBind(Intent intent) {
		// Clients communicate with the service only through mMessenger, whose messages go to
		// IncomingHandler.
		return mMessenger.getBinder();
	}

	HashMap<String, String> HtmlCodes;
	HashMap<String, String> HtmlCodes2;

	/**
	 * Each asset line is tab-separated, with the second column as key and the first as value. If
	 * an asset cannot be read, HtmlCodes is null.
	 */
	@Override
	public void onCreate() {
		try {
			HtmlCodes = new HashMap<String, String>();
			HtmlCodes2 = new HashMap<String, String>();
			AssetManager assetManager = getAssets();
			InputStream epubInputStream = assetManager.open("map_html_code.csv");
			String strLine;
			String[] values;
			// Both assets are opened before either one is read, so a missing second asset fails
			// before any entries are added.
			InputStream epubInputStream2 = assetManager.open("map_2_html_code.csv");
			DataInputStream in = new DataInputStream(epubInputStream);
			// An InputStreamReader built without a charset uses the platform default encoding.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while ((strLine = br.readLine()) != null) {
				values = strLine.split("\t");
				HtmlCodes.put(values[1], values[0]);
			}
			br.close();
			in = new DataInputStream(epubInputStream2);
			br = new BufferedReader(new InputStreamReader(in));
			while ((strLine = br.readLine()) != null) {
				values = strLine.split("\t");
				HtmlCodes2.put(values[1], values[0]);
			}
			br.close();
		} catch (IOException e) {
			HtmlCodes = null;
			e.printStackTrace();
		}
		try {
			// Looks up startForeground and stopForeground by reflection; where they are missing,
			// both fields stay null and the wrappers skip the platform call.
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
	}

	@Override
	public void onDestroy() {
		// Stops and joins the reader before closing the shared PDF, so the document is not closed
		// while the thread may still be reading it.
		if (ReaderThread != null) {
			ReaderThread.StopThreads();
			try {
				ReaderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if (PdfBoxDoc != null) {
				PdfBoxDoc.close();
				PdfBoxDoc = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Releases PDFBox's static font resources.
		PDFont.clearResources();
	}

	public void NotifySpeakerManagers(int block_id) {
		// The loop runs from the end, so removing a dead client at index i does not shift the
		// entries still to be visited; each Notify method works this way.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR_LOADING_PDF;
				msg.arg1 = block_id;
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	public void NotifySpeakerManagersNetworkError() {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_ERROR_NETWORK_ERROR;
				// This message carries no block id.
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	/**
	 * The page and sentence numbers are only logged; clients receive just the block id in arg1.
	 */
	public void NotifySpeakerManagerSentenceReady(int block_id, int p, int s) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.arg1 = block_id;
				msg.what = MSG_SENTENCE_READY;
				Log.i(Const.LogTags.SpkLogTag, "(PageReader)Notifying Speaker Manager the Page " + p
						+ " and Sentence " + s + " is ready");
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	public void NotifySpeakerManagerForbiden(int block_id) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.arg1 = block_id;
				msg.what = MSG_FORBIDEN;
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	public void NotifySpeakerManagersMalformedInput(int block_id) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_MALFORMED_INPUT;
				msg.arg1 = block_id;
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	/**
	 * Sends MSG_UPDATE_OCR_UPLOAD_STATUS with progress, total, message resource id and block id
	 * in the Bundle.
	 */
	public void NotifySpeakerManagersOcrUploadStatus(int block_id, int progress, int total,
			int message) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_OCR_UPLOAD_STATUS;
				Bundle b = new Bundle();
				b.putInt(UpdateOcrProgress, progress);
				b.putInt(UpdateOcrTotal, total);
				b.putInt(UpdateOcrMessage, message);
				b.putInt(UpdateOcrBlockId, block_id);
				// The values travel in the Bundle under the UpdateOcr keys, not in arg1 or arg2.
				msg.setData(b);
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	private static final void writeDocument(PDDocument doc, String fileName) throws IOException,
			COSVisitorException {
		FileOutputStream output = null;
		COSWriter writer = null;
		try {
			output = new FileOutputStream(fileName);
			writer = new COSWriter(output);
			writer.write(doc);
		} finally {
			if (output != null) {
				output.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * MSG_READ_PAGE expects a PlayThis in obj and the block id in arg1, and it counts as a user
	 * request. MSG_CURRENT_PAGE is accepted and ignored.
	 */
	class IncomingHandler extends Handler { // Handler of incoming messages
											// from clients.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				mClients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			case MSG_READ_PAGE:
				PlayThis fp = (PlayThis) msg.obj;
				startNewPageReader(fp, msg.arg1, true);
				break;
			case MSG_CURRENT_PAGE:
				break;
			case MSG_CANCEL_READ:
				// Cancelling only raises the stop flag; the thread is neither joined nor cleared,
				// so once it ends, startNewPageReader sees it as not alive and replaces it.
				if (ReaderThread != null)
					ReaderThread.StopThreads();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	// Target we publish for clients to send messages to IncomingHandler.
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Parameter types used to find startForeground(int, Notification) and stopForeground(boolean)
	 * by reflection.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] { int.class,
			Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays reused on each reflective call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	/**
	 * This is a wrapper around the startForeground method, invoked by
	 * reflection when it is available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		CharSequence ticker = (Text == null) ? "PDF-to-Speech" : Text;
		CharSequence contentTitle = "PDF-to-Speech";
		CharSequence contentText = ticker;
		// FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes its extras; tapping
		// the notification opens PDFLabTwo.
		PendingIntent contentIntent = PendingIntent.getActivity(PageReaderService.this, 0,
				new Intent(PageReaderService.this, PDFLabTwo.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(PageReaderService.this, contentTitle, contentText,
				contentIntent);
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("ApiDemos", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("ApiDemos", "Unable to invoke startForeground", e);
			}
			return;
		}

	}

	/**
	 * This is a wrapper around the stopForeground method, invoked by
	 * reflection when it is available.
	 */
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// TRUE asks the platform to remove the notification along with the foreground state.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				// Should not happen.
				Log.w("ApiDemos", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				// Should not happen.
				Log.w("ApiDemos", "Unable to invoke stopForeground", e);
			}
			return;
		}
	}

}
