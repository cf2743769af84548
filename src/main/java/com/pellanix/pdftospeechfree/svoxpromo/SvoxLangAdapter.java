package com.pellanix.pdftospeechfree.svoxpromo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.R;

import java.io.IOException;
import java.util.ArrayList;

// Lists SVOX voices, each row with a button to play a demo and one to open its store page.
public class SvoxLangAdapter extends ArrayAdapter<SvoxLangContainer> {
	Context mContext;
	private ArrayList<SvoxLangContainer> items;
	// The demo playing or played last; a new tap releases it before its own demo starts.
	MediaPlayer Demo;
	public SvoxLangAdapter(Context context, int textViewResourceId,
			ArrayList<SvoxLangContainer> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		SvoxLangContainer con = items.get(position);
		// Recycled rows arrive as convertView still showing an earlier voice, so every field below
		// is set again on each call.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.svoxlangrow, null);
		}
		TextView t = (TextView) v.findViewById(R.id.lang_name);
		t.setText(con.LanguageName);
		ImageButton play = (ImageButton) v.findViewById(R.id.play_lang);
		// The item rides on the button's tag, so a tap acts on the voice the row shows now, not
		// the one the row was first built for.
		play.setTag(con);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SvoxLangContainer c = (SvoxLangContainer) v.getTag();
					// Voices without a demo have an empty URL
					if (!c.LanguageDemoUrl.equals("")) {
						MediaPlayer mp = new MediaPlayer();
						if (Demo != null) {
							Demo.release();
						}
						Demo = mp;
						mp.setDataSource(c.LanguageDemoUrl);
						// prepare() blocks until the stream is ready; calling start() before it
						// would throw IllegalStateException.
						mp.prepare();
						mp.start();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}});
		ImageButton buy = (ImageButton) v.findViewById(R.id.buy_lang);
		buy.setTag(con);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SvoxLangContainer c = (SvoxLangContainer) v.getTag();
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(c.MarketUrl));
				// With no app for the market: scheme, startActivity throws
				// ActivityNotFoundException, and the tap does nothing.
				try {
					mContext.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}});
		return v;
	}
}
