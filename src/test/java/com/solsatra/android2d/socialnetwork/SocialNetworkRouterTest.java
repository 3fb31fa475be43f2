package com.solsatra.android2d.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftJDHM.GameActivity;
import com.solsatra.android.wrapper.DeviceIdProvider;

import engine.core.settings.GameConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkRouterTest {

	private GameActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@After
	public void stop() {
		SocialNetworkRouter.logout();
	}

	/** The account on this machine: user 1, and friends 2.. of whom friend i scored 10 * i; all with one picture. */
	public static void seed(Context context, int friends) throws Exception {
		File file = new File(context.getFilesDir(), "me.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", file.toURI().toString()));
		String app = context.getPackageName();
		JSONArray ids = new JSONArray();
		JSONObject users = new JSONObject().put("1", new JSONObject("{id:'1',name:'Ann Lee',first_name:'Ann',installed:true,"
				+ "achievements:[{application:{id:'other'},achievement:{id:'x',title:'x',url:'x'}}]}").put("picture", picture).put("friends", ids));
		for (int i = 1; i <= friends; i++) {
			ids.put("" + (i + 1));
			users.put("" + (i + 1), new JSONObject().put("id", "" + (i + 1)).put("name", "Friend " + i).put("picture", picture).put("scores",
					new JSONArray().put(new JSONObject().put("score", 10 * i).put("user", new JSONObject().put("id", "" + (i + 1))).put("application", new JSONObject().put("id", app)))));
		}
		Files.write(new File(context.getFilesDir(), "facebook.json").toPath(), new JSONObject().put("me", "1").put("users", users).toString().getBytes());
	}

	private JSONObject stored(String id) throws Exception {
		File file = new File(activity.getFilesDir(), "facebook.json");
		return new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONObject("users").getJSONObject(id);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void signIn(Context context, final int friends) throws Exception {
		seed(context, friends);
		SocialNetworkRouter.login();
		SocialNetworkRouter.refreshSession();
		waitFor(() -> SocialNetworkRouter.getFriendCount() == friends && SocialNetworkRouter.getUser(friends - 1).getScore() > 0);
	}

	public static void click(int button) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void loginLoadsTheUserAndTheFriendsPageByPageAndLogoutEndsIt() throws Exception {
		seed(activity, 27);
		// left by other tests in this JVM
		DeviceIdProvider.state = 0;
		GameConfig.facebookLoginRequested = false;
		SocialNetworkRouter.login();
		assertTrue(SocialNetworkRouter.isConnected());
		assertFalse(SocialNetworkRouter.isLoggedIn());
		assertEquals(3, DeviceIdProvider.state);
		assertTrue(GameConfig.facebookLoginRequested);
		assertNotNull(SocialNetworkRouter.getPassword());

		SocialNetworkRouter.refreshSession();
		waitFor(() -> SocialNetworkRouter.getFriendCount() == 27 && SocialNetworkRouter.getUser(26).getScore() == 270);
		SocialUser me = SocialNetworkRouter.getCurrentUser();
		assertTrue(SocialNetworkRouter.isLoggedIn());
		assertEquals("1", me.getId());
		assertEquals("Ann Lee", me.getName());
		assertEquals("Ann", me.getFirstName());
		assertEquals("", me.getLastName());
		assertTrue(me.isSelected());
		assertEquals("Friend 1", SocialNetworkRouter.getUser(0).getName());
		assertEquals(10, SocialNetworkRouter.getUser(0).getScore());
		assertNull(SocialNetworkRouter.getUser(27));
		waitFor(() -> me.getPhoto() != null);

		SocialNetworkRouter.logout();
		assertFalse(SocialNetworkRouter.isConnected());
		assertFalse(SocialNetworkRouter.isLoggedIn());
		assertNull(SocialNetworkRouter.getCurrentUser());
		assertEquals(0, SocialNetworkRouter.getFriendCount());
	}

	@Test
	public void aPageOnItsWayAtLogoutBringsNoFriendsBack() throws Exception {
		seed(activity, 26);
		SocialNetworkRouter.login();
		SocialNetworkRouter.refreshSession();
		waitFor(() -> SocialNetworkRouter.getFriendCount() >= 25);
		SocialNetworkRouter.logout();
		// the second page's thread (ResultsRetryRunner) has ended
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("ResultsRetryRunner")));
		assertEquals(0, SocialNetworkRouter.getFriendCount());
	}

	@Test
	public void twoRefreshesInARowLeaveTheAppRunningWithTheFriendsOfTheSecond() throws Exception {
		seed(activity, 3);
		SocialNetworkRouter.login();
		// the first refresh's friends page arrives after the second has replaced its loader
		SocialNetworkRouter.refreshSession();
		SocialNetworkRouter.refreshSession();
		waitFor(() -> SocialNetworkRouter.getFriendCount() == 3 && SocialNetworkRouter.getUser(2).getScore() == 30);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPostedScoreAndAchievementAreReadBack() throws Exception {
		signIn(activity, 1);
		// the other application's achievement is not the game's
		assertNull(SocialNetworkRouter.getCurrentUser().getAchievements());
		SocialNetworkRouter.postScore(500, 3);
		waitFor(() -> SocialNetworkRouter.getCurrentUser().getScore() == 500 && SocialNetworkRouter.getCurrentUser().getAchievements().length == 1);
		assertEquals(500, stored("1").getJSONArray("scores").getJSONObject(0).getInt("score"));
		assertEquals("3", SocialNetworkRouter.getCurrentUser().getAchievements()[0].title);
	}

	@Test
	public void storiesActionsRequestsAndMessagesArePosted() throws Exception {
		signIn(activity, 1);
		SocialNetworkRouter.postStory("Run", "Far", "http://127.0.0.1/game", "pic", "src", "Beat me", "a", "b", "c");
		waitFor(() -> stored("1").has("feed"));
		JSONObject story = stored("1").getJSONArray("feed").getJSONObject(0);
		assertEquals("Beat me", story.getString("message"));
		assertEquals("Run", story.getString("name"));
		assertFalse(story.has("picture"));

		// without a message the feed dialog asks for one
		SocialNetworkRouter.postStory("Run", null, null, null, null, null, null, null, null);
		click(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Posted story".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, stored("1").getJSONArray("feed").length());

		SocialNetworkRouter.postAction("jdhm:run", "track", "http://127.0.0.1/track/1", "Ran");
		waitFor(() -> stored("1").has("jdhm:run"));
		assertEquals(2, DeviceIdProvider.state);
		assertEquals("http://127.0.0.1/track/1", stored("1").getJSONArray("jdhm:run").getJSONObject(0).getString("track"));

		SocialNetworkRouter.showFriends(new SocialUser[] { SocialNetworkRouter.getUser(0) }, null, "Play with me", null);
		click(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> stored("2").has("apprequests"));
		assertEquals("Play with me", stored("2").getJSONArray("apprequests").getJSONObject(0).getString("message"));

		SocialNetworkRouter.sendMessage("2", "Hi");
		waitFor(() -> stored("2").has("feed"));
		assertEquals("1", stored("2").getJSONArray("feed").getJSONObject(0).getJSONObject("from").getString("id"));
	}

	@Test
	public void signedOutNothingIsLoadedOrPosted() throws Exception {
		seed(activity, 1);
		SocialNetworkRouter.refreshSession();
		SocialNetworkRouter.postScore(500, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SocialNetworkRouter.isLoggedIn());
		assertNull(SocialNetworkRouter.getCurrentUser());
		assertEquals(0, SocialNetworkRouter.getFriendCount());
		assertFalse(stored("1").has("scores"));
	}
}
