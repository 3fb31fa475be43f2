/*
 * Stand-in for the Facebook SDK (outside code that can't be had), a social server that is not
 * rebuilt: it keeps the users on this machine, in facebook.json in the app's files, and answers
 * the Graph requests from them. The file holds "me" (the id of the account that signs in, made
 * on the first sign-in when there is none) and "users" by id; a user's arrays are its edges
 * ("friends" holds ids; "scores", "achievements", "feed" and any other edge hold what was posted).
 */
package com.facebook;

import android.content.Context;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

final class LocalGraph {

	private static final int PAGE_SIZE = 25;

	private static File file(Context context) {
		return new File(context.getFilesDir(), "facebook.json");
	}

	private static JSONObject load(Context context) throws Exception {
		File file = file(context);
		if (!file.exists()) {
			return new JSONObject().put("users", new JSONObject());
		}
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < bytes.length) {
				n += in.read(bytes, n, bytes.length - n);
			}
		} finally {
			in.close();
		}
		return new JSONObject(new String(bytes, "UTF-8"));
	}

	private static void save(Context context, JSONObject db) throws Exception {
		FileOutputStream out = new FileOutputStream(file(context));
		try {
			out.write(db.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** Returns the id of the account on this machine. */
	static synchronized String signIn(Context context) throws Exception {
		JSONObject db = load(context);
		if (!db.has("me")) {
			db.put("me", "1");
			db.getJSONObject("users").put("1", new JSONObject().put("id", "1").put("name", "Player"));
			save(context, db);
		}
		return db.getString("me");
	}

	static synchronized Response answer(Request request) {
		Session session = request.getSession();
		try {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("No open session");
			}
			JSONObject db = load(session.context);
			JSONObject users = db.getJSONObject("users");
			JSONObject me = users.getJSONObject(db.getString("me"));
			String app = session.getApplicationId();
			String[] pathAndQuery = request.getGraphPath().split("\\?", 2);
			String[] path = pathAndQuery[0].split("/");
			JSONObject params = new JSONObject();
			if (pathAndQuery.length > 1) {
				for (String pair : pathAndQuery[1].split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
			}
			for (String key : request.getParameters().keySet()) {
				params.put(key, String.valueOf(request.getParameters().get(key)));
			}
			String edge = path.length > 1 ? path[1] : null;
			JSONObject result;
			if (path[0].equals(app) && "scores".equals(edge)) {
				result = appScores(users, me, app);
			} else {
				JSONObject user = path[0].equals("me") ? me : users.optJSONObject(path[0]);
				if (user == null) {
					throw new FacebookException("Unknown object: " + path[0]);
				}
				if (edge == null) {
					result = fields(user);
				} else if (request.httpMethod == HttpMethod.POST) {
					result = post(user, edge, params, me, app);
					save(session.context, db);
				} else if (edge.equals("friends")) {
					result = friends(users, user, params.optInt("offset"), params.optInt("limit", PAGE_SIZE), path[0]);
				} else {
					JSONArray data = new JSONArray();
					JSONArray all = user.optJSONArray(edge);
					for (int i = 0; all != null && i < all.length(); i++) {
						JSONObject item = all.getJSONObject(i);
						if (!edge.equals("scores") || app.equals(item.getJSONObject("application").getString("id"))) {
							data.put(item);
						}
					}
					result = new JSONObject().put("data", data);
				}
			}
			return new Response(GraphObject.Factory.create(result), null);
		} catch (FacebookException e) {
			return new Response(null, e);
		} catch (Exception e) {
			return new Response(null, new FacebookException(e.toString()));
		}
	}

	/** A user without its edges. */
	private static JSONObject fields(JSONObject user) throws Exception {
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = user.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!(user.get(key) instanceof JSONArray)) {
				copy.put(key, user.get(key));
			}
		}
		return copy;
	}

	private static JSONObject friends(JSONObject users, JSONObject user, int offset, int limit, String id) throws Exception {
		JSONArray ids = user.optJSONArray("friends");
		int count = ids == null ? 0 : ids.length();
		JSONArray data = new JSONArray();
		for (int i = offset; i < count && i < offset + limit; i++) {
			data.put(fields(users.getJSONObject(ids.getString(i))));
		}
		JSONObject page = new JSONObject().put("data", data);
		if (offset + limit < count) {
			page.put("paging", new JSONObject().put("next", id + "/friends?offset=" + (offset + limit) + "&limit=" + limit));
		}
		return page;
	}

	/** The scores in this application of the signed-in user and its friends, highest first. */
	private static JSONObject appScores(JSONObject users, JSONObject me, String app) throws Exception {
		ArrayList<JSONObject> scores = new ArrayList<JSONObject>();
		JSONArray ids = me.optJSONArray("friends");
		for (int i = -1; i < (ids == null ? 0 : ids.length()); i++) {
			JSONArray all = (i < 0 ? me : users.getJSONObject(ids.getString(i))).optJSONArray("scores");
			for (int k = 0; all != null && k < all.length(); k++) {
				if (app.equals(all.getJSONObject(k).getJSONObject("application").getString("id"))) {
					scores.add(all.getJSONObject(k));
				}
			}
		}
		Collections.sort(scores, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("score") - a.optInt("score");
			}
		});
		return new JSONObject().put("data", new JSONArray(scores));
	}

	/**
	 * A score replaces the user's score in this application; an achievement (its id or url) is
	 * kept once; anything else is kept as a post by the signed-in user.
	 */
	private static JSONObject post(JSONObject user, String edge, JSONObject params, JSONObject me, String app) throws Exception {
		JSONArray all = user.optJSONArray(edge);
		if (all == null) {
			user.put(edge, all = new JSONArray());
		}
		JSONObject application = new JSONObject().put("id", app);
		JSONObject from = new JSONObject().put("id", me.getString("id")).put("name", me.optString("name"));
		if (edge.equals("scores")) {
			for (int i = all.length() - 1; i >= 0; i--) {
				if (app.equals(all.getJSONObject(i).getJSONObject("application").getString("id"))) {
					all.remove(i);
				}
			}
			JSONObject owner = new JSONObject().put("id", user.getString("id")).put("name", user.optString("name"));
			all.put(new JSONObject().put("score", Integer.parseInt(params.getString("score"))).put("user", owner).put("application", application));
			return new JSONObject().put("success", true);
		}
		if (edge.equals("achievements")) {
			String achievement = params.getString("achievement");
			for (int i = 0; i < all.length(); i++) {
				if (achievement.equals(all.getJSONObject(i).getJSONObject("achievement").getString("id"))) {
					return new JSONObject().put("success", true);
				}
			}
			all.put(new JSONObject().put("application", application).put("achievement",
					new JSONObject().put("id", achievement).put("title", achievement).put("url", achievement)));
			return new JSONObject().put("success", true);
		}
		String id = user.getString("id") + "_" + (all.length() + 1);
		params.put("id", id).put("from", from).put("application", application);
		all.put(params);
		return new JSONObject().put("id", id);
	}
}
