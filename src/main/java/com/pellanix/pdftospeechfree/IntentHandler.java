/*
 * Accepts an incoming intent, such as a share or a view of a file, and turns it into a play
 * request for SpeakerManagerService. onCreate starts and binds the service, and onServiceConnected
 * wraps the binder in mService, registers a reply messenger and only then handles the intent. A
 * file: URI or a provider's DATA column gives a path that must end in pdf or txt. Shared text is
 * written to a .txt file. Other content URIs are copied into the download folder on a background
 * thread. Each path reaches the service as a MSG_PLAY_FILE message, and on success a viewer
 * activity is opened and this one finishes.
 */
package com.pellanix.pdftospeechfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.speech.SpeakerManagerService;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class IntentHandler extends Activity {
	/**
	 * Set to true as soon as the bind is requested, before any connection arrives, so
	 * doUnbindService still unbinds if the service never connected.
	 */
	boolean mIsBound;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every play message in
	 * this class goes through it.
	 */
	private Messenger mService;
	/**
	 * Sent as replyTo in the register and unregister messages so the service can tell which client
	 * is talking.
	 */
	final Messenger SpeakerManagerIncomingHandler = new Messenger(
			new SpeakerManagerIncomingHandler());

	/**
	 * Computed once when the class loads; saveStreamToFile places both the partial and the
	 * complete copies here.
	 */
	public static String DOWLOAD_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/download/";
	/**
	 * Set by LoadFileContentProvider and read by saveStreamToFile and its copy thread, so it must
	 * be assigned before saveStreamToFile runs.
	 */
	Uri ContentForNewFile;
	Dialog SaveAttashment;
	/**
	 * Read by the cancel button to interrupt the copy, and cleared once a copy finishes.
	 */
	Thread SaveAttashmentThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the service before binding keeps it running after onDestroy unbinds.
		startService(new Intent(this, SpeakerManagerService.class));
		doBindService();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	class SpeakerManagerIncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			super.handleMessage(msg);
		}

	}

	void doBindService() {
		// BIND_AUTO_CREATE creates the service if needed; the connection arrives later through
		// mConnection.
		bindService(new Intent(this, SpeakerManagerService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
			if (mService != null) {
				try {
					// 2: unregister client
					Message msg = Message.obtain(null, Const.Msg.SpkServ.MSG_UNREGISTER_CLIENT);
					msg.replyTo = SpeakerManagerIncomingHandler;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Intent handling starts from onServiceConnected, so mService is already set when the first
	 * play message is sent.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				// 1: register client
				Message msg = Message.obtain(null, Const.Msg.SpkServ.MSG_REGISTER_CLIENT);
				msg.replyTo = SpeakerManagerIncomingHandler;
				mService.send(msg);

				// Runs only after the register message has been sent, so the service knows this
				// client before any play request.
				myOnlyTaskInLive();

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// With mService null, doUnbindService skips the unregister message but still unbinds.
			mService = null;
		}
	};

	/**
	 * Unwraps an intent nested under the FileIntent extra, then checks and plays an ImageURI extra
	 * if one is present. Either way the intent goes on to playFileFromIntent, whose result is
	 * returned.
	 */
	public boolean LoadFileFromIntent() throws RemoteException,
			CloneNotSupportedException, CloudFeatureOffException {

		Intent i = getIntent();

		if (i.hasExtra(Const.Msg.Instruct.FileIntent)) {
			i = (Intent) i.getExtras().get(
					Const.Msg.Instruct.FileIntent);
		}

		if (i.hasExtra(Const.Msg.Instruct.ImageURI)) {
			String ImagePath = i.getStringExtra(Const.Msg.Instruct.ImageURI);

			Uri tmpUri = Uri.parse(ImagePath);
			String tmpUriPath = tmpUri.getPath();
			if (getOCRFromPictureUsingFilePath(tmpUriPath)) {
				finish();
			}

		}

		return playFileFromIntent(i);

	}

	/**
	 * ACTION_SEND goes to loadFromActionSend, and any other action, or none, resolves the data URI
	 * to a file path. Returns false for a null intent, a null URI, an empty cursor or a path
	 * without a pdf or txt ending.
	 */
	public boolean playFileFromIntent(Intent data)
			throws CloneNotSupportedException, RemoteException,
			CloudFeatureOffException {

		boolean ans = false;

		if (data != null) {
			if (data.getAction() != null) {
				if (data.getAction().equals(Intent.ACTION_SEND)) {
					ans = loadFromActionSend(data);
				} else {
					Uri uri = data.getData();
					String filePath = null;

					if (uri != null) {
						// A file: URI carries its path directly; any other URI is queried for the
						// MediaStore DATA column.
						if (uri.toString().startsWith("file:")) {
							filePath = uri.getPath();
						} else {
							Cursor c = this.getContentResolver().query(uri,
									null, null, null, null);
							if (c != null) {
								if (c.moveToFirst()) {
									int id = c
											.getColumnIndex(MediaStore.Images.Media.DATA);
									// With no DATA column there is no file path, so the content is
									// copied instead. The cursor is closed here because the early
									// return skips the close below.
									if (id == -1) {
										c.close();
										return LoadFileContentProvider(data);
									} else {
										filePath = c.getString(id);
									}
								}
								c.close();
							}
						}
					}

					// filePath stays null when the query returns no cursor or no rows, leaving ans
					// false.
					if (filePath != null) {
						if (getOCRFromPictureUsingFilePath(filePath)) {
							ans = true;
						} else {
							ans = false;
						}
					}
				}
			} else {
				// With no action, the same resolution is used as in the branch above.
				Uri uri = data.getData();
				if (uri != null) {
					String filePath = null;

					if (uri.toString().startsWith("file:")) {
						filePath = uri.getPath();
					} else {
						Cursor c = this.getContentResolver().query(uri, null,
								null, null, null);
						if (c != null) {
							if (c.moveToFirst()) {
								int id = c
										.getColumnIndex(MediaStore.Images.Media.DATA);
								if (id == -1) {
									c.close();
									return LoadFileContentProvider(data);
								} else {
									filePath = c.getString(id);
								}
							}
							c.close();
						}
					}

					if (filePath != null) {
						if (getOCRFromPictureUsingFilePath(filePath)) {
							ans = true;
						} else {
							ans = false;
						}
					}
				}
			}
		}
		return ans;
	}

	private boolean loadFromActionSend(Intent data) {
		final String t_url = data.getStringExtra(Intent.EXTRA_TEXT);
		boolean ans = false;
		if (t_url != null) {
			try {
				// The file name comes from the text's hash, so the same text overwrites the same
				// file. A hash of -42 gives "-42.txt".
				int hashcode = t_url.hashCode();
				String new_path = Const.PDFTOSPEECH_DOWNLOADS + hashcode + ".txt";
				FileWriter writer = new FileWriter(new_path);
				writer.write(t_url);
				writer.close();

				Bundle b = new Bundle();
				b.putString(Const.Msg.Instruct.FileName, new_path);
				// 1004: ask the manager service to play the file
				Message msg = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_FILE);
				msg.setData(b);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();

				}
				// Reached even when sending fails; only an IOException while writing leaves ans
				// false.
				ans = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			Bundle bu = data.getExtras();
			// With no text, the stream URI goes to the service as a string, with no copy and no
			// extension check.
			Uri uri = (Uri) bu.getParcelable(Intent.EXTRA_STREAM);
			if (uri != null) {
				Message msg = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_FILE);
				Bundle b = new Bundle();
				b.putString(Const.Msg.Instruct.FileName, uri.toString());
				msg.setData(b);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				ans = true;
			}
		}

		return ans;
	}

	/**
	 * Wraps the path under the FileName key; a RemoteException is only logged.
	 */
	private void SendPlayMessage(String file_path) {

		Bundle bundle = new Bundle();
		bundle.putString(Const.Msg.Instruct.FileName, file_path);

		Message m = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_FILE);
		m.setData(bundle);
		try {
			mService.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the exact types application/pdf and text/plain are saved. Any other type returns false.
	 * An intent without a type takes the provider's type for its URI.
	 */
	public boolean LoadFileContentProvider(Intent i) {
		boolean ans = false;
		if (i != null) {
			if (i.getData() != null) {
				// Stored in the field that saveStreamToFile and its copy thread read.
				ContentForNewFile = i.getData();
				try {
					String type = i.resolveType(this);
					if (Const.Mime.PDF.equals(type)) {
						ans = saveStreamToFile(".pdf");
					} else if ("text/plain".equals(type)) {
						ans = saveStreamToFile(".txt");
					}
				} catch (WrongInputException e) {
					e.printStackTrace();
				}
			}
		}
		return ans;
	}

	/**
	 * Sends the path to the service and returns true only for pdf or txt endings. Otherwise it
	 * shows a dialog whose OK button finishes the activity.
	 */
	public boolean getOCRFromPictureUsingFilePath(String filePath)
			throws CloudFeatureOffException {
		boolean ans = false;


		if (!isProperExtension(filePath)) {
			showDialog(IntentHandler.DIALOG_MAYBE_NOT_TXTPDF);
		} else {
			ans = true;
			SendPlayMessage(filePath);
		}

		return ans;
	}

	/**
	 * Keeps a copy per URI hash. If the complete copy exists, it sends the play message at once
	 * and returns true. Otherwise it starts the copy thread and returns false, and the thread then
	 * plays the file and finishes by itself.
	 */
	public boolean saveStreamToFile(final String ext) throws WrongInputException {

		boolean ans = false;
		if (!ContentForNewFile.toString().contains("content:")) {
			throw new WrongInputException();
		}

		// The minus sign is removed, so a hash of -123 gives "PDF123C." followed by ext, the same
		// name as a hash of 123.
		String hashcode = "" + ContentForNewFile.hashCode();

		String pdf_dowloaded_path_complete = DOWLOAD_FOLDER + "PDF"
				+ hashcode.replace("-", "") + "C." + ext;

		File completely_downloaded = new File(pdf_dowloaded_path_complete);
		// A name ending in "C" marks a finished copy, because bytes are written under the name
		// without "C" and renamed only after a full read.
		if (!completely_downloaded.exists()) {
			SaveAttashment = new Dialog(this);
			SaveAttashment.setContentView(R.layout.text_process_dialog);
			SaveAttashment.setTitle("Saving Attashment");
			Button cancel = (Button) SaveAttashment.findViewById(R.id.cancel);
			TextView message = (TextView) SaveAttashment
					.findViewById(R.id.message);
			message.setText("Saving attashment to Dowloads...");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SaveAttashment.dismiss();
					// The copy thread stops at its next read and plays nothing.
					Thread copy = SaveAttashmentThread;
					if (copy != null) {
						copy.interrupt();
					}
					finish();
				}
			});

			// The copy runs off the UI thread while the dialog is shown; this method returns
			// before the copy ends.
			SaveAttashmentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						new File(PageReaderService.PDFTOSPEECH_TMP_FOLDER).mkdirs();
						InputStream Stream = getContentResolver().openInputStream(
								ContentForNewFile);
						getContentResolver();
						String hashcode = "" + ContentForNewFile.hashCode();
						String pdf_dowloaded_path = DOWLOAD_FOLDER + "PDF"
								+ hashcode.replace("-", "") + "." + ext;

						String pdf_dowloaded_path_complete = DOWLOAD_FOLDER
								+ "PDF" + hashcode.replace("-", "") + "C." + ext;
						// Write to a temporary name first, then rename once complete
						File of = new File(pdf_dowloaded_path);
						FileOutputStream ostream = new FileOutputStream(of);
						byte b[] = new byte[1000];
						int r = 0;
						// The interrupt flag is checked before each read of up to 1000 bytes.
						while (!Thread.currentThread().isInterrupted() && (r = Stream.read(b)) != -1) {
							ostream.write(b, 0, r);
						}
						ostream.close();
						Stream.close();
						// Cancelled: the partial copy keeps its temporary name.
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						File complete = new File(pdf_dowloaded_path_complete);
						// After the rename, later calls for this URI take the finished-copy
						// branch.
						of.renameTo(complete);
						SaveAttashment.dismiss();
						SaveAttashmentThread = null;

						// The service gets the finished name, and then the viewer activity opens.
						SendPlayMessage(pdf_dowloaded_path_complete);

						Intent Intt = new Intent();
						Intt.setAction(Intent.ACTION_VIEW);
						Intt
								.setType(Const.IntentAction.VIEW_FILE_MIME_TYPE);
						startActivity(Intt);
						finish();

					} catch (FileNotFoundException e) {
						SaveAttashment.dismiss();
						e.printStackTrace();
						finish();
					} catch (IOException e) {
						SaveAttashment.dismiss();
						e.printStackTrace();
						finish();
					}
				}
			});
			SaveAttashmentThread.start();

			SaveAttashment.show();
		} else {
			try {
				Bundle b = new Bundle();

				b.putString(Const.Msg.Instruct.FileName, pdf_dowloaded_path_complete);

				Message m = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_FILE);
				m.setData(b);

				// The finished copy is reused without copying again.
				mService.send(m);
				ans = true;

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ans;

	}

	/**
	 * Takes the last dot-separated piece, ignoring case: "/a/Book.PDF" gives true, "/x.y/file"
	 * gives "y/file" and false, and a path with no dot gives false.
	 */
	private boolean isProperExtension(String filePath)
			throws CloudFeatureOffException {
		if (filePath.contains(".")) {
			String p[] = (filePath.split("\\."));
			String extension = p[p.length - 1];
			if (extension.toLowerCase().compareTo("pdf") == 0
					|| extension.toLowerCase().compareTo("txt") == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Uses the same last-segment rule, checking for jpeg or jpg.
	 */
	private boolean isJpegExtension(String filePath) {
		if (filePath.contains(".")) {
			String p[] = (filePath.split("\\."));
			String extension = p[p.length - 1];
			if (extension.toLowerCase().compareTo("jpeg") == 0
					|| extension.toLowerCase().compareTo("jpg") == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Opens the viewer with CLEAR_TOP and finishes only on success. A false result leaves the
	 * activity up while a dialog or the copy thread is still running.
	 */
	void myOnlyTaskInLive() throws RemoteException, CloneNotSupportedException {
		try {
			if (LoadFileFromIntent()) {
				Intent Intt = new Intent();
				Intt.setAction(Intent.ACTION_VIEW);
				Intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Intt.setType(Const.IntentAction.VIEW_FILE_MIME_TYPE);
				startActivity(Intt);
				finish();
			}
		} catch (CloudFeatureOffException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passed to showDialog, which calls onCreateDialog with this id.
	 */
	final static int DIALOG_MAYBE_NOT_TXTPDF = 7;
	private static final int DIALOG_ACCOUNTS = 55;
	private static final int DIALOG_CLOUD_FEATURE_OFF = 16;

	boolean showingDialogAccount = false;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MAYBE_NOT_TXTPDF:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.maybenotpdftxtfile))
					.setCancelable(false).setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PDFLabTwo.NowPlaying.FileName = null;
									finish();

								}
							});
			dialog = builder.create();
			break;

		case DIALOG_CLOUD_FEATURE_OFF:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage(getString(R.string.cloud_feature_is_off))
					.setCancelable(false).setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									PDFLabTwo.NowPlaying.FileName = null;
									Intent inte = new Intent();
									inte.setClass(IntentHandler.this,
											PDFLabTwo.class);
									startActivity(inte);

									finish();

								}
							});
			dialog = builder2.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

}
