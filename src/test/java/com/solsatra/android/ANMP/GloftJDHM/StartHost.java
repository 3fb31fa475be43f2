package com.solsatra.android.ANMP.GloftJDHM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command's host: Robolectric plays the device and launches the launcher activity.
 * Run by name only: mvn -q test -Dtest=StartHost
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

	@Test
	public void start() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		System.out.println("started " + activity.getClass().getName() + ", resolution "
				+ com.solsatra.android.wrapper.ActivityHolder.resolution);
		controller.pause().stop().destroy();
		System.out.println("stopped");
	}
}
