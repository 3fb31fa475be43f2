package com.solsatra.android.ANMP.GloftJDHM;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solsatra.android.ANMP.GloftJDHM.S320x480.Display2;
import com.solsatra.android.ANMP.GloftJDHM.S320x480.GameView;

import engine.render.gl.StandInGL10;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command's host: Robolectric plays the device and launches the launcher activity, then
 * plays a run: it drives the game view's renderer with the GL stand-in at 30 frames a second and
 * swipes on the view, one swipe of -Dswipes (L left, R right, U up, D down, anything else waits)
 * every half second, and prints the game's state each second and at the end.
 * Run by name only: mvn -q test -Dtest=StartHost [-Dswipes=LRUD]
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

	@Test
	public void start() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		System.out.println("started " + activity.getClass().getName() + ", resolution "
				+ com.solsatra.android.wrapper.ActivityHolder.resolution);
		GameView view = activity.gameView;
		StandInGL10 gl = new StandInGL10();
		view.onSurfaceCreated(gl.gl, null);
		view.onSurfaceChanged(gl.gl, 320, 480);
		String swipes = System.getProperty("swipes", "");
		System.out.println("swipes \"" + swipes + "\"");
		for (int frame = 0; frame < 30 * 60; frame++) {
			if (frame % 15 == 0 && frame / 15 < swipes.length()) {
				swipe(view, swipes.charAt(frame / 15));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			view.onDrawFrame(gl.gl);
			gl.calls.clear();
			String state = Display2.describe();
			if (frame % 30 == 0) {
				System.out.println(state);
			}
			if (!state.startsWith("running") && frame / 15 >= swipes.length()) {
				break;
			}
		}
		System.out.println("end: " + Display2.describe());
		controller.pause().stop().destroy();
		System.out.println("stopped");
	}

	private static void swipe(GameView view, char c) {
		int dx = c == 'L' ? -100 : c == 'R' ? 100 : 0;
		int dy = c == 'U' ? -100 : c == 'D' ? 100 : 0;
		if (dx != 0 || dy != 0) {
			long t = SystemClock.uptimeMillis();
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
			view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 300 + dy, 0));
		}
	}
}
