/*
 * A help screen that lists five gestures, each with a picture and a label, and lets the user
 * practise them on a gesture overlay. A drawn gesture is matched against the gesture library
 * loaded from R.raw.gestures and shown in the selected_gesture view. When accessibility is on, the
 * match is also spoken through TextToSpeech. The TextToSpeech engine is created at the end of
 * onCreate and shut down in onDestroy. The same accessibility check picks the row text in
 * GestureHelpAdapter.
 */
package com.pellanix.pdftospeechfree;

import android.app.ListActivity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import java.util.ArrayList;

public class GestureHelp extends ListActivity  implements GestureOverlayView.OnGesturePerformedListener{
	private GestureHelpAdapter m_adapter;
	private ArrayList<GestureRowContainer> container;
	TextToSpeech Speech=null;
	GestureLibrary mGestureLibrary;
    /**
     * The init status is ignored, so speak() in setSelected is called whether or not the engine
     * has finished starting.
     */
    final TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener(){

		@Override
		public void onInit(int status) {
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_main);
		// The prediction names checked in onGesturePerformed ("left", "right", "play", "down",
		// "up") must match the names stored in this raw gesture library.
		mGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
        mGestureLibrary.load();
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gesture);
        gestures.addOnGesturePerformedListener(this);
		// Arguments are in the order name string, description string, drawable, matching the
		// GestureRowContainer constructor.
		container = new ArrayList<GestureRowContainer>();
		container.add(new GestureRowContainer(R.string.gesture_play,R.string.cd_gesture_play,R.drawable.play_gesture));
		container.add(new GestureRowContainer(R.string.gesture_left,R.string.cd_gesture_left,R.drawable.left_gesture));
		container.add(new GestureRowContainer(R.string.gesture_right,R.string.cd_gesture_right, R.drawable.right_gesture));
		container.add(new GestureRowContainer(R.string.gesture_up,R.string.cd_gesture_up, R.drawable.up_gesture));
		container.add(new GestureRowContainer(R.string.gesture_down,R.string.cd_gesture_down, R.drawable.down_gesture));
		m_adapter = new GestureHelpAdapter(this, R.layout.gesture_row, container); 
		
		setListAdapter(m_adapter);
		Speech=new TextToSpeech(this,listener);
	}
	@Override
	protected void onDestroy(){
		Speech.shutdown();
		super.onDestroy();
	}
	/**
	 * With accessibility on, the view shows the description while speech says the short name. With
	 * it off, only the name is shown. QUEUE_FLUSH drops any earlier announcement still being
	 * spoken.
	 */
	public void setSelected(int name, int desc, int img){
		AccessibilityManager Access=(AccessibilityManager)getSystemService(ACCESSIBILITY_SERVICE);
		TextView view=(TextView)findViewById(R.id.selected_gesture);
		view.setCompoundDrawablesWithIntrinsicBounds(img,0,0,0);
		if(Access.isEnabled()){
			view.setText(this.getText(R.string.selected_gesture)+getString(desc));
			if(Speech!=null)
        		Speech.speak(this.getText(R.string.selected_gesture)+" "+getString(name), TextToSpeech.QUEUE_FLUSH, null);
    	}else{
    		view.setText(this.getText(R.string.selected_gesture)+getString(name));
    	}
	}

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = mGestureLibrary.recognize(gesture);

        // We want at least one prediction
        if (predictions.size() > 0) {
            Prediction prediction = predictions.get(0);
            // We want at least some confidence in the result
            if (prediction.score > 1.0) {
                if ("left".equalsIgnoreCase(prediction.name)) {
                	setSelected(R.string.gesture_left,R.string.cd_gesture_left,R.drawable.left_gesture);
                } else if ("right".equalsIgnoreCase(prediction.name)) {
                	setSelected(R.string.gesture_right,R.string.cd_gesture_right,R.drawable.right_gesture);
                } else if ("play".equalsIgnoreCase(prediction.name)) {
                	setSelected(R.string.gesture_play,R.string.cd_gesture_play,R.drawable.play_gesture);
                }else if ("down".equalsIgnoreCase(prediction.name)) {
                	setSelected(R.string.gesture_down,R.string.cd_gesture_down,R.drawable.down_gesture);
                }else if ("up".equalsIgnoreCase(prediction.name)) {
                	setSelected(R.string.gesture_up,R.string.cd_gesture_up,R.drawable.up_gesture);
                }
            }
        }
    }
}
