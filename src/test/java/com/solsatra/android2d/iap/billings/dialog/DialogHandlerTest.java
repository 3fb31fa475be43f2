package com.solsatra.android2d.iap.billings.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHandlerTest {

	@Test
	public void theBillingDialogShowsOnTheUiThreadWhenAskedFromAnother() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Buy 5000 coins?").create();
		DialogHandler handler = new DialogHandler(new DialogController(dialog));
		Thread worker = new Thread(handler::showDialog);
		worker.start();
		worker.join();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
	}
}
