package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static com.solsatra.android2d.socialnetwork.SocialNetworkRouterTest.click;
import static com.solsatra.android2d.socialnetwork.SocialNetworkRouterTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.solsatra.android.ANMP.GloftJDHM.GameActivity;
import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android2d.socialnetwork.SocialNetworkRouter;
import com.solsatra.android2d.socialnetwork.SocialNetworkRouterTest;

import engine.render.gl.StandInGL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The social layer in the game: a story's result reaches Display2, a friend's picture is drawn on the track. */
@RunWith(RobolectricTestRunner.class)
public class SocialGameTest {

	@Before
	public void signIn() throws Exception {
		SocialNetworkRouterTest.signIn(Robolectric.buildActivity(GameActivity.class).setup().get(), 1);
	}

	@After
	public void signOut() {
		SocialNetworkRouter.logout();
	}

	@Test
	public void aStorysResultReachesTheGame() throws Exception {
		Display2.frameOne = -1;
		SocialNetworkRouter.postStory("Run", null, null, null, null, "Beat me", null, null, null);
		waitFor(() -> Display2.frameOne == 0);
		SocialNetworkRouter.postStory("Run", null, null, null, null, null, null, null, null);
		click(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> Display2.frameOne == 1);
	}

	@Test
	public void aFriendsPictureIsATextureDrawnWhereTheTrackPlacesTheFriend() throws Exception {
		StandInGL10 gl = new StandInGL10();
		GameView view = (GameView) ActivityHolder.getMainLayout().getChildAt(0);
		view.onSurfaceCreated(gl.gl, null);
		view.onSurfaceChanged(gl.gl, 320, 480);
		SocialProfile friend = (SocialProfile) SocialNetworkRouter.getUser(0);
		// the picture is fetched when it is first asked for
		waitFor(() -> friend.getUser() != null);
		Display2.startRun();
		Texture picture = Display2.friendImages[0];
		assertEquals(64, picture.width);
		// the first chunk places friend record 0 beside the road
		waitFor(() -> {
			gl.calls.clear();
			view.onDrawFrame(gl.gl);
			return gl.calls.contains("glBindTexture 3553 " + picture.textureIds[0]);
		});
	}
}
