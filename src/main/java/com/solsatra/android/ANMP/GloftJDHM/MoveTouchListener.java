/*
 * Consumes only move events on the ad web view, so dragging is blocked while other touches pass
 * through.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.view.MotionEvent;
import android.view.View;

final class MoveTouchListener implements View.OnTouchListener {
	
	MoveTouchListener(AdViewSetup wrapper) {
	}
  
	@Override
	public final boolean onTouch(View view, MotionEvent event) 
	{	
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
