/*
 * An ArrayAdapter that builds one gesture_row view per GestureRowContainer, showing the gesture's
 * drawable beside its text. When accessibility is enabled the row shows the description string,
 * otherwise the name string. The check runs on every getView call, so a change in accessibility
 * takes effect on the next redraw.
 */
package com.pellanix.pdftospeechfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GestureHelpAdapter extends ArrayAdapter<GestureRowContainer> {
	private ArrayList<GestureRowContainer> items;
	Context mContext=null;
	AccessibilityManager Access;
	
	public GestureHelpAdapter(Context context, int textViewResourceId, ArrayList<GestureRowContainer> items) {
		super(context, textViewResourceId, items);
		this.mContext=context;
		this.items = items;
		Access=(AccessibilityManager)mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		GestureRowContainer con = items.get(position);
		// The row is inflated only when the list has no recycled view to reuse. Text, tag and
		// drawable are always reset, because a recycled view still holds the values of another
		// row.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gesture_row, null);
		}
		TextView gesture = (TextView) v.findViewById(R.id.gesture);
		if(Access.isEnabled()){
			gesture.setText(con.GestureDescription);
		}else{
			gesture.setText(con.GestureName);
		}
		// The tag carries the row's container, so code that receives the TextView can read its
		// resource ids.
		gesture.setTag(con);
		
		gesture.setCompoundDrawablesWithIntrinsicBounds(con.GestureImg,0,0,0);
		return v;
	}
}
