/*
 * Lists the bookmarks of the document now playing and forwards recognized gestures to the speech
 * side as broadcast messages. RefreshList rebuilds objs in place from the database, keyed by the
 * now-playing hash, and runs in onCreate, on every resume, and when BookmarkAdapter posts it
 * through mHandler after an edit or delete. Because objs is the adapter's backing list, clearing,
 * refilling and then notifying updates the view, so onCreate must create objs and m_adapter before
 * the first run.
 */
package com.pellanix.pdftospeechfree;

import android.app.ListActivity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.cache.Bookmark;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.state.PlayThis;

import java.util.ArrayList;
import java.util.List;

public class Bookmarks extends ListActivity implements GestureOverlayView.OnGesturePerformedListener {

	private BookmarkAdapter m_adapter;
	private ArrayList<BookmarkRowContainer> objs = null;

	/**
	 * Created while the activity is built, so posted runnables run on that thread; package-private
	 * so the adapter can post to it.
	 */
	final Handler mHandler = new Handler();
	public final Runnable RefreshList = new Runnable() {
		public void run() {
			// Invalidates the view's data before objs is cleared; the notifyDataSetChanged call at
			// the end redraws it from the refilled list.
			m_adapter.notifyDataSetInvalidated();
			
			PlayThis curr = PDFLabTwo.NowPlaying;
			
			// A null result is treated like an empty one: the empty notice shows and no rows are
			// added.
			List<Bookmark> list = Sdbi.getBookmark(Bookmarks.this, curr.Hash);
			
			objs.clear();
			if (list != null){
				if (list.isEmpty()) showEmptyListNotice(true);
				else showEmptyListNotice(false);
				
				for (Bookmark bookmark : list) {
					BookmarkRowContainer con = new BookmarkRowContainer();
					
					con.Hash = bookmark.Hash;
					
					// Bookmarks without a stored path get one looked up by hash. If none is found
					// the bookmark is left out of the list; otherwise the path, plus LOCAL when
					// the type is missing, is written back so later refreshes skip the lookup.
					String curr_path = bookmark.FilePath;
					con.FilePath = bookmark.FilePath;
					if (curr_path == null) {
						curr_path = Sdbi.getPdfFilePath(Bookmarks.this, con.Hash);
						if (curr_path == null) continue;
						con.FilePath = curr_path;
						
						if (bookmark.GDriveType == null) bookmark.GDriveType = Const.Gtype.LOCAL;
						Sdbi.updateBookmark(Bookmarks.this, 
							bookmark.Hash, bookmark.Page, bookmark.Sentence, 
							bookmark.Comment, curr_path,
							bookmark.Title, bookmark.GDriveType);
					}
					
					// The displayed name is the last path segment; "/sdcard/books/a.pdf" becomes
					// "a.pdf", and a path with no slash is used whole.
					String [] path = curr_path.split("/");
					con.Name = path [path.length-1];
					
					con.Page = bookmark.Page;
					con.Sentence = bookmark.Sentence;
					con.Comment = bookmark.Comment;
					con.GDriveType = bookmark.GDriveType;
					con.Title = bookmark.Title;
					
					objs.add(con);
				}	
			} else {
				showEmptyListNotice(true);
			}
			
			m_adapter.notifyDataSetChanged();
		}

	};
	
	public void showEmptyListNotice(boolean show) {
		TextView view = (TextView) findViewById(R.id.bookmark_empty_notice);
		if (show) view.setVisibility(View.VISIBLE);
		else view.setVisibility(View.GONE);
	}
	
	/**
	 * Refreshes before calling super.onResume; since onResume follows onCreate, the list is built
	 * twice on first launch.
	 */
	@Override
	protected void onResume() {
		//refresh when activity brought to view
		RefreshList.run();
		
		super.onResume();
	}

	GestureLibrary mGestureLibrary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bookmark_tab);
		
		// The gesture set comes from a raw resource and must be loaded before recognize is called
		// in onGesturePerformed.
		mGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		
		mGestureLibrary.load();
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gesture);
		gestures.addOnGesturePerformedListener(this);

		objs = new ArrayList<BookmarkRowContainer>();

		this.m_adapter = new BookmarkAdapter(this, R.layout.bookmark_row, objs);
		setListAdapter(this.m_adapter);

		RefreshList.run();
	}
	
	/**
	 * Only the top prediction is used, and only when its score exceeds 1.0. Left asks for the next
	 * sentence and right for the previous one, down sends MSG_PLAY_PREV and up MSG_PLAY_NEXT, each
	 * as a broadcast message with no data.
	 */
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = mGestureLibrary.recognize(gesture);

		// We want at least one prediction 
		if (predictions.size() > 0) 
		{
			Prediction prediction = predictions.get(0);
			// We want at least some confidence in the result
			if (prediction.score > 1.0) 
			{
				String result = prediction.name;
				
				if ("left".equalsIgnoreCase(result)) {
					Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
					Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_NEXT_SENTENCE);
					i.putExtra(Const.Msg.Instruct.MessageObject, message);
					sendBroadcast(i);
				} else if ("right".equalsIgnoreCase(result)) {
					Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
					Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PREV_SENTENCE);
					i.putExtra(Const.Msg.Instruct.MessageObject, message);
					sendBroadcast(i);
				} else if ("play".equalsIgnoreCase(result)) {
					Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
					// Play toggles: a play or a pause message is chosen from the VoicePlaying flag
					// as it stands when the gesture is made.
					if (!PDFLabTwo.NowPlaying.VoicePlaying) {
						Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_BUTTON);
						i.putExtra(Const.Msg.Instruct.MessageObject, message);
						sendBroadcast(i);
					} else {
						Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PAUSE_BUTTON);
						i.putExtra(Const.Msg.Instruct.MessageObject, message);
						sendBroadcast(i);
					}
				} else if ("down".equalsIgnoreCase(result)) {
					Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
					Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PREV);
					i.putExtra(Const.Msg.Instruct.MessageObject, message);
					sendBroadcast(i);
				} else if ("up".equalsIgnoreCase(result)) {
					Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
					Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_NEXT);
					i.putExtra(Const.Msg.Instruct.MessageObject, message);
					sendBroadcast(i);
				} else if ("nbm".equalsIgnoreCase(result)) {
					//Next Bookmark
					
				} else if ("bm".equalsIgnoreCase(result)) {
					
				} else if ("pbm".equalsIgnoreCase(result)) {
					
				}
			}
		}
	}

}
