/*
 * Binds bookmark rows to list views and turns taps into playback requests. Tapping a row's text
 * area, or choosing Play from its menu, goes through playBookmark, which fills in a missing file
 * path from the database, checks the cloud preference, then broadcasts a MSG_PLAY_BOOKMARK message
 * packed in an intent. The static CurrentMenuContainer holds the row whose menu was opened last,
 * and the menu's dialog handlers act on it. Edit and Delete write to the database and then post
 * the hosting Bookmarks activity's RefreshList, so mContext must be that activity.
 */
package com.pellanix.pdftospeechfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.CacheProvider;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.cache.Sentence;

import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<BookmarkRowContainer> {

	/**
	 * Used for dialogs, preferences and database calls; the Edit and Delete handlers also cast it
	 * to Bookmarks.
	 */
	Context mContext;
	/**
	 * The same list object the activity clears and refills; getView reads rows from it by
	 * position.
	 */
	private ArrayList<BookmarkRowContainer> items;
	/**
	 * Static, so it is shared by every adapter instance and keeps whichever row's menu was opened
	 * last until the next menu replaces it.
	 */
	static BookmarkRowContainer CurrentMenuContainer = null;
	
	/**
	 * The list goes to the superclass as well, so the adapter's count and this field refer to one
	 * list.
	 */
	public BookmarkAdapter(Context context, int textViewResourceId, ArrayList<BookmarkRowContainer> items) {
		super(context, textViewResourceId, items);
        mContext = context;
        this.items = items;
	}
	
/**
 * Returns true when the row has no type, is LOCAL, or the cloud preference is on, which defaults
 * to true when unset. Only a non-local type with the preference off returns false, after showing a
 * non-cancelable alert whose OK button clears the now-playing file name.
 */
public boolean checkCloudUseOk(BookmarkRowContainer c)
{
	
	if (c.GDriveType != null) { 
		// MODE_MULTI_PROCESS asks Android to reload the file if another process has written it
		// since it was last read.
		SharedPreferences Preferences = mContext.getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
		boolean use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true);
		
		// GDriveType is known to be non-null here, so equals cannot throw.
		if (!c.GDriveType.equals(Const.Gtype.LOCAL) && (!use_cloud)){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.use_cloud_disabled))
				       .setCancelable(false)
				       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   PDFLabTwo.NowPlaying.FileName = null;
				           }
				       });
					AlertDialog alert = builder.create();
					alert.show();
			return false;
		}
			
	}
	return true;
}

/**
 * Builds the play request from the row's page and sentence and broadcasts it; nothing is sent if
 * checkCloudUseOk refuses.
 */
public void playBookmark(BookmarkRowContainer c) {
	String file_name = c.FilePath;
	// Rows saved without a path get one looked up by document hash, and it is written back to the
	// bookmark before the cloud check, so the stored path is updated even when playback is then
	// refused.
	if (file_name == null) {
		file_name = Sdbi.getPdfFilePath(mContext, c.Hash);
		Sdbi.updateBookmark(mContext, c.Hash, c.Page, c.Sentence, c.Comment, file_name,
				c.Title, c.GDriveType);
	}
	
	
	if (checkCloudUseOk(c) == false) return;

	int page = c.Page;
	int sentence = c.Sentence;
	
	// The message has no target handler; it only carries the what code and the bundle inside the
	// intent extra for the receiver to unpack.
	Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_BOOKMARK);
	Bundle b = new Bundle();
	b.putString(Const.Msg.Instruct.FileName, file_name);
	b.putInt(Const.Msg.Instruct.Page, page);
	b.putInt(Const.Msg.Instruct.Sentence, sentence);
	b.putString(Const.Msg.Instruct.GDriveFileType, c.GDriveType);
	b.putString(Const.Msg.Instruct.GDriveTitle, c.Title);
	message.setData(b);
	
	
	Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
	i.putExtra(Const.Msg.Instruct.MessageObject, message);
	mContext.sendBroadcast(i);		//implicit broadcast
}


	/**
	 * Reuses convertView when given and inflates a new row otherwise. Each clickable view and the
	 * root get the row object as their tag, and the fresh listeners read it back from the tag, so
	 * a recycled view always acts on the row it now shows. Numbers get a trailing period; page 12
	 * appears as "12.".
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		final BookmarkRowContainer con = items.get(position);
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.bookmark_row, null);
			}
		
		LinearLayout lay = (LinearLayout) v.findViewById(R.id.bookmark_details);
		HorizontalScrollView lo = (HorizontalScrollView) v.findViewById(R.id.horizontal_scroll);
		// The tag must be set again on every bind, because a recycled view still carries the row
		// it showed before.
		lo.setTag(con);
		lo.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 BookmarkRowContainer c = (BookmarkRowContainer)v.getTag();
            	playBookmark(c);
             }
        });
		lay.setTag(con);
		lay.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 BookmarkRowContainer c = (BookmarkRowContainer)v.getTag();
            	playBookmark(c);
             }
        });
		
		ImageButton more = (ImageButton) v.findViewById(R.id.bookmark_more);
		more.setTag(con);
		more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MoreButtonPressed(v);
            }
		});
		
		
		v.setTag(con);
		
		TextView page = (TextView) v.findViewById(R.id.b_page);
		page.setText(con.Page + ".");
		
		TextView sentence_num = (TextView) v.findViewById(R.id.b_sentence);
		sentence_num.setText(con.Sentence + ".");
		
		TextView comment = (TextView) v.findViewById(R.id.b_comment);
		comment.setText(con.Comment + ".");
		
		TextView sentence_str = (TextView) v.findViewById(R.id.b_sentence_str);
		// Queries the sentence cache by hash, page and sentence number on every bind, so scrolling
		// performs one database read per row shown.
		Sentence stc = Sdbi.getSentence(mContext,con.Hash, con.Page, con.Sentence);
		// 'C': sentence is cached; otherwise the text a recycled row showed is cleared
		if (stc.Status == CacheProvider.SENTENCE_COMPLETE){
			sentence_str.setText(stc.Text);
		} else {
			sentence_str.setText("");
		}
		

		return v;
	}

/**
 * Stores the tapped row in the static field, then shows a four-item chooser; the item index given
 * to the click handler follows the array order: 0 Play, 1 View, 2 Edit, 3 Delete.
 */
public void MoreButtonPressed(View v) {
	CurrentMenuContainer = (BookmarkRowContainer) v.getTag();
	
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	builder.setTitle(R.string.bookmark_options_title);
	final CharSequence[] choice = {mContext.getString(R.string.bookmark_play),
					mContext.getString(R.string.bookmark_view),
					mContext.getString(R.string.bookmark_edit),
					mContext.getString(R.string.bookmark_delete)};
	
	builder.setItems(choice, 
			new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            
        switch (item) {
        	case 0: //Play
				{
        		playBookmark(CurrentMenuContainer);
				}
        		break;
        	case 1: //View
				{
				// Read-only dialog; the cached sentence text is filled in only when its status is
				// complete, otherwise the layout's own text stays.
				final Dialog BookmarkDialog = new Dialog(mContext);
				BookmarkDialog.setTitle(mContext.getString(R.string.bookmark));
				BookmarkDialog.setContentView(R.layout.bookmark_view_dialog);

				Button dismiss = (Button) BookmarkDialog.findViewById(R.id.dismiss); 
				dismiss.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						BookmarkDialog.dismiss();
					}
				});
				
				
				TextView file = (TextView) BookmarkDialog.findViewById(R.id.b_file);
				// The file name shows first and a non-empty title replaces it; with name "a.pdf"
				// and title "Report", the dialog shows "Report".
				file.setText(CurrentMenuContainer.Name);
				
				if (CurrentMenuContainer.Title != null && !CurrentMenuContainer.Title.equals("")) {
					file.setText(CurrentMenuContainer.Title);
				}
				
				TextView page = (TextView) BookmarkDialog.findViewById(R.id.b_page);
				page.setText(CurrentMenuContainer.Page + "");
				
				TextView sentence = (TextView) BookmarkDialog.findViewById(R.id.b_sentence);
				sentence.setText(CurrentMenuContainer.Sentence + "");
				
				String comment = CurrentMenuContainer.Comment;
				TextView comment_view = (TextView) BookmarkDialog.findViewById(R.id.bookmark_comment);
				comment_view.setText(comment + "");
				
				TextView sentence_str = (TextView) BookmarkDialog.findViewById(R.id.bookmark_sentence_str);
				Sentence stc = Sdbi.getSentence(mContext,CurrentMenuContainer.Hash, CurrentMenuContainer.Page, CurrentMenuContainer.Sentence);
				if (stc.Status == CacheProvider.SENTENCE_COMPLETE){
					sentence_str.setText(stc.Text);
				}
						
				BookmarkDialog.show();
				}
				break;
        	case 2: //Edit
				{
        		// Edit dialog pre-filled with the current comment; saving rewrites the bookmark
        		// with only the comment changed.
        		final Dialog BookmarkDialog = new Dialog(mContext);
				BookmarkDialog.setContentView(R.layout.bookmark_dialog);
				BookmarkDialog.setTitle(mContext.getString(R.string.bookmark));
				Button dismiss = (Button) BookmarkDialog.findViewById(R.id.dismiss); 
				dismiss.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						BookmarkDialog.dismiss();
					}
				});
				
				Button save = (Button) BookmarkDialog.findViewById(R.id.save);
				// Tagging the button fixes the row at the time the dialog opens, so opening
				// another row's menu, which replaces the static field, does not change which
				// bookmark is saved.
				save.setTag(CurrentMenuContainer);
				save.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						BookmarkRowContainer con = (BookmarkRowContainer) v.getTag();
						
						EditText text = (EditText) BookmarkDialog.findViewById(R.id.bookmark_comment);
						
						// The bookmark is identified by hash, page and sentence; the other fields
						// are written back unchanged from the row.
						Sdbi.updateBookmark(mContext, con.Hash, con.Page, con.Sentence,
								text.getText().toString(), con.FilePath,
								con.Title, con.GDriveType);
						
						BookmarkDialog.dismiss();
						// The cast holds only when the adapter was built with a Bookmarks
						// activity; posting RefreshList on its handler rebuilds the list from the
						// database after the save.
						Bookmarks faceman = (Bookmarks) mContext; 
						faceman.mHandler.post(faceman.RefreshList);
					}
				});
				
				TextView file = (TextView) BookmarkDialog.findViewById(R.id.b_file);
				file.setText(CurrentMenuContainer.Name);
				
				if (CurrentMenuContainer.Title != null && !CurrentMenuContainer.Title.equals("")) {
					file.setText(CurrentMenuContainer.Title);
				}
				
				TextView page = (TextView) BookmarkDialog.findViewById(R.id.b_page);
				page.setText(CurrentMenuContainer.Page + "");
				
				TextView sentence = (TextView) BookmarkDialog.findViewById(R.id.b_sentence);
				sentence.setText(CurrentMenuContainer.Sentence + "");
				
				String comment = CurrentMenuContainer.Comment;
				EditText edit = (EditText) BookmarkDialog.findViewById(R.id.bookmark_comment);
				edit.setText(comment + "");
				
				BookmarkDialog.show();
				}
				break;
        	case 3: //Delete
				{
        		// Deletes at once, with no confirmation, using the same hash, page and sentence
        		// key that updates use.
        		Sdbi.deleteBookmark(mContext, CurrentMenuContainer.Hash, 
        				CurrentMenuContainer.Page, CurrentMenuContainer.Sentence);
        		Bookmarks faceman = (Bookmarks) mContext; 
				faceman.mHandler.post(faceman.RefreshList);
				}
        		break;
        	}
        // Closes the chooser after any choice; dialogs opened above stay open on their own.
        dialog.dismiss();
        }
         
		});
		
		AlertDialog alert = builder.create();
		alert.show();
}
	

}
