/*
 * Lets the user pick a PDF or text document to be read aloud, showing it as an animated list on a
 * menu level chosen by the field Level (root options, a device folder, cloud options, cloud
 * documents). Each list is filled on a background thread that hands rows to the main thread
 * through a static Handler and one of two static queues, one row per posted runnable, so rows
 * reach the adapter in the order they were queued. Opening a file records it in the recent-file
 * arrays kept on PDFLabTwo and broadcasts a play message for the speech manager. BACK restores
 * earlier folder listings from a history stack, and a separate full scan of storage fills the
 * search box's suggestions.
 */
package com.pellanix.pdftospeechfree.loadfile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanix.pdftospeechfree.Const;
import com.pellanix.pdftospeechfree.PDFLabTwo;
import com.pellanix.pdftospeechfree.R;
import com.pellanix.pdftospeechfree.cache.PageSentence;
import com.pellanix.pdftospeechfree.cache.Sdbi;
import com.pellanix.pdftospeechfree.textextraction.PageReaderService;
import com.pellanix.state.InvalidPageNumberException;
import com.pellanix.state.InvalidSentenceNumberException;
import com.pellanix.state.PlayThis;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

public class LoadFile extends ListActivity  implements GestureOverlayView.OnGesturePerformedListener {
	private ArrayList<FileRowContainer> objs = null;
	private FileRowAdapater m_adapter;
	SharedPreferences Preferences;
	/**
	 * Root for both the folder listing and the suggestion scan; it is read once when the activity
	 * object is created.
	 */
	public final String DEFAULT_ROOT = Environment.getExternalStorageDirectory().toString();
	String Root;
	/**
	 * Static, so every instance and every worker thread posts through this one Handler; runnables
	 * run in posting order, which keeps each put or add paired with the take or poll posted right
	 * after it.
	 */
	public static final Handler mHandler = new Handler();
	final int SHOW_FILES = 20;
	/**
	 * Rows for the root level built on a worker thread; put blocks when 50 rows are waiting, and
	 * each put is followed by one post() that takes exactly one row on the main thread.
	 */
	public static ArrayBlockingQueue<FileRowContainer> RecentQueue = new ArrayBlockingQueue<FileRowContainer>(50);
	/**
	 * Rows from the folder walk waiting for the main thread; add throws IllegalStateException if
	 * 2048 rows are already queued, and each updateListView or updateListViewAni call polls at
	 * most one row.
	 */
	static Queue<FileRowContainer> FileQueueForShow = new ArrayBlockingQueue<FileRowContainer>(2048);
	public static boolean quit;
	/**
	 * Menu depth stored in Level: ROOT shows recent files and the device/cloud choices,
	 * PHONE_LEVEL a folder, CLOUD_LEVEL the cloud search options and CLOUD_FILE_LEVEL the
	 * documents for one option. onListItemClick and onKeyDown both branch on it.
	 */
	final static int ROOT = 0;
	static final int PHONE_LEVEL = 1;
	static final int CLOUD_LEVEL = 2;
	static final int CLOUD_FILE_LEVEL = 3;
	/**
	 * Current depth, one of the four level constants above; set before the matching list is
	 * rebuilt.
	 */
	int Level;
	public Animation inAni;
	public Animation outAni;
	public Animation initAni;
	boolean JustCreated;
	public Animation currAni;
	public static String DEVICE_MEDIUM = "device_medium";
	public static String CLOUD_MEDIUM = "cloud_medium";
	GestureLibrary mGestureLibrary;
	AutoCompleteTextView AutoComp;
	private ArrayAdapter<FileRowContainer> auto_fill_adapter;
	/**
	 * Set to true when a folder walk starts and set false after each batch call to
	 * updateListViewAni; the posted runnable reads it later on the main thread.
	 */
	boolean Animate;
	private String AuthToken = null;
	private ProgressDialog dialog;
	/**
	 * File chosen by the last long press; onContextItemSelected acts on it, so it must be set by
	 * onCreateContextMenu first.
	 */
	File OnContextMenuCurrentObject;
	public static String RECENT_GDOCS_OPTION = "recent_option";
	public static String ALL_GDOCS_OPTION = "all_gdocs";
	public static String PDF_OPTION = "pdf_option";
	public static String DOC_OPTION = "doc_option";
	/**
	 * Static copy of the option handed to refreshCloudFileList, read by that method's worker
	 * thread.
	 */
	private static String TmpOption;
	/**
	 * Whether the next folder walk begins with a recent-files section; copied into the walk's
	 * first queue entry.
	 */
	boolean ShowRecent;
	final ListWorking ListWorkingSemaphone = new ListWorking();
	/**
	 * The walk of the folder shown. Rows that an earlier walk queued are dropped, and that walk
	 * stops; BACK leaves no walk running.
	 */
	volatile Thread Lister;
	ArrayList<FileRowContainer> AutoFillTmpList = new ArrayList<FileRowContainer>();
	/**
	 * One entry per opened folder, pushed by openFolder and popped by BACK at PHONE_LEVEL.
	 */
	Stack<HistorySet> history;
	FileRowContainer CloudOptionLabel; 
    List<FileRowContainer> CloudDocs;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gestures come from a raw resource and must be loaded before onGesturePerformed calls
        // recognize.
        mGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        mGestureLibrary.load();
        CloudDocs = new ArrayList<FileRowContainer>();
        quit = false;
        Level = ROOT;
        this.setContentView(R.layout.load_file_tab);
        Preferences = getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gesture);
        gestures.addOnGesturePerformedListener(this);
    	inAni = AnimationUtils.loadAnimation(this,R.anim.push_left_in);
    	outAni = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
    	initAni = AnimationUtils.loadAnimation(this,R.anim.fade_in);
    	currAni = inAni;

        objs = new ArrayList<FileRowContainer>();
        AccessibilityManager accessibility = (AccessibilityManager)getSystemService(this.ACCESSIBILITY_SERVICE);
        m_adapter = new FileRowAdapater(this, R.layout.setting_category, objs, accessibility);

        this.setListAdapter(m_adapter);
        ListView v = getListView();
        registerForContextMenu(v);
        AutoComp = (AutoCompleteTextView)findViewById(R.id.search_t);
        // Suggestions appear after one typed character.
        AutoComp.setThreshold(1);
        auto_fill_adapter = new ArrayAdapter<FileRowContainer>(this,
                android.R.layout.simple_dropdown_item_1line);
        createAutoFillContent();
        auto_fill_adapter.setNotifyOnChange(true);
        AutoComp.setAdapter(auto_fill_adapter);
        AutoComp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				FileRowContainer con = auto_fill_adapter.getItem(pos);
				try {
					openFile(LoadFile.this,con.mFile);
				} catch (InvalidPageNumberException e) {
					e.printStackTrace();
				} catch (InvalidSentenceNumberException e) {
					e.printStackTrace();
				}	
			}
        });
        AutoComp.setOnKeyListener(new View.OnKeyListener() {     
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean Handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                	// Both the down and up events of ENTER are consumed so the key never reaches
                	// the text field, but the search starts only once, on ACTION_DOWN.
                	if (event.getAction() == KeyEvent.ACTION_DOWN) searchWeb(); 
                	Handled = true;
                }
              return Handled;
            }
        });
        ImageButton search_web = (ImageButton)findViewById(R.id.search_web);
        search_web.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		searchWeb(); 
        	}
        });
        history = new Stack<LoadFile.HistorySet>();
        currAni = inAni;
        quit = false;
        Root = DEFAULT_ROOT;
        RefreshRoots();
        JustCreated = true;
        // Builds without the Google account feature store the cloud flag as false, so
        // loadGDriveDeviceOptions(), which reads the preference without checking GOOGLE_ANDROID,
        // also sees false.
        if (!Const.GOOGLE_ANDROID) {
        	SharedPreferences.Editor editor = Preferences.edit();
        	editor.putBoolean(Const.Pref.Activity.CLOUD_FEATURE, false);
        	editor.commit();
        }
       
    }
    
    /**
     * Rebuilds the list for the current cloud setting; with cloud on, the account lookup runs on a
     * worker thread and resetList is posted back to the main thread, otherwise resetList runs
     * directly.
     */
    public void RefreshRoots() {
    	boolean use_cloud = false;
    	if (Const.GOOGLE_ANDROID) {
    		use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
    	}
    	if (use_cloud) {
			new Thread(new Runnable() {
				public void run() {
			    	boolean cloud_feature = false;
			        if (Const.GOOGLE_ANDROID) {
			        	cloud_feature = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
			        }
		    		String authToken = "";
		    		String accountName = Preferences.getString("accountName", null);
		    		if (accountName != null) {
		    			AccountManager aMan = AccountManager.get(LoadFile.this);
		    			Account[] accounts = aMan.getAccountsByType("com.google");
		    			int count = accounts.length;
		    			for (int k = 0; k < count; k++) {
		    				Account currAccount = accounts[k];
		    				if (accountName.equals(currAccount.name)) {
		    					
		    				}
		    			}
		    		}
		        	AuthToken = authToken;
	    			// resetList touches the adapter and views, so it must run on the main thread
	    			// rather than on this worker.
	    			mHandler.post(new Runnable() {
	    				public void run() {
	    					boolean use_cloud = false;
	    					if (Const.GOOGLE_ANDROID) {
	    						use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
	    					}
	    					resetList(use_cloud);
	    				}
	    			});
				}
			}
			).start();
    	}
    	else {
    		resetList(use_cloud);
    	}
    }
    
    public void searchWeb() {
    	AutoCompleteTextView t = (AutoCompleteTextView)findViewById(R.id.search_t);
    	String Query = t.getText().toString();
    	boolean PdfSearch = Preferences.getBoolean(Const.Pref.Activity.PDF_SEARCH, true);
    	String s = PdfSearch ? "&as_filetype=pdf" : "&as_filetype=doc";
    	// Uri.encode with " " as the allowed set escapes everything except spaces, which then
    	// become '+'; for example "text to speech" becomes "text+to+speech", and "a&b" becomes
    	// "a%26b", before the file-type filter is appended.
    	String str = "https://www.google.com/search?q=" + Uri.encode(Query, " ").replace(" ", "+") + s;
    	Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
    	startActivity(search);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row's filename view carries a tag that decides the action; at ROOT it is a File for
        // a local recent file, a FileRowContainer for a cloud recent file, or the String
        // DEVICE_MEDIUM or CLOUD_MEDIUM for the two choices.
        if(Level == ROOT) {
	        TextView filename = (TextView)v.findViewById(R.id.filename);
	        if (filename.getTag() != null) {
	        	Object obj = filename.getTag();
	        	if(obj instanceof File) {
			        File file = (File)filename.getTag();	
			        try {
						openFile(this,file);
					} catch (InvalidPageNumberException e1) {
						e1.printStackTrace();
					} catch (InvalidSentenceNumberException e1) {
						e1.printStackTrace();
					}
	        	}
	        	else if (obj instanceof FileRowContainer){
	        		FileRowContainer con = (FileRowContainer)filename.getTag();
	        		try {
						openFile(this,con.url,con.title, con.GDriveType, con.eTag);
					} catch (InvalidPageNumberException e) {
						e.printStackTrace();
					} catch (InvalidSentenceNumberException e) {
						e.printStackTrace();
					}
	        	}
	        	else {
	        		// Any other tag is cast to String; a null tag is filtered out just above.
	        		String str = (String)filename.getTag();
	        		if(str.equals(DEVICE_MEDIUM)) {
	        			Level = PHONE_LEVEL;
	        			refreshFileList(true);
	        		}
	        		else if(str.equals(CLOUD_MEDIUM)) {
	        			Level = CLOUD_LEVEL;
	        			refreshCloudList();
	        			getListView().startAnimation(inAni);
	        		}
	        	}
	        }
        }
        else if (Level == CLOUD_LEVEL) {
	        TextView filename = (TextView)v.findViewById(R.id.filename);
	        // The tag here is one of the four option strings added by refreshCloudList, and Level
	        // moves down only after the fetch has started.
	        refreshCloudFileList((String)filename.getTag());
	        Level = CLOUD_FILE_LEVEL;
        }
        else if (Level == CLOUD_FILE_LEVEL) {
	        TextView filename = (TextView)v.findViewById(R.id.filename);
	        FileRowContainer con = (FileRowContainer)filename.getTag();
    		try {
				openFile(this,con.url,con.title, con.GDriveType, con.eTag);
			} catch (InvalidPageNumberException e) {
				e.printStackTrace();
			} catch (InvalidSentenceNumberException e) {
				e.printStackTrace();
			}
        }
        else if (Level == PHONE_LEVEL) {
	        TextView filename = (TextView)v.findViewById(R.id.filename);
	        if (filename.getTag() != null) {
		        // At PHONE_LEVEL a row's tag is cast to File; files are opened, while folders are
		        // opened only after the ListWorking flag is clear.
		        File file = (File)filename.getTag();
		        if(file.isFile()) {
			        try {
						openFile(this,file);
					} catch (InvalidPageNumberException e1) {
						e1.printStackTrace();
					} catch (InvalidSentenceNumberException e1) {
						e1.printStackTrace();
					}
		        }
		        else if(file.isDirectory()) {
		    		// The position's row object is used because openFolder needs its mDirectory,
		    		// not the tagged File.
		    		FileRowContainer memo = (FileRowContainer)l.getItemAtPosition(position);
		    		final FileRowContainer this_next = memo;
		    		// While the flag is set, a progress dialog shows and a helper thread polls
		    		// every 300 ms; dismissing the dialog and opening the folder are posted back
		    		// to the main thread because both touch views.
		    		if (ListWorkingSemaphone.isWorking()) {
						dialog = ProgressDialog.show(LoadFile.this, "", 
			            		getString(R.string.wait_message), true);
						dialog.show();
						// wait until the running listing finishes before opening the folder
						new Thread(new Runnable() {
							public void run() {
								while(ListWorkingSemaphone.isWorking()) {
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								mHandler.post(new Runnable() {
									public void run() {
										dialog.dismiss();
										openFolder(this_next);
									}
								});
							}
						}).start();
		    		}
		    		else {
			    		openFolder(memo);
		    		}
		        }
	        }
        }
    }
    
    /**
     * Pushes the current path and a copy of the rows now in the adapter, so BACK can restore them
     * without walking again, then lists the new folder without the recent section.
     */
    public void openFolder(FileRowContainer memo) {
		history.push(new HistorySet(Root,m_adapter));
		Root = memo.mDirectory.getPath();
		currAni = inAni;
		refreshFileList(false);
    }
    
    /**
     * Starts playback of a cloud document given its URL, title, Drive type and entity tag; a null
     * URL does nothing at all.
     */
    public void openFile(Context context,String url, String title, String gtype_file_type, String e_tag) throws InvalidPageNumberException, InvalidSentenceNumberException {
		PlayThis packet = new PlayThis();
		packet.copyObj(PDFLabTwo.NowPlaying);
	    if(url!=null){
		    packet.FileName = url;
		    packet.Hash = packet.FileName.hashCode();
		    packet.eTag = e_tag;
		    // The saved reading position is looked up by the String hash of the URL; with none
		    // stored the packet starts at page 1, sentence 1 in US English.
		    PageSentence t = Sdbi.getCurrentPosition(context,packet.Hash); 
		    if(t!=null){
		    	packet.setPage(t.Page);
		    	packet.setSentence(t.Sentence);
		    	packet.Language = t.Language;
		    }
		    else {
		    	packet.setPage(1);
		    	packet.setSentence(1);
		    	packet.Language = Locale.US;
		    }
		    // Recent entries live in three parallel arrays used as a ring of RECENT_FILES_NUM
		    // slots; a URL already present anywhere is not added again.
		    boolean repetido = false;
		    if (packet.FileName != null) {
			    for (int i=0;i<Const.RECENT_FILES_NUM;i++) {
			    	if(PDFLabTwo.RecentFiles[i] != null) {
			    		if (PDFLabTwo.RecentFiles[i].equals(packet.FileName)) {
			    			repetido = true;
			    			break;
			    		}
			    	}
			    }
			    if (!repetido) {
			    	// All three arrays use the same slot because NextRecentFile is incremented
			    	// only in the last write; with 5 slots and NextRecentFile at 5, the entry goes
			    	// to slot 0 and the counter becomes 6.
			    	PDFLabTwo.RecentFiles[PDFLabTwo.NextRecentFile%Const.RECENT_FILES_NUM] = packet.FileName;
			    	PDFLabTwo.RecentFilesTitles[PDFLabTwo.NextRecentFile%Const.RECENT_FILES_NUM] = title;
			    	PDFLabTwo.RecentFilesGtype[PDFLabTwo.NextRecentFile++%Const.RECENT_FILES_NUM] = gtype_file_type;
			    }
	    	}
		    if (Const.GOOGLE_ANDROID) {
		    	boolean cloud_feature = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
		    }
	        // The play request travels as a Message inside a broadcast Intent, with file name,
	        // title, Drive type and entity tag in its data Bundle.
	        Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);        				 
	        Message msg = Message.obtain();
	        msg.what=Const.Msg.SpkServ.MSG_PLAY_FILE;
	        Bundle b = new Bundle();
	        b.putString(Const.Msg.Instruct.FileName, packet.FileName);
	        b.putString(Const.Msg.Instruct.GDriveTitle,title);
	        b.putString(Const.Msg.Instruct.GDriveFileType, gtype_file_type);
	        b.putString(Const.Msg.Instruct.eTag, packet.eTag);
	        msg.setData(b);
	        i.putExtra(Const.Msg.Instruct.MessageObject,msg); 
	        context.sendBroadcast(i);
	        Toast.makeText(context, R.string.extracting_text_message, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Static so other components can start a local file; a null file does nothing, and recent
     * entries get the LOCAL type with no title written.
     */
    public static void openFile(Context context,File file) throws InvalidPageNumberException, InvalidSentenceNumberException {
		PlayThis packet = new PlayThis();
		packet.copyObj(PDFLabTwo.NowPlaying);
	    if(file!=null){
		    packet.FileName = file.getPath();
		    packet.Hash = packet.FileName.hashCode();
		    // The position is keyed by the hash of the file path, the same scheme as the cloud
		    // variant, with the same page 1, sentence 1, US English default.
		    PageSentence t = Sdbi.getCurrentPosition(context,packet.Hash); 
		    if(t!=null){
		    	packet.setPage(t.Page);
		    	packet.setSentence(t.Sentence);
		    	packet.Language = t.Language;
		    }
		    else {
		    	packet.setPage(1);
		    	packet.setSentence(1);
		    	packet.Language = Locale.US;
		    }
		    boolean repetido = false;
		    if (packet.FileName != null) {
			    for (int i=0;i<Const.RECENT_FILES_NUM;i++) {
			    	if(PDFLabTwo.RecentFiles[i] != null) {
			    		if (PDFLabTwo.RecentFiles[i].equals(packet.FileName)) {
			    			repetido = true;
			    			break;
			    		}
			    	}
			    }
			    if (!repetido) {
			    	PDFLabTwo.RecentFiles[PDFLabTwo.NextRecentFile%Const.RECENT_FILES_NUM] = packet.FileName;
			    	PDFLabTwo.RecentFilesGtype[PDFLabTwo.NextRecentFile++%Const.RECENT_FILES_NUM] = Const.Gtype.LOCAL;
			    }
	    	}
		    // When the chosen path is already the one playing, no broadcast is sent and the user
		    // only sees the file_playing toast.
		    boolean skip = false;
		    if (PDFLabTwo.NowPlaying.FileName != null && PDFLabTwo.NowPlaying.FileName.equals(packet.FileName)) {
		    	skip = true;
		    }
		    if (!skip) {
		        Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
		        Message msg = Message.obtain();
		        msg.what = Const.Msg.SpkServ.MSG_PLAY_FILE;
		        Bundle b = new Bundle();
		        b.putString(Const.Msg.Instruct.FileName, packet.FileName);
		        msg.setData(b);
		        i.putExtra(Const.Msg.Instruct.MessageObject,msg); 
		        context.sendBroadcast(i);
		        Toast.makeText(context, R.string.extracting_text_message, Toast.LENGTH_SHORT).show();
		    }
		    else {
		    	Toast.makeText(context, R.string.file_playing, Toast.LENGTH_SHORT).show();
		    }
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
      MenuInflater inflater = getMenuInflater();
      if (Const.GOOGLE_ANDROID) {
          boolean cloud_feature = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true);
      	
      }
      inflater.inflate(R.menu.load_menu, menu);
      return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	  boolean use_cloud = false;
	  if (Const.GOOGLE_ANDROID) {
    		use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
	  }
  	  if (!use_cloud) {
  		  // Shows or hides the third item of load_menu according to the cloud setting, so this
  		  // depends on the item order in that menu resource.
  		  MenuItem snap_pic = menu.getItem(2);
  	      snap_pic.setVisible(false);
  	  }
  	  else {
  		  MenuItem snap_pic = menu.getItem(2);
  	      snap_pic.setVisible(true);
  	  }
      return true;

    }
    
    @Override
    public boolean onMenuItemSelected(int featureId,MenuItem item)
    {
        // The file manager and picture items only broadcast an intent; another component must
        // receive it, and all three cases still fall through to the superclass.
        switch(item.getItemId()){
	    	case R.id.filemanager:
		        Intent i = new Intent(Const.IntentFilter.SHOW_FILEMANAGER_INTENT);
		        sendBroadcast(i);
		        break;
	    	case R.id.snappic:
		        i = new Intent(Const.IntentFilter.SNAP_PIC_INTENT);
		        sendBroadcast(i);
		        break;
	    	case R.id.clear_recent:
	    		clearRecentFileList();
		        break;
	    }  
      return super.onMenuItemSelected(featureId, item);   
    }
    
    /**
     * Empties every slot of the three recent arrays and then reloads the root or device list, so
     * the list no longer shows recent rows.
     */
    public void clearRecentFileList() {
    	for(int i=0;i<Const.RECENT_FILES_NUM;i++) {
    		PDFLabTwo.RecentFiles[i] = null;
    		PDFLabTwo.RecentFilesTitles[i] = null;
    		PDFLabTwo.RecentFilesGtype[i] = null;
    	}
    	currAni = inAni;
    	loadGDriveDeviceOptions();
    }
    
    public void resetList(boolean use_cloud) {
    	loadGDriveDeviceOptions(use_cloud);
    }
    
    public void loadGDriveDeviceOptions() {
    	boolean use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true);	
    	loadGDriveDeviceOptions(use_cloud);
    }
    
    /**
     * The option rows are shown only when an auth token is stored and not empty and cloud use is
     * on; otherwise the device folder listing replaces them, together with the local recent
     * section.
     */
    public void loadGDriveDeviceOptions(boolean use_cloud) {
        if (AuthToken != null && !(AuthToken.equals(""))
        		&& use_cloud) {
        	Level = ROOT;
            m_adapter.clear();
            LoadRecent();
        }
        else {
        	Level = PHONE_LEVEL;
        	refreshFileList(true);
        }
    }
	
	/**
	 * Checks all slots, not just the first, since deleting one recent entry can leave a null in
	 * the middle of the arrays.
	 */
	private void LoadRecent() {
		boolean has_recent = false;
		for(int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
			if (PDFLabTwo.RecentFiles[i] != null) {
				has_recent = true;
			}
		}
		if (has_recent) {
			// The rows are built on a worker thread because RecentQueue.put can block; each put is
			// paired with a post() so the main thread adds exactly that row.
			new Thread(new Runnable() {
	    		public void run() {
					FileRowContainer label = new FileRowContainer();
			        label.Label = getString(R.string.recent_files);
					try {
						RecentQueue.put(label);
						post();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					boolean use_cloud = false;
					if (Const.GOOGLE_ANDROID) {
						use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
					}
					for(int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
						if (PDFLabTwo.RecentFiles[i] != null) {
							// Entries with a non-LOCAL type are cloud documents and are listed
							// only while cloud use is on; entries without a type are treated as
							// local files.
							if (PDFLabTwo.RecentFilesGtype[i] != null && !PDFLabTwo.RecentFilesGtype[i].equals(Const.Gtype.LOCAL)) {
								if (use_cloud) {
									FileRowContainer con = new FileRowContainer();
									con.title = PDFLabTwo.RecentFilesTitles[i];
									con.url = PDFLabTwo.RecentFiles[i];
									con.mimeType = Const.GtypeMimeMap.get(PDFLabTwo.RecentFilesGtype[i]);
									con.GDriveType = PDFLabTwo.RecentFilesGtype[i];
									try {
										RecentQueue.put(con);
										post();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							else {
								FileRowContainer con = new FileRowContainer();
								con.mFile = new File(PDFLabTwo.RecentFiles[i]);
								try {
									RecentQueue.put(con);
									post();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Called on this worker thread, so the option rows are queued after every
					// recent row and appear below them.
					loadOptions();
	    		}
			}).start();
		}
		else {
			loadOptions();
		}
	}
	
	/**
	 * Queues the "open new file" label and the cloud and device rows, then posts a last runnable
	 * that refreshes the list and hides the progress bar; since the Handler runs posts in order,
	 * that runnable runs after every queued row was added.
	 */
	public void loadOptions() {
		FileRowContainer label = new FileRowContainer();
        label.Label = getString(R.string.open_new_file);
		try {
			RecentQueue.put(label);
			post();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
        FileRowContainer one = new FileRowContainer();
        one.medium = CLOUD_MEDIUM;
		try {
			RecentQueue.put(one);
			post();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
        FileRowContainer two = new FileRowContainer();
        two.medium = DEVICE_MEDIUM;
		try {
			RecentQueue.put(two);
			post();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mHandler.post(new Runnable() {
			public void run() {
				m_adapter.notifyDataSetChanged();
				ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
				bar.setVisibility(View.GONE);
			}
		});
    }
	
	/**
	 * Takes one row on the main thread; the caller has already put a row, so take returns at once
	 * instead of blocking the UI.
	 */
	public void post() {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					FileRowContainer con = RecentQueue.take();
					m_adapter.add(con);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the main thread and fills the list synchronously with a label and the four option
	 * rows whose option strings refreshCloudFileList compares.
	 */
	private void refreshCloudList() {
		m_adapter.clear();
		FileRowContainer zero = new FileRowContainer();
		zero.Label = getString(R.string.cloud_medium_label);
		m_adapter.add(zero);
		FileRowContainer one = new FileRowContainer();
		one.option = RECENT_GDOCS_OPTION;
		m_adapter.add(one);
		FileRowContainer two = new FileRowContainer();
		two.option = ALL_GDOCS_OPTION;
		m_adapter.add(two);
		FileRowContainer three = new FileRowContainer();
		three.option = PDF_OPTION;
		m_adapter.add(three);
		FileRowContainer four = new FileRowContainer();
		four.option = DOC_OPTION;
		m_adapter.add(four);
		m_adapter.notifyDataSetChanged();
		ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
		bar.setVisibility(View.GONE);			
	}	
	
	/**
	 * Clears the list, shows the progress bar and builds the heading row on a worker thread;
	 * adding rows and hiding the bar are posted to the main thread.
	 */
	private void refreshCloudFileList(final String option) {
		m_adapter.clear();
		TmpOption = option;
		ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
		bar.setVisibility(View.VISIBLE);
		
		
		new Thread(new Runnable() {
			public void run() {
				// CloudDocs is rebuilt under its own lock; an option string matching none of the
				// four branches leaves CloudOptionLabel as set by the previous call.
				synchronized (CloudDocs) {
					CloudDocs.clear();
					if (TmpOption.equals(RECENT_GDOCS_OPTION)) {
						CloudOptionLabel = new FileRowContainer();
						CloudOptionLabel.Label = getString(R.string.recent_option_label); 
					}
					else if (TmpOption.equals(ALL_GDOCS_OPTION)) {
						CloudOptionLabel = new FileRowContainer();
						CloudOptionLabel.Label = getString(R.string.all_gdocs_label);
					}
					else if (TmpOption.equals(PDF_OPTION)) {
						CloudOptionLabel = new FileRowContainer();
						CloudOptionLabel.Label = getString(R.string.pdf_option_label);
					}
					else if (TmpOption.equals(DOC_OPTION)) {
						CloudOptionLabel = new FileRowContainer();
						CloudOptionLabel.Label = getString(R.string.doc_option_label);
					}
					mHandler.post(new Runnable() {
						public void run() {
							if (CloudDocs != null) {
								m_adapter.add(CloudOptionLabel);
								for(FileRowContainer co: CloudDocs) {
									m_adapter.add(co);
								}					
							}
							m_adapter.notifyDataSetChanged();
							ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
							bar.setVisibility(View.GONE);
							getListView().startAnimation(inAni);							
						}
					});
				}
			}
		}).start();
	}		

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Clears the list and starts a new Lister thread for the folder in Root; assigning Lister lets
	 * the previous walk notice it has been replaced.
	 */
	protected void refreshFileList(boolean recent) {
		m_adapter.clear();
		boolean use_cloud = false;
		if (Const.GOOGLE_ANDROID) {
			use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true);	
		}
		// The recent section appears in the folder list only when cloud use is off; with cloud on
		// it is shown at ROOT instead.
		ShowRecent = recent && !use_cloud;
        Lister = new Thread(new Runnable() {
    		public void run() {		
    			Animate = true;				
    			// Set at the start of the walk; onListItemClick waits on this flag before opening
    			// a folder.
    			ListWorkingSemaphone.setWorking(true);			
        		Queue<FileRowContainer> FileQueue = new LinkedList<FileRowContainer>();
        		File sdcard = new File(Root); 
        		FileRowContainer sdcard_c = new FileRowContainer();
        		sdcard_c.mFile = sdcard;
        		FileRowContainer show_recent = new FileRowContainer();
        		show_recent.showRecent = ShowRecent;
        		// The first queue entry only triggers the recent section, the second is the folder
        		// itself; subfolders are shown as rows but never added to this queue, so only one
        		// folder level is read.
        		FileQueue.add(show_recent);
        		FileQueue.add(sdcard_c);
        		int update_count = 0;
        		while(!FileQueue.isEmpty()) {
        			FileRowContainer file = FileQueue.poll();
        			if (file.showRecent) {
        				boolean has_recent = false;
        				for (int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
        					if (PDFLabTwo.RecentFiles[i] != null) {
        						// Only LOCAL entries are listed here; every non-null recent path
        						// is expected to have a non-null type, as the opening methods
        						// always write one.
        						if (PDFLabTwo.RecentFilesGtype[i].equals(Const.Gtype.LOCAL)) {
        			        		has_recent = true;
        						}
        			    	}
        				}
        				if (has_recent) {
        					FileRowContainer label = new FileRowContainer();
        			        label.Label = getString(R.string.recent_files);
        			        FileQueueForShow.add(label);
    						updateListView();
    						update_count++;
    			        	for (int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
							  	if (PDFLabTwo.RecentFiles[i] != null) {
							      	if (PDFLabTwo.RecentFilesGtype[i].equals(Const.Gtype.LOCAL)) {
							  				FileRowContainer con = new FileRowContainer();
							  				con.mFile = new File(PDFLabTwo.RecentFiles[i]);
							  				FileQueueForShow.add(con);
							  				updateListView();
						    				update_count++;
							  		}
							  	}
						    }
    			        }

        			}
        			else {
		        		// Only .pdf and .txt files are shown, matched by case-sensitive suffix, so
		        		// "Book.PDF" is skipped; the folder's path label is queued once, before
		        		// its first shown row.
		        		if (file.mFile != null && file.mFile.isDirectory()) {
		        			FileRowContainer[] files = FileRowContainer.listFiles(file);
		        			if (files != null) {
		        			boolean label = true;
			        			for (int i=0;i<files.length;i++) {
			        			  boolean got_one = false;
			        		      if(files[i].mFile.isFile()) {
			        		    	  if (files[i].mFile.getName().endsWith(".pdf")) {
					        			  files[i].mimeType = Const.Mime.PDF;
					        			  got_one = true;
					        		  }
					        		  else if (files[i].mFile.getName().endsWith(".txt")) {
					        			  files[i].mimeType = Const.Mime.TXT;
					        			  got_one = true;   				  
					        		  }
					        		  if(got_one) {
					        			  if (label) {
					        				  FileRowContainer f_label = new FileRowContainer();
					        				  f_label.Label = file.mFile.getPath().toString();
					        				  FileQueueForShow.add(f_label);
					        				  updateListView();
						      				  update_count++;
					        				  label = false;
					        			  }
							      		  FileQueueForShow.add(files[i]);
							      		  updateListView();
						      			  update_count++;
					        		  }
			        		      }
			        		      else if (files[i].mFile.isDirectory()) {
			        		    	  // Subfolders are skipped if they are the speech temp folder,
			        		    	  // hidden (name starting with '.'), or contain no .pdf or
			        		    	  // .txt anywhere below them.
			        		    	  if (!files[i].mFile.getPath().equals(PageReaderService.PDFTOSPEECH_TMP_FOLDER) && !files[i].mFile.getName().startsWith(".")) {
			        		    		  FileRowContainer c = new FileRowContainer();
				        		    	  c.mDirectory = files[i].mFile;
				        		    	  if (hasFiles(files[i].mFile)) {
							        		      if (label) {
						        				  FileRowContainer f_label = new FileRowContainer();
						        				  f_label.Label = file.mFile.getPath().toString();
						        				  FileQueueForShow.add(f_label);
						        				  updateListView();
							      				  update_count++;
						        				  label = false;
							        		      }				        		    	  
							      		     FileQueueForShow.add(c);
							      		     updateListView();
						        			 update_count++;
					        		    	 }
			        		    	  }
			        		      }
			        		      // Stops listing when the activity is destroyed or when a newer
			        		      // walk or BACK has replaced Lister.
			        		      if (quit || Lister != Thread.currentThread()) {
			        		    	  break;
			        		      }
			        		   
			        		     // The check runs after every entry, so at update_count 0, or
			        		     // while it stays at 10 over entries that add no row, each entry
			        		     // posts another updateListViewAni; with nothing queued, its poll
			        		     // returns null and the post changes nothing.
			        		     if (update_count % 10 == 0) {
			        		    	currAni = inAni;
			        		    	updateListViewAni();
			        		    	Animate = false;
			        		     }
			        			}			      
		        			}
		        		}
		        	}
	        		if (quit) {
	        			break;
	        		}
        		}
        	// A final post after the walk, so the working flag and progress bar are reset even
        	// when no row was queued.
        	updateListView();
    		}
		}
		);
		Lister.start();
	}	
    
    /**
     * Hands one queued row to the main thread; rows are added only while the posting thread is
     * still the current Lister.
     */
    public void updateListView() {
    	if (!quit) {
    	final Thread from = Thread.currentThread();
    	mHandler.post(new Runnable() {
    		public void run() {
    			FileRowContainer h = FileQueueForShow.poll();
    			if (h != null && from == Lister) {
    				m_adapter.add(h);
    				m_adapter.notifyDataSetChanged();
    			}
    			// The working flag is cleared by the first of these posts, not when the walk
    			// ends, whether or not its row is still queued (updateListViewAni may have taken
    			// it). The progress bar is hidden at the same time.
    			ListWorkingSemaphone.setWorking(false);
    			ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
    			bar.setVisibility(View.GONE);
    		}
    	});
    	}
    }
    
    /**
     * Like updateListView, but also shows the progress bar and may animate the list and bar with
     * currAni; it leaves the working flag alone.
     */
    public void updateListViewAni() {
    	if (!quit) {
    	final Thread from = Thread.currentThread();
    	mHandler.post(new Runnable() {
    		public void run() {
    			FileRowContainer h = FileQueueForShow.poll();
    			if (h != null && from == Lister) {
    				m_adapter.add(h);
    				m_adapter.notifyDataSetChanged();
        			ProgressBar bar = (ProgressBar)findViewById(R.id.load_file_progress);
        			bar.setVisibility(View.VISIBLE);
        			if (Animate) {
        				getListView().startAnimation(currAni);
        				bar.startAnimation(currAni);
        			}
    			}
    		}
    	});
    	}
    }
	
	/**
	 * Breadth-first scan of the whole storage tree, unlike the one-level folder walk, collecting
	 * every .pdf and .txt file as a suggestion.
	 */
	protected void createAutoFillContent() {
			new Thread(new Runnable() {
				public void run() {
			        Queue<FileRowContainer> FileQueue = new LinkedList<FileRowContainer>();
		        	File sdcard = new File(DEFAULT_ROOT); 
		        	FileRowContainer sdcard_c = new FileRowContainer();
		        	sdcard_c.mFile = sdcard;
		        	FileQueue.add(sdcard_c);
		        	while(!FileQueue.isEmpty()) {
		        		FileRowContainer file = FileQueue.poll();
		        		if (file.mFile != null && file.mFile.isDirectory()) {
		        			FileRowContainer[] files = FileRowContainer.listFiles(file);
		        			if (files != null) {
			        			for (int i=0;i<files.length;i++) {
			        				boolean got_one = false;
			        				if(files[i].mFile.isFile()) {
			        					if (files[i].mFile.getName().endsWith(".pdf")) {
			        		        	  	files[i].mimeType = Const.Mime.PDF;
			        		        	  	got_one = true;
			        		        	  }
			        		        	  else if (files[i].mFile.getName().endsWith(".txt")) {
			        		        		  files[i].mimeType = Const.Mime.TXT;
			        		        		  got_one = true;   				  
			        		        		  }
			        		        	  if(got_one) {
			        		        		  try {
			        		        			  AutoFillTmpList.add(files[i]);
			        		        		  }
			        		            	  catch (Exception e) {
			        		            		  e.printStackTrace();
			        		            	  }
			        		        	  }
			        				}
			        				else if (files[i].mFile.isDirectory()) {
			        					// The same temp-folder and hidden-folder rules as the
			        					// listing apply, and matching folders are queued so their
			        					// contents are scanned in turn.
			        					if (!files[i].mFile.getPath().equals(PageReaderService.PDFTOSPEECH_TMP_FOLDER) && !files[i].mFile.getName().startsWith(".")) {
				        					new FileRowContainer();
				        		        	FileQueue.add(files[i]);
			        					}
					        		}
			        				if (quit) {
					        		    	  break;
					        		}
			        			}			      
		        			}
		        		}
		        		if (quit) {
		        			break;
		        		}
		        	}
		        	// The collected files are handed to the adapter in one main-thread post and
		        	// the temporary list is then emptied; nothing is posted if the activity was
		        	// destroyed.
		        	if (!quit) {
			        	mHandler.post(new Runnable() {
			        			public void run() {
		        					for(FileRowContainer h: AutoFillTmpList) {
		        						auto_fill_adapter.add(h);
		        					}
		        					auto_fill_adapter.notifyDataSetChanged();
		        					AutoFillTmpList.clear();
			        			}
			        		});	
		        		}
				}
			}
			).start();  	    	
    }	
    
	/**
	 * Depth-first search that returns at the first entry whose path ends in .pdf or .txt; an
	 * unreadable folder, for which listFiles gives null, counts as empty. For a/b/c.txt,
	 * hasFiles(a) recurses into b and returns true.
	 */
	public static boolean hasFiles(File file) {
		File[] files = file.listFiles();
		if (files != null) {
		for(File f: files) {
			String str = f.getPath().toString();
			if (str.endsWith(".pdf") || str.endsWith(".txt")) {
				return true;
			}
			else if (f.isDirectory()) {
				if (hasFiles(f)) {
					return true;
				}
			}
		}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
	    // Stores the current cloud flag and account as the previous ones so onResume can tell
	    // whether either changed while away.
	    SharedPreferences.Editor edit = Preferences.edit();
	    boolean use_cloud = false;
		if (Const.GOOGLE_ANDROID) {
	    	use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
	    }
	    String accountName = Preferences.getString("accountName", null);
	    edit.putBoolean(Const.Pref.Activity.PREV_CLOUD_FEATURE, use_cloud);
	    edit.putString("prev_accountName", accountName);
	    edit.commit();
	    JustCreated = false;
	    super.onPause();
	}

	@Override
	protected void onResume() {
		// Preferences are reloaded in multi-process mode so values written by other processes
		// while paused are seen.
		Preferences = getSharedPreferences("PellaNixPdfToSpeech", Context.MODE_MULTI_PROCESS);
	    boolean use_cloud = false;
    	if (Const.GOOGLE_ANDROID) {
    		use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
    	}
    	boolean prev_use_cloud = false;
    	if (Const.GOOGLE_ANDROID) {
    		prev_use_cloud = Preferences.getBoolean(Const.Pref.Activity.PREV_CLOUD_FEATURE, true); 
    	}
    	String accountName = Preferences.getString("accountName", null);
    	String prev_accountName = Preferences.getString("prev_accountName", null);
    	// Changes count when the cloud flag differs or a previous account exists and differs from
    	// the current one (the && binds before ||).
    	if (use_cloud != prev_use_cloud || prev_accountName != null && !prev_accountName.equals(accountName)) {
    		// Recent entries are erased only on a switch between two named accounts, not when
    		// signing in for the first time.
    		if (accountName != null && prev_accountName != null && !accountName.equals(prev_accountName)) {
		    	for(int i=0;i<Const.RECENT_FILES_NUM;i++) {
		    		PDFLabTwo.RecentFiles[i] = null;
		    		PDFLabTwo.RecentFilesTitles[i] = null;
		    		PDFLabTwo.RecentFilesGtype[i] = null;
		    	}
    		}
    		// After onCreate the list is already built by the RefreshRoots call there; JustCreated
    		// is cleared by onPause, so later resumes rebuild it.
    		if (!JustCreated) {
        		RefreshRoots();
    		}
    	}
        super.onResume();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Handled = true;
	    // BACK climbs one level; the event is consumed at every level except PHONE_LEVEL with no
	    // history and cloud off, where it reaches the superclass.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
			 boolean use_cloud = false;
		     if (Const.GOOGLE_ANDROID) {
		        	use_cloud = Preferences.getBoolean(Const.Pref.Activity.CLOUD_FEATURE, true); 
		     }
		     if (Level == PHONE_LEVEL) {
		    	 // Restores the previous folder from history; clearing Lister first makes the
		    	 // running walk stop and its pending rows be dropped.
		    	 if (history.size()>0) {
		    		 HistorySet val = history.pop();
		    		 Lister = null;
		    		 Root = val.getPath();
		    		 val.loadAdapter(m_adapter);
		    		 getListView().startAnimation(outAni);
		    		 return Handled;
		    	 }
		    	 // No history left means the top device folder, so the level returns to ROOT and
		    	 // the root list is shown only when cloud use is on.
		    	 Level = ROOT;
		    	 if (use_cloud) {
		    		 loadGDriveDeviceOptions(use_cloud); 
		    		 return Handled;
		    	 }
		     }
		     else if (Level == CLOUD_LEVEL) {
		    	 Level = ROOT;
		    	 loadGDriveDeviceOptions(use_cloud);
		    	 getListView().startAnimation(outAni);
		 		 return Handled;
		     }
		     else if (Level == CLOUD_FILE_LEVEL) {
		    	 Level = CLOUD_LEVEL;
		    	 refreshCloudList();
		    	 getListView().startAnimation(outAni);
		 		 return Handled;
		     }
	    }
		Handled = super.onKeyDown(keyCode, event);
		return Handled;
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateOptionsMenu(menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        TextView filename = (TextView)info.targetView.findViewById(R.id.filename);
		Object obj = filename.getTag();
    	// The menu appears only for rows tagged with a File that is not a folder; cloud rows and
    	// folder rows get none.
    	if(obj instanceof File) {
	        File file = (File)filename.getTag();
	        if (!file.isDirectory()) {
	        	MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.load_file_row_menu, menu);
		        OnContextMenuCurrentObject = file;
		        menu.setHeaderTitle(file.getName());
		        boolean file_in_recent = false;
		        for (int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
		        	if (PDFLabTwo.RecentFiles[i] != null) {
		        		if (PDFLabTwo.RecentFiles[i].equals(OnContextMenuCurrentObject.getPath())) {
		        			file_in_recent = true;
		        		}
		        	}
		        }
		        // The remove-from-recent item is kept only when the file's path matches a recent
		        // entry.
		        if (!file_in_recent) {
		        	menu.removeItem(R.id.delete_from_recent);
		        }
	        }
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play_file:
                try {
					openFile(this,OnContextMenuCurrentObject);
				} catch (InvalidPageNumberException e) {
					e.printStackTrace();
				} catch (InvalidSentenceNumberException e) {
					e.printStackTrace();
				}
                break;
            // Clears only the RecentFiles slots matching the path, leaving the title and type
            // arrays untouched, then rebuilds the list with the fade-in animation.
            case R.id.delete_from_recent:
            	for (int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
		        	if (PDFLabTwo.RecentFiles[i] != null) {
		        		if (PDFLabTwo.RecentFiles[i].equals(OnContextMenuCurrentObject.getPath())) {
		        			PDFLabTwo.RecentFiles[i] = null;
		        		}
		        	}
		        }
		        currAni = initAni;
            	RefreshRoots();
            	break;
            case R.id.delete_from_phone:
            	// Playback is paused first when the file to delete is the one now playing; the
            	// result of delete is not checked, and the file is then removed from the recent
            	// list either way.
            	if (PDFLabTwo.NowPlaying.FileName != null && PDFLabTwo.NowPlaying.FileName.equals(OnContextMenuCurrentObject.getPath())) {
        			Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
          			i.putExtra(Const.Msg.Instruct.MessageObject,Message.obtain(null, Const.Msg.SpkServ.MSG_PAUSE_BUTTON)); 
          			sendBroadcast(i);
        		}
            	OnContextMenuCurrentObject.delete();
            	for (int i=0;i<PDFLabTwo.RecentFiles.length;i++) {
		        	if (PDFLabTwo.RecentFiles[i] != null) {
		        		if (PDFLabTwo.RecentFiles[i].equals(OnContextMenuCurrentObject.getPath())) {
		        			PDFLabTwo.RecentFiles[i] = null;
		        		}
		        	}
		        }
            	currAni = initAni;
    	        RefreshRoots();
                break;
        }
        return true;
    }
    
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Predictions come from the gesture library loaded in onCreate.
        ArrayList<Prediction> predictions = mGestureLibrary.recognize(gesture);
        // We want at least one prediction
        if (predictions.size() > 0) {
            Prediction prediction = predictions.get(0);
            // We want at least some confidence in the result
            if (prediction.score > 1.0) {
                String result = prediction.name;
                // left moves to the next sentence and right to the previous one; up and down map
                // to MSG_PLAY_NEXT and MSG_PLAY_PREV.
                if ("left".equalsIgnoreCase(result)) {
            		Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
            		Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_NEXT_SENTENCE);
          			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
          			sendBroadcast(i);
                } else if ("right".equalsIgnoreCase(result)) {
            		Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
            		Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PREV_SENTENCE);
          			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
          			sendBroadcast(i);
                } else if ("play".equalsIgnoreCase(result)) {
                	Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
                	// The play gesture toggles: it sends play while no voice is playing and pause
                	// otherwise, based on PDFLabTwo.NowPlaying.
                	if (!PDFLabTwo.NowPlaying.VoicePlaying) {
                		Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_BUTTON);
              			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
              			sendBroadcast(i);
                	}
                	else {
                		Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PAUSE_BUTTON);
              			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
              			sendBroadcast(i);
                	}
                } else if ("down".equalsIgnoreCase(result)) {
                	Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
                	Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_PREV);
          			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
          			sendBroadcast(i);
                } else if ("up".equalsIgnoreCase(result)) {
                	Intent i = new Intent(Const.IntentFilter.SEND_MSG_TO_SPK_MAN);
                	Message message = Message.obtain(null, Const.Msg.SpkServ.MSG_PLAY_NEXT);
          			i.putExtra(Const.Msg.Instruct.MessageObject,message); 
          			sendBroadcast(i);
                } else if ("nbm".equalsIgnoreCase(result)) {

                } else if ("bm".equalsIgnoreCase(result)) {

                } else if ("pbm".equalsIgnoreCase(result)) {

                }
            }
        }
	}

	@Override
	protected void onDestroy() {
		// The static quit flag stops the folder walk and the suggestion scan and blocks further
		// list posts; onCreate sets it back to false.
		quit = true;
		super.onDestroy();
	}

	/**
	 * Snapshot of one folder view: its path and the rows that were in the adapter when it was
	 * pushed, restored by copying them back into the adapter.
	 */
	class HistorySet {
		String path;
		List<FileRowContainer> files;
		public HistorySet(String p,FileRowAdapater a) {
			path = p;
			int i = a.getCount();
			files = new ArrayList<FileRowContainer>();
			for(int m=0;m<i;m++) {
				files.add(a.getItem(m));
			}
		}
		public void loadAdapter(FileRowAdapater a) {
			a.clear();
			for(FileRowContainer d: files) {
				a.add(d);
			}
			a.notifyDataSetChanged();
		}
		public String getPath() {
			return path;
		}
	}

	/**
	 * Flag shared by the folder walk, the main thread and the folder-opening helper; synchronized
	 * accessors make each thread see the latest value.
	 */
	class ListWorking {
		private boolean isWorking;
	
		public synchronized boolean isWorking() {
			return isWorking;
		}

		public synchronized void setWorking(boolean isWorking) {
			this.isWorking = isWorking;
		}
	}

}
