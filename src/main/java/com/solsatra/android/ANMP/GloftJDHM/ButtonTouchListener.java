/*
 * Gives an image button a darkened pressed look and closes the ad through the activity when the
 * touch is released inside the button's bounds.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ButtonTouchListener implements View.OnTouchListener
{
    private IGPFreemiumActivity activity;
    
    ButtonTouchListener(final IGPFreemiumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        // Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. Any other action returns
        // false and is not consumed.
        switch (motionEvent.getAction()) {
            default: {
                return false;
            }
            // Darkens the button with a black overlay at alpha 100 out of 255.
            case 0: {
                ((ImageButton)view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                return true;
            }
            case 1: {
                // Touch coordinates are relative to the view, so a release outside 0..width by
                // 0..height cancels the tap: the overlay is cleared and closeAd is not called.
                if (x < 0.0f || x > view.getWidth() || y < 0.0f || y > view.getHeight()) {
                    ((ImageButton)view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    return true;
                }
                this.activity.closeAd();
                return true;
            }
            case 2: {
                // Dragging out of the bounds clears the overlay, and dragging back in darkens it
                // again.
                if (x < 0.0f || x > view.getWidth() || y < 0.0f || y > view.getHeight()) {
                    ((ImageButton)view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    return true;
                }
                ((ImageButton)view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                return true;
            }
        }
    }
}
