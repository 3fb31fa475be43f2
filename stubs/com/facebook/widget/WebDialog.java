/*
 * Stand-in for the Facebook SDK (outside code that can't be had): the web dialogs, here a plain
 * dialog that shows what is sent and a Send and a Cancel button. Send answers through LocalGraph:
 * "feed" posts the story on the signed-in user's feed (values: post_id), "apprequests" sends the
 * message to each id in "to" (values: request). Cancel or back reports
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private WebDialog(final Builder builder) {
		super(builder.context);
		setTitle(builder.action);
		StringBuilder text = new StringBuilder();
		for (String key : builder.parameters.keySet()) {
			text.append(key).append(": ").append(builder.parameters.get(key)).append('\n');
		}
		setMessage(text);
		setButton(BUTTON_POSITIVE, "Send", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(builder);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(builder, null, new FacebookOperationCanceledException("Cancelled"));
			}
		});
	}

	private static void send(final Builder builder) {
		final boolean feed = builder.action.equals("feed");
		String to = builder.parameters.getString("to");
		String[] ids = (feed ? "me" : to == null ? "" : to).split(",");
		final Bundle values = new Bundle();
		final FacebookException[] error = new FacebookException[1];
		Request[] requests = new Request[ids.length];
		for (int i = 0; i < ids.length; i++) {
			final boolean last = i == ids.length - 1;
			requests[i] = new Request(builder.session, ids[i] + "/" + builder.action, builder.parameters, HttpMethod.POST, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						error[0] = response.getError();
					} else {
						values.putString(feed ? "post_id" : "request", String.valueOf(response.getGraphObject().getProperty("id")));
					}
					if (last) {
						complete(builder, error[0] == null ? values : null, error[0]);
					}
				}
			});
		}
		Request.executeBatchAsync(new RequestBatch(requests));
	}

	private static void complete(Builder builder, Bundle values, FacebookException error) {
		if (builder.listener != null) {
			builder.listener.onComplete(values, error);
		}
	}
}
