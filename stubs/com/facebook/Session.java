/*
 * Stand-in for the Facebook SDK (outside code that can't be had), a sign-in service that is not
 * rebuilt: opening a session signs in the account kept on this machine (LocalGraph), with no login
 * screen; the application id is the app's package name.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	final Context context;
	private final StatusCallback callback;
	private String accessToken;

	private Session(Context context, StatusCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Returns null, after telling the callback, when the account can't be read. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity.getApplicationContext(), callback);
		try {
			session.accessToken = LocalGraph.signIn(session.context) + ":" + UUID.randomUUID();
		} catch (Exception e) {
			callback.call(session, SessionState.CLOSED, e);
			return null;
		}
		activeSession = session;
		callback.call(session, SessionState.OPENED, null);
		return session;
	}

	public final boolean isOpened() {
		return accessToken != null;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final String getApplicationId() {
		return context.getPackageName();
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		if (activeSession == this) {
			activeSession = null;
		}
		callback.call(this, SessionState.CLOSED, null);
	}
}
