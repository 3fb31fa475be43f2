package com.solsatra.android.ANMP.GloftJDHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;

/** The interstitial: its page from the ad server, an skt: link to the T store, and closing. */
@RunWith(RobolectricTestRunner.class)
public class AdServerInterstitialTest {

	private final AdServer server = new AdServer();

	public AdServerInterstitialTest() throws Exception {
		AdManager.serverUrl = server.url();
	}

	@After
	public void stop() {
		server.stop();
		AdManager.serverUrl = null;
	}

	/** Opens the interstitial, checks its page and taps its skt: link. */
	private AdServerInterstitial tapStoreLink() throws Exception {
		AdServerInterstitial ad = Robolectric.buildActivity(AdServerInterstitial.class).setup().get();
		WebView webView = ad.webView;
		assertEquals(server.url() + "/interstitial", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "skt:0000123456"));
		AdManagerTest.await(ad::isFinishing);
		assertNull(ad.webView);
		assertEquals(0, ad.rootLayout.getChildCount());
		return ad;
	}

	@Test
	public void startedBeforeTheBannerItLoadsThePageFromTheSetting() {
		AdManager.serverUrl = null;
		AdServerInterstitial ad = Robolectric.buildActivity(AdServerInterstitial.class).setup().get();
		assertEquals(ad.getString(R.string.ad_server_url) + "/interstitial", shadowOf(ad.webView).getLastLoadedUrl());
	}

	@Test
	public void anSktLinkWithoutTheStoreSaysSoAndCloses() throws Exception {
		tapStoreLink();
		assertEquals("T store application not installed...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anSktLinkOpensTheStoreAtTheProduct() throws Exception {
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.skt.skaf.A000Z00040";
		store.activityInfo.name = "Main";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.skt.skaf.A000Z00040"), store);
		Intent opened = shadowOf(tapStoreLink()).getNextStartedActivity();
		assertEquals("COLLAB_ACTION", opened.getAction());
		assertEquals("PRODUCT_VIEW/0000123456/0", new String(opened.getByteArrayExtra("com.skt.skaf.COL.URI")));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
