/*
 * Shows the license text from the eula.html asset in a WebView and waits for the user to choose.
 * Accept stores true under Const.Pref.Activity.LICENCE_ACCEPTED in the "PellaNixPdfToSpeech"
 * preferences, returns result code 3345 and closes. Decline returns 7383 and closes without
 * writing anything, so the caller tells the two choices apart by result code.
 */
package com.pellanix.pdftospeechfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaActivity extends Activity {
	SharedPreferences Preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences=getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
		setContentView(R.layout.license);
		setTitle(getString(R.string.eula_title));
		Button Accept=(Button)findViewById(R.id.i_accept);
		Accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor WritePreferences=Preferences.edit();
				WritePreferences.putBoolean(Const.Pref.Activity.LICENCE_ACCEPTED, true);
				// commit() writes synchronously, so the accepted flag is stored before finish()
				// hands the result back to the caller.
				WritePreferences.commit();
				setResult(3345);
				finish();
				
			}
		});
		Button Decline=(Button)findViewById(R.id.decline);
		Decline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(7383);
				finish();
				
			}
		});

		WebView LicenseCanvas=(WebView)findViewById(R.id.license_canvas);
		try {
			InputStream is=getAssets().open("eula.html");
			BufferedReader reader=new BufferedReader(new InputStreamReader(is));
			String line;
			String data="";
			// readLine() strips line breaks, so the lines are joined with nothing between them.
			while((line=reader.readLine())!=null)
				data+=line;
			LicenseCanvas.loadData(data, "text/html", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
