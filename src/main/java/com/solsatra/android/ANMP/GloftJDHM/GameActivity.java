package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.ActivityHolder;

/**
 * The launcher: holds the game's root layout and hands itself to the rest of the program.
 */
public class GameActivity extends Activity {

	FrameLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new FrameLayout(this);
		setContentView(mainLayout);
		ActivityHolder.set(this, mainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUiHelper.enableImmersive(this);
	}

	@Override
	protected void onPause() {
		SystemUiHelper.disableImmersive(this);
		super.onPause();
	}
}
