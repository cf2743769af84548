/*
 * Checks that strokes drawn on the gesture overlay of the file and bookmark tabs become messages
 * for the speaker, which the app broadcasts and sentCodes reads back, and that GestureHelp names
 * each stroke. draw feeds a Shape to dispatchTouchEvent as twenty timed events, then advances the
 * main looper a second so the overlay can act. STROKES sets the order of the expected codes and
 * names, so those lists must change with it.
 */
package com.pellanix.pdftospeechfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanix.pdftospeechfree.loadfile.LoadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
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
	 * Draws a stroke on a view as a finger does, down, moves and up at 20 points, x and y given by f at
	 * t from 0 to 1 (screen y grows downwards), and waits out the overlay's fade, after which it acts.
	 */
	static void draw(View view, Shape f) {
		// Every event shares this down time and comes 20 ms after the last, so a stroke lasts 380
		// ms.
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < 20; i++) {
			// i / 19 runs t from exactly 0 at the down to exactly 1 at the up.
			float[] p = f.at(i / 19f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 19 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, action, p[0], p[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	interface Shape { float[] at(float t); }

	// Drawn by hand like the strokes in res/raw/gestures: a clockwise circle from the top, horizontal
	// strokes with a finger's slight bow and up and down as arcs bowed to the right by a third of their
	// height; a straight vertical drag scrolls the list under the overlay.
	static final Shape PLAY = t -> new float[] { 250 + 120 * (float) Math.sin(2 * Math.PI * t),
			300 - 110 * (float) Math.cos(2 * Math.PI * t) };
	/**
	 * x runs from 400 to 100 while y drifts by 10 and bows by up to 6; at t = 0.5 the point is
	 * (250, 301).
	 */
	static final Shape LEFT = t -> new float[] { 400 - 300 * t, 300 - 10 * t + 6 * (float) Math.sin(Math.PI * t) };
	static final Shape RIGHT = t -> new float[] { 100 + 300 * t, 300 + 10 * t + 6 * (float) Math.sin(Math.PI * t) };
	/**
	 * y rises from 450 to 150 while x bows from 200 out to 300 at t = 0.5, a third of the 300
	 * height.
	 */
	static final Shape UP = t -> new float[] { 200 + 100 * (float) Math.sin(Math.PI * t), 450 - 300 * t };
	static final Shape DOWN = t -> new float[] { 200 + 100 * (float) Math.sin(Math.PI * t), 150 + 300 * t };
	/**
	 * x stays fixed at 160 while y moves up 300, a straight line with no bow.
	 */
	static final Shape DRAG = t -> new float[] { 160, 380 - 300 * t };
	/**
	 * The order must match the codes list in the first test and the names array in the help test.
	 */
	static final Shape[] STROKES = { PLAY, LEFT, RIGHT, UP, DOWN };

	/**
	 * The codes of the messages for the speaker that the app broadcast.
	 */
	List<Integer> sentCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent sent : shadowOf(app.app).getBroadcastIntents()) {
			// Only broadcasts with the speaker action count; each carries a Message whose what
			// field is the code.
			if (Const.IntentFilter.SEND_MSG_TO_SPK_MAN.equals(sent.getAction())) {
				codes.add(((Message) sent.getParcelableExtra(Const.Msg.Instruct.MessageObject)).what);
			}
		}
		return codes;
	}

	@Test
	public void strokesOnTheFileAndBookmarkTabsSendTheirCodes() {
		// play (nothing playing), next sentence, previous sentence, next page, previous page
		List<Integer> codes = List.of(1000, 1026, 1027, 1023, 1024);
		for (int tab = 1; tab <= 2; tab++) {
			View overlay = app.openTab(tab).findViewById(R.id.gesture);
			for (Shape stroke : STROKES) {
				draw(overlay, stroke);
			}
			List<Integer> sent = sentCodes();
			// Broadcasts accumulate across both tabs, so only the last five, sent by this tab's
			// strokes, are compared.
			assertEquals(codes, sent.subList(sent.size() - 5, sent.size()));
		}
	}

	@Test
	public void aStraightDragScrollsTheFileListAndSendsNothing() throws Exception {
		for (int i = 0; i < 40; i++) {
			// Forty files make the list longer than the screen so that a drag can scroll it; the
			// wait below needs more than 40 rows, the files plus the folder heading.
			new File(Environment.getExternalStorageDirectory(), "document" + i + ".txt").createNewFile();
		}
		LoadFile files = (LoadFile) app.openTab(1);
		ListView list = files.getListView();
		app.runUntil(() -> list.getCount() > 40, 5000);
		int sent = sentCodes().size();
		draw(files.findViewById(R.id.gesture), DRAG);
		// A first visible position above 0 means the list scrolled, and the unchanged count means
		// the drag sent no code.
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertEquals(sent, sentCodes().size());
	}

	@Test
	public void gestureHelpNamesTheStrokeItRecognises() {
		// The player's menu starts this screen.
		GestureHelp help = Robolectric.buildActivity(GestureHelp.class).setup().get();
		int[] names = { R.string.gesture_play, R.string.gesture_left, R.string.gesture_right, R.string.gesture_up,
				R.string.gesture_down };
		for (int i = 0; i < STROKES.length; i++) {
			draw(help.findViewById(R.id.gesture), STROKES[i]);
			// The label is the selected_gesture text followed directly by the stroke's name.
			assertEquals(help.getString(R.string.selected_gesture) + help.getString(names[i]),
					((TextView) help.findViewById(R.id.selected_gesture)).getText().toString());
		}
	}
}
