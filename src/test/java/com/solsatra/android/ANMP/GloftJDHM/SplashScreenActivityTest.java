package com.solsatra.android.ANMP.GloftJDHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import adserver.AdServer;

/** The welcome page the launcher caches and shows, and the promotion window's links. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private final AdServer server = new AdServer();
	private GameActivity game;

	public SplashScreenActivityTest() throws Exception {
		server.order = null;
		AdManager.serverUrl = server.url();
		SplashScreenActivity.isFinished = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		server.stop();
		AdManager.serverUrl = null;
	}

	/** Starts the launcher and returns the splash intent it sends. */
	private Intent launch() throws Exception {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent[] started = new Intent[1];
		AdManagerTest.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
		assertEquals(SplashScreenActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Opens the splash with the intent and returns the address its page came from. */
	private static String shown(Intent intent) {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		splash.finish();
		return url;
	}

	@Test
	public void theWelcomePageIsCachedShownAndSkippedOnceFinished() throws Exception {
		Intent intent = launch();
		assertTrue(intent.getBooleanExtra("wasCached", false));
		File page = new File(intent.getStringExtra("filePath"));
		assertTrue(new String(Files.readAllBytes(page.toPath())).contains("<img src=\"welcome.svg\" usemap"));
		assertTrue(new File(page.getParent(), "welcome.svg").length() > 0);
		assertEquals("file://" + page, shown(intent));
		assertTrue(SplashScreenActivity.isFinished);
		new SplashLauncher(0).run();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void aPictureThatFailsLeavesThePageToBeShownFromTheServer() throws Exception {
		server.welcome = "<img src=\"SERVER/pictures/welcome.svg\" usemap=\"#a\">\n<img src=\"SERVER/pictures/gone.svg\" usemap=\"#b\">";
		Intent intent = launch();
		assertFalse(intent.getBooleanExtra("wasCached", false));
		assertEquals(server.url() + "/welcome", shown(intent));
	}

	@Test
	public void promotionLinksOpenWhereTheirRedirectLeads() throws Exception {
		launch();
		IGPFreemiumActivity igp = Robolectric.buildActivity(IGPFreemiumActivity.class).setup().get();
		igp.redirectPrefix = server.url() + "/redir?from=";
		AdWebViewClient client = new AdWebViewClient(igp, (byte) 0);
		assertTrue(client.shouldOverrideUrlLoading(null, igp.redirectPrefix + "JDHM&to=" + server.url() + "/game"));
		Intent[] opened = new Intent[1];
		AdManagerTest.await(() -> (opened[0] = shadowOf(igp).getNextStartedActivity()) != null);
		assertEquals(server.url() + "/game", opened[0].getDataString());
		client.shouldOverrideUrlLoading(null, "link:" + server.url() + "/shop");
		AdManagerTest.await(() -> (opened[0] = shadowOf(igp).getNextStartedActivity()) != null);
		assertEquals(server.url() + "/shop", opened[0].getDataString());
	}
}
