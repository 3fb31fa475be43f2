package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.solsatra.android.ANMP.GloftJDHM.S320x480.GameView;
import com.solsatra.android.wrapper.ActivityHolder;

import unnamed.PushServiceController;

/**
 * The launcher: holds the game's root layout and hands itself to the rest of the program.
 */
public class GameActivity extends Activity {

	FrameLayout mainLayout;
	/** The banner and the free-cash offers. */
	PushServiceController adManager;
	GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new FrameLayout(this);
		setContentView(mainLayout);
		ActivityHolder.set(this, mainLayout);
		gameView = new GameView(this);
		mainLayout.addView(gameView);
		gameView.requestFocus();
		// The banner and the free-cash offers start in the default language, English
		adManager = new PushServiceController();
		adManager.setUp();
		adManager.show("EN");
		adManager.setStatus(0);
		// The welcome page is cached off the UI thread, then shown
		SplashScreenActivity.adUrl = AdManager.getServerUrl() + "/welcome";
		new Thread(new SplashLauncher(0)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUiHelper.enableImmersive(this);
		gameView.onResume();
	}

	@Override
	protected void onPause() {
		SystemUiHelper.disableImmersive(this);
		gameView.onPause();
		super.onPause();
	}
}
