/*
 * Keeps a count of active speakers under the object's lock: advanced raises it and clears the
 * reset flag, reset sets it to zero, and diminish lowers it only when no reset came after the last
 * advanced.
 */
package com.pellanix.pdftospeechfree.speech;

import android.util.Log;

import com.pellanix.pdftospeechfree.Const;

/**
 * All this code ensures that we never have more than one speaker when we play
 * audio text.
 */
public class DebugSpeaker {

	boolean production = true;
	private boolean reset;
	private int debug=0;

	public DebugSpeaker(){
	
	}

	synchronized public void reset() {
	
		this.reset = true;
		debug = 0;
	}
	
	synchronized public void advanced() {

		debug++;
		reset = false;
		
		if ( !production ){
			if ( debug != 1){
				Log.e(Const.LogTags.SpkLogTag," couter value: " + debug);
				throw new TooManySpeakersException();
			}
			else
				Log.i(Const.LogTags.SpkLogTag, " couter value: " + debug);
		}
	}
	
	
	/**
	 * Returns true when a reset came after the last advanced, and then leaves the count alone. The
	 * checks throw only while production is false.
	 */
	synchronized public boolean diminish() {
		
		
		if ( ! reset ){
			debug--;

			if ( !production ){
				if ( debug != 0 ){
					Log.e(Const.LogTags.SpkLogTag," couter value: " + debug);
					throw new TooManySpeakersException();
				}
				else
					Log.i(Const.LogTags.SpkLogTag, " couter value: " + debug);
			}
		}
		else
			Log.i(Const.LogTags.SpkLogTag, " couter value: " + debug + " resetting...");
			
		return reset;
	}
	

}
