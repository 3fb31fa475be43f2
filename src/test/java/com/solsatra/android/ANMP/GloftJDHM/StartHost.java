package com.solsatra.android.ANMP.GloftJDHM;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftJDHM.S320x480.Display2;
import com.solsatra.android.ANMP.GloftJDHM.S320x480.GameView;

import engine.render.gl.StandInGL10;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import adserver.AdServer;
import gameserver.GameServer;

/**
 * The start command's host: it starts the ad server and the game's server from stubs/ and points
 * the program at them, Robolectric plays the device (its external storage mounted) and launches the
 * launcher activity, and the host prints what became of the banner and the welcome page. It then
 * plays a run: it drives the game view's renderer with the GL stand-in at 30 frames a second and
 * swipes on the view, one swipe of -Dswipes (L left, R right, U up, D down, anything else waits)
 * every half second, and prints the game's state each second and at the end, then the requests
 * that reached the game's server.
 * Run by name only: mvn -q test -Dtest=StartHost [-Dswipes=LRUD]
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

	@Test
	public void start() throws Exception {
		AdServer adServer = new AdServer();
		GameServer gameServer = new GameServer();
		AdManager.serverUrl = adServer.url();
		Field gameServerUrl = Class.forName("com.solsatra.android.ANMP.GloftJDHM.S320x480.GLLib").getDeclaredField("gameServerUrl");
		gameServerUrl.setAccessible(true);
		gameServerUrl.set(null, gameServer.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		System.out.println("started " + activity.getClass().getName() + ", resolution "
				+ com.solsatra.android.wrapper.ActivityHolder.resolution);
		showBanner(activity.adManager);
		showWelcomePage(activity);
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
		List<String> requests = new ArrayList<>();
		gameServer.received.drainTo(requests);
		System.out.println("game server: " + requests.size() + " requests received" + (requests.isEmpty() ? "" : ": " + requests));
		controller.pause().stop().destroy();
		adServer.stop();
		gameServer.stop();
		System.out.println("stopped");
	}

	/** The device's web view finishes the banner's page once it is asked for; prints the banner's state. */
	private static void showBanner(AdManager manager) throws Exception {
		WebView webView = manager.webView;
		AdManagerTest.await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String page = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
		AdManager.getWorker(manager).join();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner: " + manager.adState + (webView.getVisibility() == View.VISIBLE ? ", shown: " : ", hidden: ") + page);
	}

	/** Opens the welcome page that the launcher asks for, prints where it came from, and closes it. */
	private static void showWelcomePage(GameActivity activity) throws Exception {
		Intent[] started = new Intent[1];
		AdManagerTest.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, started[0]).setup().get();
		WebView webView = (WebView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("welcome page: " + (started[0].getBooleanExtra("wasCached", false) ? "cached" : "not cached")
				+ ", shown from " + shadowOf(webView).getLastLoadedUrl());
		splash.finish();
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
