package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Receives session state changes; the result of isOpened is not used, so no state is acted on
 * here.
 */
final class SessionStatusListener implements Session.StatusCallback
{
	// A callback for the Session to inform us about state changes
	@Override
	public void call(Session session, SessionState state, Exception exception) 
	{
		session.isOpened();
	}
}
