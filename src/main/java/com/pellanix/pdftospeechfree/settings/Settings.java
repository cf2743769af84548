/*
 * Builds the settings screen in code on top of the entries loaded from the settings XML resource.
 * Most entries do not change anything here: they broadcast an intent, often wrapping an
 * android.os.Message addressed to the speech manager, and other components act on it. The share
 * entry and the text size entry open their dialogs through onCreateDialog, and the text size
 * dialog writes its result into the static PDFLabTwo.TextSize. The shared preferences seed the
 * checkboxes when the screen is built. A receiver for the cloud-feature-off broadcast is
 * registered in onResume and removed in onPause, so it only reacts while this screen is in the
 * foreground.
 */
package com.pellanix.pdftospeechfree.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.NowPlaying;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.pdftospeechfree.R;
import com.pellanix.pdftospeechfree.svoxpromo.SvoxPromo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Settings extends PreferenceActivity {


	int CurrLanguageSelected;

	
	/**
	 * Opened once in onCreate and read there to set the initial checkbox states; the cloud-off
	 * receiver also writes through it.
	 */
	SharedPreferences Preferences;

	Dialog ShowTextExtractionInfo;

	
	public final Handler mHandler = new Handler();


	/**
	 * Created in onCreate and registered or unregistered in onResume and onPause, guarded by the
	 * flag below.
	 */
	private CloudFeatureOffListener listener = null;

	/**
	 * Tracks whether listener is currently registered, so resume never registers it twice and
	 * pause never unregisters it when it is not registered, which would make unregisterReceiver
	 * throw IllegalArgumentException.
	 */
	private Boolean CloudFeatureOffListenerRegistered = false;
	/**
	 * The cloud-off receiver does nothing while this is null.
	 */
	CheckBoxPreference CloudFeatureOption = null;
	
	boolean skipOnce = false;

	
	/**
	 * Both dialogs are kept and reused across opens instead of being rebuilt each time.
	 */
	Dialog AboutDialog = null;
	Dialog TextSizeDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new CloudFeatureOffListener();

		// MODE_MULTI_PROCESS makes the file be re-read, so values another process writes are seen
		// here.
		Preferences = this.getSharedPreferences("PellaNixPdfToSpeech",
				MODE_MULTI_PROCESS);
		// Entries from the XML resource come first; everything built below is appended after them.
		addPreferencesFromResource(R.xml.settings);
		PreferenceScreen root = this.getPreferenceScreen();

		Preference promote = new Preference(this);
		promote.setTitle(R.string.promote_pdf_to_speech);
		promote.setSummary(R.string.share);
		this.workAroundSetPicture(promote, R.drawable.share);
		promote.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The HTML body is converted to styled text, and the MIME type lets the chooser
				// offer apps that send HTML.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.recomend_pdf_to_speech));
					emailIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(
									"<html><body>" +
									getString(R.string.check_out_pdf_to_speech)
									+
									"<br>" +
									getString(R.string.reads_your_pdfs)
									+
									" " +
									"<br><a href=\"https://apps.example/store/details?id=reader\">" +
									getString(R.string.pdf_website) +
									"</a> " +
									"<br>" +
									"</body></html>"));
					emailIntent.setType("text/html");
					

					// If no app handles ACTION_SEND, startActivity throws
					// ActivityNotFoundException, and the error dialog is built by the
					// EMAIL_SENDER_NOT_FOUND case of onCreateDialog.
					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						showDialog(Const.Msg.Err.EMAIL_SENDER_NOT_FOUND);
					}

				// Returning false reports the click as not handled; every other entry here returns
				// true.
				return false;
			}
		});
		// Added straight to the root, ahead of the categories created below.
		root.addItemFromInflater(promote);

		PreferenceCategory voice_settings_cat = new PreferenceCategory(this);
		voice_settings_cat.setTitle(R.string.voice_settings);
		root.addPreference(voice_settings_cat);

		Preference lang_pref = new Preference(this);
		lang_pref.setTitle(R.string.language);
		workAroundSetPicture(lang_pref, R.drawable.world);
		lang_pref.setSummary(R.string.language_summary);
		lang_pref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// This screen only sends SHOW_LANG_DIAG; whichever receiver listens for it
						// shows the language choice.
						Intent i = new Intent(
								Const.IntentFilter.SHOW_LANG_DIAG);
						sendBroadcast(i);
						return true;
					}
				});
		voice_settings_cat.addPreference(lang_pref);

		Preference lang_speed_pitch = new Preference(this);
		lang_speed_pitch.setTitle(R.string.speed_pitch);
		workAroundSetPicture(lang_speed_pitch, R.drawable.note);
		lang_speed_pitch.setSummary(R.string.speed_pitch_summary);
		lang_speed_pitch
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(
								Const.IntentFilter.SHOW_SPEED_PITCH);
						sendBroadcast(i);
						return true;
					}
				});
		voice_settings_cat.addPreference(lang_speed_pitch);

		final CheckBoxPreference mention_page = new CheckBoxPreference(this);
		// Defaults to true when the key is missing, and the box shows the stored value directly.
		mention_page.setChecked(Preferences.getBoolean(
				Const.Pref.SpkService.READ_PAGE_OPTION, true));
		mention_page.setTitle(R.string.read_page_title);
		mention_page.setSummary(R.string.read_page_number);
		workAroundSetPicture(mention_page, R.drawable.pagenum);
		mention_page
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(
								Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
						// A CheckBoxPreference toggles itself before its click listener runs, so
						// isChecked is already the new state: ticking sends arg1 1, unticking
						// sends 0.
						Message msg = Message
								.obtain(null, Const.Msg.SpkServ.MSG_MENTION_PAGE_NUMBER);
						if (mention_page.isChecked())
							msg.arg1 = 1;
						else
							msg.arg1 = 0;

						// The Message travels as a Parcelable extra under MessageObject, and the
						// receiver of SEND_MSG_TO_SPK_MAN reads it back from that key.
						i.putExtra(Const.Msg.Instruct.MessageObject, msg);

						sendBroadcast(i);
						return true;
					}
				});

		voice_settings_cat.addPreference(mention_page);

		final CheckBoxPreference mention_header = new CheckBoxPreference(this);
		// Inverted on purpose: a stored EXTRACT_HEADER of true, which is also the default, shows
		// the box unchecked, so a checked box means header extraction is off.
		mention_header.setChecked(!Preferences.getBoolean(
				Const.Pref.SpkService.EXTRACT_HEADER, true));
		mention_header.setTitle(R.string.extract_header_title);
		mention_header.setSummary(R.string.extract_header_summary);
		workAroundSetPicture(mention_header, R.drawable.header);
		mention_header.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(
						Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
				Message msg = Message
						.obtain(null, Const.Msg.SpkServ.MSG_SET_HEADER_EXTRACTION);
				// Keeps the same inversion: ticking the box sends arg1 0, meaning do not extract,
				// and unticking sends 1. This screen never writes the key itself; it is read again
				// on each onCreate.
				if (mention_header.isChecked())
					msg.arg1 = 0;
				else
					msg.arg1 = 1;

				i.putExtra(Const.Msg.Instruct.MessageObject, msg);

				sendBroadcast(i);
				return true;
			}
		});
		voice_settings_cat.addPreference(mention_header);

		final CheckBoxPreference mention_footer = new CheckBoxPreference(this);
		// Same inverted mapping as the header option, using EXTRACT_FOOTER.
		mention_footer.setChecked(!Preferences.getBoolean(
				Const.Pref.SpkService.EXTRACT_FOOTER, true));
		mention_footer.setTitle(R.string.extract_footer_title);
		mention_footer.setSummary(R.string.extract_footer_summary);
		workAroundSetPicture(mention_footer, R.drawable.footer);
		mention_footer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(
						Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
				Message msg = Message
						.obtain(null, Const.Msg.SpkServ.MSG_SET_FOOTER_EXTRACTION);
				if (mention_footer.isChecked())
					msg.arg1 = 0;
				else
					msg.arg1 = 1;
				i.putExtra(Const.Msg.Instruct.MessageObject, msg);

				sendBroadcast(i);
				return true;
			}
		});
		voice_settings_cat.addPreference(mention_footer);

		PreferenceCategory look_and_feel = new PreferenceCategory(this);
		look_and_feel.setTitle(R.string.look_and_feel_pref_cat);
		root.addPreference(look_and_feel);

       Preference text_size = new Preference(this);
		text_size.setTitle(R.string.text_size);
		text_size.setSummary(R.string.text_size_instruction);
		workAroundSetPicture(text_size, R.drawable.blank);
		text_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// Id 3 matches case 3 in onCreateDialog. The activity calls onCreateDialog for an
				// id only the first time; later calls show the same dialog.
				showDialog(3);
				return true;
			
			}
		});

		look_and_feel.addPreference(text_size);

		
		
		PreferenceCategory advanced = new PreferenceCategory(this);
		advanced.setTitle(R.string.under_the_hood_pref_cat);
		root.addPreference(advanced);

		Preference codec_setter = new Preference(this);
		codec_setter.setTitle(R.string.txt_codec_title);
		codec_setter.setSummary(R.string.txt_codec_summary);
		workAroundSetPicture(codec_setter, R.drawable.codec);
		codec_setter
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Like the other broadcast entries, this only announces
						// SHOW_CODE_SELECTOR; the selector itself lives with the receiver.
						Intent i = new Intent(
								Const.IntentFilter.SHOW_CODE_SELECTOR);
						sendBroadcast(i);
						return true;
					}
				});
		advanced.addPreference(codec_setter);

		

		Preference clear_cache = new Preference(this);
		workAroundSetPicture(clear_cache, R.drawable.cache);
		clear_cache.setTitle(R.string.clear_cache);
		clear_cache.setSummary(R.string.clear_cache_option);
		clear_cache
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// CLEAR_CACHE_DIAG is only broadcast; nothing is deleted in this class.
						Intent i = new Intent(
								Const.IntentFilter.CLEAR_CACHE_DIAG);  
						sendBroadcast(i);
						return true;
					}
				});
		advanced.addPreference(clear_cache);
		
		
		PreferenceCategory promos = new PreferenceCategory(this);
		promos.setTitle(R.string.promo_pref_cat);
		root.addPreference(promos);
		
		
		
		Preference svox = new Preference (this);
		svox.setTitle(R.string.svoxpromo);
		svox.setSummary(R.string.svox_summary);
		workAroundSetPicture(svox, R.drawable.blank);
		svox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// An explicit intent, so SvoxPromo opens directly, without a broadcast.
				Intent i = new Intent(Settings.this, SvoxPromo.class);
				startActivity(i);
				return true;
				
			}
		
		});
		promos.addPreference(svox);
		
		this.setPreferenceScreen(root);
	}

	// Calls setIcon through reflection; failures are only logged.
	void workAroundSetPicture(Preference pref, int resource) {
		try {
			// getMethod finds only public methods, inherited ones included. When the platform
			// Preference lacks setIcon(int), NoSuchMethodException is caught and the entry simply
			// shows no icon.
			Method m = pref.getClass().getMethod("setIcon", int.class);
			m.invoke(pref, resource);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Unregistering on pause means cloud-off broadcasts sent while the screen is in the
		// background are never seen here.
		if (CloudFeatureOffListenerRegistered) {
			unregisterReceiver(listener);
			CloudFeatureOffListenerRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Runs on every resume, not just the first; no reply is read in this class.
		getSupportedLanguages();

		if (!CloudFeatureOffListenerRegistered) {
			// The filter matches only this single action string, which onReceive checks again.
			registerReceiver(
					listener,
					new IntentFilter(
							"com.practialapps.pdftospeech.SET_CLOUD_FEATURE_OFF"));
			CloudFeatureOffListenerRegistered = true;
		}
		super.onResume();
	}

	public void getSupportedLanguages() {

		// Taken from the Message pool with only what set, and no target Handler; the receiver
		// decides how to deliver it.
		Message msg = Message.obtain();

		msg.what = Const.Msg.SpkServ.MSG_SUPPORTED_LANGUAGES;

		Intent i = new Intent(
				Const.IntentFilter.SEND_MSG_TO_SPK_MAN);

		i.putExtra(Const.Msg.Instruct.MessageObject, msg);

		sendBroadcast(i);

	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		

		super.onCreateOptionsMenu(menu);

		 MenuInflater inflater = getMenuInflater();
		 // Returning true lets the inflated menu be shown.
		 inflater.inflate(R.menu.setting_menu, menu);
		return true;

	}
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Stays true for the about item; any other item is left to the superclass and returns its
		// answer.
		boolean inputHandled = true;

		switch (item.getItemId()) {

		case R.id.about: {

			if (AboutDialog == null)
				AboutDialog = new Dialog(this);

			// setContentView replaces the layout on every open, so the buttons are looked up again
			// and their listeners attached to the new views.
			AboutDialog.setContentView(R.layout.about);
			AboutDialog.setCancelable(true);
			AboutDialog.setTitle(getString(R.string.app_name));
			final Button dismiss = (Button) AboutDialog
					.findViewById(R.id.Dismiss);

			dismiss.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					AboutDialog.dismiss();

				}
			});

			final Button credits = (Button) AboutDialog.findViewById(R.id.Credits);

			credits.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					
					String str="https://docs.example/document/credits";

					// ACTION_VIEW on an https Uri opens the page in whatever app handles web
					// links.
					Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse(str));

				     startActivity(search);

				}
			});

			final Button license = (Button) AboutDialog.findViewById(R.id.license);

			license.setOnClickListener(new  android.view.View.OnClickListener() {

				public void onClick(View v) {
					
					String str="https://docs.example/document/license";

					Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse(str));

				     startActivity(search);


				}
			});

			AboutDialog.show();
			break;
		}

		default:
			inputHandled = super.onMenuItemSelected(featureId, item);
			break;
		}
		return inputHandled;

	}

	
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// Each case builds and returns its own dialog; an unknown id returns null, and showDialog
		// then shows nothing.
		AlertDialog alert = null;
		AlertDialog.Builder builder = null;

		switch (id) {
		case Const.Msg.Err.EMAIL_SENDER_NOT_FOUND: {
			builder = new AlertDialog.Builder(this);

			// Not cancelable, so the back key does not close it; the neutral button's empty
			// listener still dismisses, because AlertDialog buttons close the dialog themselves.
			builder.setMessage("No email sender app found")
			.setCancelable(false)
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
					});
			alert = builder.create();

			return alert;
		}

		case Const.Diag.SHOW_QUICK_PARCER_INFO: {

			builder = new AlertDialog.Builder(this);

			// Html.fromHtml renders the labels in bold ahead of each localized description;
			// cancelable, so back also closes it.
			builder.setMessage(
					Html.fromHtml("<html><body>" +
							"<p><b>Default</b> " +
							getString(R.string.quick_parcer_default)
							+
							"</p>" +
							"<br>" +
							"<p><b>Quick</b> " +
							getString(R.string.quick_parcer_experimental)+" </p>" +
							" " +
							"<br>" +
							"</body>" +
							"\t</html>"))
					.setCancelable(true)
					.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});

			alert = builder.create();

			return alert;
		}

		case Const.Diag.SHOW_TEXT_EXTRACTION_INFO: {

			builder = new AlertDialog.Builder(this);

			// Built the same way as the parser dialog, with its own pair of labels and
			// descriptions.
			builder.setMessage(
					Html.fromHtml("<html><body>" +
							"<p><b>Pdfbox</b> " +
							this.getString(R.string.text_extraction_info_pdfbox)
							+
							"</p>" +
							"<br>" +
							"<p><b>Google OCR</b> " +
							this.getString(R.string.text_extraction_info_googleocr)+"</p>" +
							" " +
							"<br>" +
							"</body>" +
							"\t</html>"))
					.setCancelable(true)
					.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});

			alert = builder.create();

			return alert;
		}

		case 3: {

			// Reuses the same Dialog object; its layout, preview and listeners are set up again
			// below.
			if (TextSizeDialog == null)
				TextSizeDialog = new Dialog(this);

			TextSizeDialog.setContentView(R.layout.text_size);
			TextSizeDialog.setTitle(R.string.search);
			SeekBar bar = (SeekBar) TextSizeDialog.findViewById(R.id.text_size_bar);
			
			WebView text = (WebView) TextSizeDialog.findViewById(R.id.text_size_preview);
			// The preview starts at the current shared size, not at the bar position.
			String data = NowPlaying.getData(this.getText(R.string.preview).toString(), PDFLabTwo.TextSize,false);
			text.loadData(data, "text/html", null);      
			// With max 90 and the offset of 4, a stored size of 16 puts the bar at progress 12;
			// SeekBar clamps out-of-range values to 0 or 90, so sizes below 4 or above 94 cannot
			// be shown exactly.
			bar.setMax(90);
			// The bar position is the text size minus its offset of 4
			bar.setProgress(PDFLabTwo.TextSize - 4);

			
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Only user moves re-render, so programmatic setProgress calls leave the
					// preview alone.
					if(fromUser)
					{
					
					WebView text = (WebView) TextSizeDialog.findViewById(R.id.text_size_preview);
					// The preview shows the size of each user move; only OK writes the shared size,
					// so cancel keeps the old one. Progress 0 to 90 maps to sizes 4 to 94.
					int size=seekBar.getProgress()+4;
					String data = NowPlaying.getData(getText(R.string.preview).toString(), size,false);
					text.loadData(data, "text/html", null);
				
					}

				
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				
				
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
						
			
				}
			});

			Button ok = (Button) TextSizeDialog.findViewById(R.id.set_size);
			ok.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					SeekBar bar = (SeekBar) TextSizeDialog.findViewById(R.id.text_size_bar);
					// Writes the static field, so any code reading PDFLabTwo.TextSize sees the new
					// size at once; nothing is saved to preferences here. Example: progress 20
					// gives size 24.
					PDFLabTwo.TextSize=bar.getProgress()+4;
					TextSizeDialog.dismiss();

				}
			});
			
			Button cancel = (Button) TextSizeDialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {

					// Dismisses without reading the bar, so the shared size is unchanged.
					TextSizeDialog.dismiss();

				}
			});
			
			
			// Replaces the title set earlier in this case, and this later one is what shows.
			TextSizeDialog.setTitle("Change Text Size");
			
			return TextSizeDialog;
			

		}

		default: {
			return null;
		}

		}

	}


	/**
	 * An inner class, so it can reach the activity's CloudFeatureOption and Preferences; an
	 * instance is created once in onCreate.
	 */
	protected class CloudFeatureOffListener extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Re-checks the action even though the filter registered in onResume admits only this
			// one.
			if(intent.getAction().equals("com.practialapps.pdftospeech.SET_CLOUD_FEATURE_OFF"))
			{
			

				if(CloudFeatureOption!=null)
				{
					// Unchecks the box first, so the value written next is always false.
					CloudFeatureOption.setChecked(false);
					SharedPreferences.Editor editor = Preferences.edit();
					editor.putBoolean(Const.Pref.Activity.CLOUD_FEATURE,
							CloudFeatureOption.isChecked());
					// commit writes synchronously on the calling thread; its boolean result is
					// ignored.
					editor.commit();
				}
				
				
			}
							
		}
		
	}
	
	
}
