package com.solsatra.android.ANMP.GloftJDHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.solsatra.android.wrapper.ActivityHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IGPFreemiumActivityTest {

	private ActivityController<IGPFreemiumActivity> shown;

	private static Intent intent(int language) {
		return new Intent().putExtra("language", language).putExtra("isPortrait", false).putExtra("gamecode", "JDHM");
	}

	private IGPFreemiumActivity open(int language) {
		Robolectric.buildActivity(GameActivity.class).setup();
		IGPFreemiumActivity.closed = false;
		shown = Robolectric.buildActivity(IGPFreemiumActivity.class, intent(language)).setup();
		return shown.get();
	}

	private static String query(WebView webView) {
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("1", url.getQueryParameter("enc"));
		return new String(Base64.decode(url.getQueryParameter("data"), Base64.URL_SAFE));
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void loadsTheEncodedPromoUrlInTheLanguageAndClosesOnTheButton() {
		IGPFreemiumActivity activity = open(2);
		View root = activity.findViewById(android.R.id.content);
		String q = query(find(root, WebView.class));
		assertTrue(q, q.startsWith("from=JDHM&") && q.contains("&lg=FR&") && q.contains("&ver=1.1.0&"));
		ImageButton close = (ImageButton) activity.findViewById(9876);
		assertNotNull(close);
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(activity.isFinishing());
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anOutOfRangeLanguageFallsBackToEnglishAndBackCloses() {
		IGPFreemiumActivity activity = open(40);
		String q = query(find(activity.findViewById(android.R.id.content), WebView.class));
		assertTrue(q, q.contains("&lg=EN&"));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAdLeftForAnotherAppLetsTheNextOneReadItsLanguageAndOneBeforeTheGameClosesAtOnce() {
		open(2);
		shown.pause();
		assertTrue(shown.get().isFinishing());
		IGPFreemiumActivity next = Robolectric.buildActivity(IGPFreemiumActivity.class, intent(1)).setup().get();
		String q = query(find(next.findViewById(android.R.id.content), WebView.class));
		assertTrue(q, q.contains("&lg=DE&"));

		ActivityHolder.set(null, null);
		ActivityController<IGPFreemiumActivity> early = Robolectric.buildActivity(IGPFreemiumActivity.class).setup();
		assertTrue(early.get().isFinishing());
		early.pause().stop().destroy();
	}
}
