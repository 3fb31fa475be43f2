/*
 * Stand-in for the Facebook SDK (outside code that can't be had): a Graph request, answered by
 * LocalGraph from the data kept on this machine; the callbacks run on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	/** The signed-in user; the callback gets null for the user when the request fails. */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : user.cast(GraphUser.class), response);
			}
		});
	}

	public final Session getSession() {
		return session;
	}

	public final String getGraphPath() {
		return graphPath;
	}

	public final Bundle getParameters() {
		return parameters;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	public final void executeAsync() {
		executeBatchAsync(new RequestBatch(this));
	}

	public static void executeBatchAsync(final RequestBatch batch) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : batch.requests) {
					Response response = LocalGraph.answer(request);
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			}
		});
	}
}
