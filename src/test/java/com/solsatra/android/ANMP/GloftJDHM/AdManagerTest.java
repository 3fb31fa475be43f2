package com.solsatra.android.ANMP.GloftJDHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import unnamed.PushServiceController;

/** The banner and the free cash, started by the launcher against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private AdServer server;
	private GameActivity activity;
	private AdManager manager;

	private WebView start(String order, String offers) throws Exception {
		server = new AdServer();
		server.order = order;
		server.offers = offers;
		AdManager.serverUrl = server.url();
		SplashScreenActivity.isFinished = true; // no welcome page here
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		manager = activity.adManager;
		return manager.webView;
	}

	@After
	public void stop() throws InterruptedException {
		AdManager.getWorker(manager).interrupt();
		AdManager.getWorker(manager).join();
		server.stop();
		AdManager.serverUrl = null;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the banner's page to be asked for, and returns its URL. */
	private static String requested(WebView webView) throws InterruptedException {
		await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		return shadowOf(webView).getLastLoadedUrl();
	}

	private void loaderEnds(long within) throws InterruptedException {
		AdManager.getWorker(manager).join(within);
		assertFalse(AdManager.getWorker(manager).isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView showSolsatraBanner() throws Exception {
		WebView webView = start("SOLSATRA", "0");
		String url = requested(webView);
		Uri uri = Uri.parse(url);
		assertEquals(server.url() + "/banner", url.substring(0, url.indexOf('?')));
		assertEquals("1", uri.getQueryParameter("enc"));
		String query = new String(Base64.decode(uri.getQueryParameter("data"), Base64.URL_SAFE));
		assertTrue(query, query.startsWith("lang=EN&game=JDHM&") && query.endsWith("&ver=1.1.0"));
		assertEquals(View.GONE, webView.getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		loaderEnds(3000);
		return webView;
	}

	@Test
	public void theBannerPageLoadsEncodedAndShowsWhenItFinishes() throws Exception {
		WebView webView = showSolsatraBanner();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("SOLSATRA", manager.adState);
	}

	@Test
	public void aPageErrorKeepsTheBannerHidden() throws Exception {
		WebView webView = start("SOLSATRA", "0");
		String url = requested(webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
		client.onPageFinished(webView, url);
		loaderEnds(3000);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals("none", manager.adState);
	}

	@Test
	public void aPageThatNeverFinishesTimesOutAndTheTapjoyBannerShowsInstead() throws Exception {
		WebView webView = start("SOLSATRA|TAPJOY", "0");
		requested(webView);
		await(() -> manager.layout.getChildCount() == 1);
		assertEquals(View.GONE, manager.layout.getVisibility());
		loaderEnds(15000);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, manager.layout.getVisibility());
		assertEquals("TAPJOY", manager.adState);
	}

	@Test
	public void aNullReplyTriesNoProvider() throws Exception {
		WebView webView = start(null, "0");
		loaderEnds(3000);
		assertFalse(manager.adShown);
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, manager.layout.getChildCount());
	}

	@Test
	public void hideClearsAndHidesTheShownBanner() throws Exception {
		WebView webView = showSolsatraBanner();
		manager.hide();
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals("none", manager.adState);
	}

	@Test
	public void hideStopsTheLoaderAtOnce() throws Exception {
		WebView webView = start("SOLSATRA", "0");
		requested(webView);
		manager.hide();
		loaderEnds(3000);
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void bannerLinksGoToTheStoreTheViewOrTheBrowser() throws Exception {
		WebView webView = start(null, "0");
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.shouldOverrideUrlLoading(webView, "skt:0001");
		assertEquals("T store not found...", ShadowToast.getTextOfLatestToast());
		client.shouldOverrideUrlLoading(webView, "http://ingameads.solsatra.com/redir/1");
		assertEquals("http://ingameads.solsatra.com/redir/1", shadowOf(webView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(webView, "goto:shop");
		assertNull(shadowOf(activity).getNextStartedActivity());
		client.shouldOverrideUrlLoading(webView, server.url() + "/game");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "/game", view.getDataString());
	}

	@Test
	public void readyOffersOpenTheOfferWall() throws Exception {
		start(null, "FREE:TAPOFFERS|TAPVIDEO");
		PushServiceController offers = activity.adManager;
		await(offers::isActive);
		offers.startWorker();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Offer wall (stand-in): no offers", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offersNotReadyAreReportedAndOpenNothing() throws Exception {
		start(null, "FREE:TAPOFFERS");
		PushServiceController offers = activity.adManager;
		await(offers::isActive);
		server.offers = "0";
		offers.setStatus(0);
		await(() -> !offers.isActive());
		offers.startWorker();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
