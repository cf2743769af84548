package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Message;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Strokes drawn on the file and bookmark tabs send the speaker their codes; the gesture help names
 * the stroke it recognises.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

	AppHarness app;

	@Before
	public void start() {
		app = new AppHarness();
		app.launch(true);
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * One stroke of 20 points, x and y given by f at t from 0 to 1 (screen y grows downwards).
	 */
	static Gesture stroke(Shape f) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i < 20; i++) {
			float[] p = f.at(i / 19f);
			points.add(new GesturePoint(p[0], p[1], i * 20));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	interface Shape {
		float[] at(float t);
	}

	// Drawn by hand like the strokes in res/raw/gestures: a clockwise circle from the top, horizontal
	// strokes and vertical strokes bowed to the right.
	static final Gesture PLAY = stroke(t -> new float[] { 250 + 120 * (float) Math.sin(2 * Math.PI * t),
			300 - 110 * (float) Math.cos(2 * Math.PI * t) });
	static final Gesture LEFT = stroke(t -> new float[] { 400 - 300 * t, 300 - 10 * t });
	static final Gesture RIGHT = stroke(t -> new float[] { 100 + 300 * t, 300 + 10 * t });
	static final Gesture UP = stroke(t -> new float[] { 250 + 60 * (float) Math.sin(Math.PI * t), 450 - 300 * t });
	static final Gesture DOWN = stroke(t -> new float[] { 250 + 60 * (float) Math.sin(Math.PI * t), 150 + 300 * t });

	/**
	 * The codes of the messages for the speaker that the app broadcast.
	 */
	List<Integer> sentCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent sent : shadowOf(app.app).getBroadcastIntents()) {
			if (Const.IntentFilter.SEND_MSG_TO_SPK_MAN.equals(sent.getAction())) {
				codes.add(((Message) sent.getParcelableExtra(Const.Msg.Instruct.MessageObject)).what);
			}
		}
		return codes;
	}

	@Test
	public void strokesOnTheFileAndBookmarkTabsSendTheirCodes() {
		Gesture[] strokes = { PLAY, LEFT, RIGHT, UP, DOWN };
		// play (nothing playing), next sentence, previous sentence, next page, previous page
		List<Integer> codes = List.of(1000, 1026, 1027, 1023, 1024);
		for (int tab = 1; tab <= 2; tab++) {
			Activity screen = app.openTab(tab);
			GestureOverlayView overlay = (GestureOverlayView) screen.findViewById(R.id.gesture);
			for (Gesture stroke : strokes) {
				((GestureOverlayView.OnGesturePerformedListener) screen).onGesturePerformed(overlay, stroke);
			}
			List<Integer> sent = sentCodes();
			assertEquals(codes, sent.subList(sent.size() - 5, sent.size()));
		}
	}

	@Test
	public void gestureHelpNamesTheStrokeItRecognises() {
		// Nothing in the app starts this screen.
		GestureHelp help = Robolectric.buildActivity(GestureHelp.class).setup().get();
		help.onGesturePerformed((GestureOverlayView) help.findViewById(R.id.gesture), UP);
		assertEquals(help.getString(R.string.selected_gesture) + help.getString(R.string.gesture_up),
				((TextView) help.findViewById(R.id.selected_gesture)).getText().toString());
	}
}
