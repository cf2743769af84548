/*
 * Renders each find/replace rule in the list as one row showing its key phrase, its replacement,
 * whether it is advanced or basic, and whether it is case-sensitive. getView reads rules by
 * position from the same list handed to ArrayAdapter.
 */
package com.pellanix.pdftospeechfree.findreplace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.R;

import java.util.ArrayList;

public class ReplaceManagerAdapter  extends ArrayAdapter<ReplaceRowContainer> {
	Context mContext;
	private ArrayList<ReplaceRowContainer> items;

	public ReplaceManagerAdapter(Context context, int textViewResourceId,
			ArrayList<ReplaceRowContainer> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ReplaceRowContainer con = items.get(position);

		// Reuses a recycled row when given one; all four texts below are set on every call, so
		// nothing from a previous rule stays visible.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.replace_row, null);
		}
		
		LinearLayout row = (LinearLayout) v.findViewById(R.id.layout);
		// The rule is tagged on the inner layout, not on the returned root view.
		row.setTag(con);
		
		TextView key = (TextView) v.findViewById(R.id.key);
		// Concatenating with an empty string shows a null phrase as the text "null" rather than
		// throwing.
		key.setText(""+con.Keyphrase);

		TextView replace = (TextView) v.findViewById(R.id.replace);
		replace.setText(""+con.Replace);
		
		TextView adb_basic = (TextView) v.findViewById(R.id.adv_basic);
		adb_basic.setText(con.Advanced?mContext.getString(R.string.advanced_find_replace):mContext.getString(R.string.basic_find_replace));
		
		TextView case_sensitive = (TextView) v.findViewById(R.id.case_sensitive);
		case_sensitive.setText(con.CaseSensitive?mContext.getString(R.string.shrt_case):mContext.getString(R.string.shrt_no_case));

		return v;
	}
}
