/*
 * Builds the file picker rows, each backed by a FileRowContainer whose non-null fields decide its
 * kind: storage medium, section label, folder, local file, cloud document or cloud browsing
 * option. getView checks those fields in a fixed order, and each matching block overwrites the
 * text, size, icon and tag set before it, so the last set field wins. With accessibility enabled,
 * labels, folders and files get a spoken prefix, and label rows report themselves as disabled.
 */
package com.pellanix.pdftospeechfree.loadfile;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.R;

import java.util.ArrayList;

public class FileRowAdapater extends ArrayAdapter<FileRowContainer> {
	Context mContext;
	private java.util.ArrayList<FileRowContainer> items;
	AccessibilityManager Acces;
	ArrayList<String> SuggestList;
	
	public FileRowAdapater(Context context, int textViewResourceId,
			ArrayList<FileRowContainer> items, AccessibilityManager acces) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
		this.Acces = acces;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.filerow, null);
		}
		FileRowContainer con = items.get(position);
		// The row view carries the whole container, while the filename view's tag below holds the
		// specific object for the row's kind: medium string, folder, file, container or option; a
		// label row sets it to null.
		v.setTag(con);
		
		// Reset on every bind so a reused view always starts transparent.
		v.setBackgroundColor(Color.TRANSPARENT);
		
		TextView filename = (TextView) v.findViewById(R.id.filename);
		// Only folder rows set a description; cleared so a recycled view does not speak it.
		filename.setContentDescription(null);
		
		if (con.medium!= null) {
			if (con.medium.equals(LoadFile.DEVICE_MEDIUM)) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dir, 0, 0, 0);
				filename.setText(mContext.getText(R.string.device_medium));
			} else {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud, 0, 0, 0);
				filename.setText(mContext.getText(R.string.cloud_medium));
			}
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			filename.setTag(con.medium);
		} 
		else if (con.Label != null) {
			// With accessibility on, a label "Docs" is shown as the label string, a space, then
			// "Docs"; otherwise the raw label alone.
			String txt = Acces.isEnabled()?mContext.getString(R.string.label)+" "+con.Label:con.Label;
			filename.setText(txt);
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			filename.setTag(null);
			filename.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		if (con.mDirectory != null) {
			filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dir, 0, 0, 0);
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// With accessibility on, the text is the folder string plus the last path segment from
			// getFolder; otherwise the directory's name. The same text becomes the content
			// description.
			String txt = Acces.isEnabled()?mContext.getString(R.string.folder)+" "+getFolder(con.mDirectory.getPath()):con.mDirectory.getName();
			filename.setText(txt);
			filename.setContentDescription(txt);
			filename.setTag(con.mDirectory);
		}

		
		if (con.mFile != null) {
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			String txt = Acces.isEnabled()?mContext.getString(R.string.file) +" "+con.mFile.getName():con.mFile.getName();
			filename.setText(txt);
			filename.setTag(con.mFile);
			
			String path = con.mFile.getPath();
			
			// Matching is case-sensitive and tried in this order; a path matching none of these
			// endings keeps whatever left icon the view already had.
			if (path.endsWith(".pdf")) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pdf, 0, 0, 0);
			} else if (path.endsWith(".epub")) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epub, 0, 0, 0);
			} else if (path.endsWith(".txt")) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.txt, 0, 0, 0);
			}
			else if (path.endsWith(".doc")) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.word, 0, 0, 0);
			}
			else if (path.endsWith(".ppt")) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.power_point, 0, 0, 0);
			} 

		}
			
		//GDrive
		if (con.url != null) {
			// A non-null url marks a cloud document; its title is shown and the icon comes from an
			// exact match on mimeType, which must be non-null here because equals is called on it.
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			filename.setText(con.title);
			filename.setTag(con);
			
			String mime = con.mimeType;
			
			 if (mime.equals(Const.Mime.PDF)) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pdf, 0, 0, 0);
			 }
			 else if (mime.equals(Const.Mime.EPUB)) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epub, 0, 0, 0);
			 }
			 else if (mime.equals(Const.Mime.TXT)) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.txt, 0, 0, 0);
             }
			 else if (mime.equals(Const.Mime.DOC)) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.word, 0, 0, 0);
	         }
			 else if (mime.equals(Const.Mime.GDOC)) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gdoc, 0, 0, 0);
	         }
			 else if (mime.equals("application/vnd.ms-powerpoint")) {
				 filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.power_point, 0, 0, 0);
	         }		
		}
		
		// Option rows are handled last, so they override any earlier block; an unrecognized option
		// string keeps the earlier text and icon but still gets this size and the option tag.
		if (con.option != null ) {
		
			if (con.option.equals(LoadFile.RECENT_GDOCS_OPTION)) {
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recent, 0, 0, 0);
				filename.setText(mContext.getText(R.string.recent_option));
			} 
			else if (con.option.equals(LoadFile.DOC_OPTION)) {
				filename.setText(mContext.getText(R.string.doc_option));
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_doc, 0, 0, 0);
			} 
			else if (con.option.equals(LoadFile.PDF_OPTION)) {
				filename.setText(mContext.getText(R.string.pdf_option));
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_pdf, 0, 0, 0);
			}
			else if (con.option.equals(LoadFile.ALL_GDOCS_OPTION)) {
				filename.setText(mContext.getText(R.string.all_gdocs));
				filename.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_gdoc, 0, 0, 0);
			}
			
			filename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			filename.setTag(con.option);
		}

		return v;
	}
	
	/**
	 * Get the name of the last folder in this path
	 */
	public static String getFolder(String folder) {
		
		// split drops trailing empty strings, so "/sdcard/Books/" yields ["", "sdcard", "Books"]
		// and returns "Books"; "/" splits to an empty array, so the input itself is returned.
		String[] folders = folder.split("/");		
		return folders.length>0?folders[folders.length-1]:folder;
		
	}
	
	@Override
	public boolean isEnabled(int position) {

		FileRowContainer row = items.get(position);

		// Only label rows are disabled, so they cannot be selected in the list.
		return (row.Label==null); 
	}
}
