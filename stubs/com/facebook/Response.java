/*
 * Stand-in for the Facebook SDK (outside code that can't be had): the answer to a request, a
 * graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookException error;

	Response(GraphObject graphObject, FacebookException error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}

	public final FacebookException getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? "error: " + error.getMessage() : graphObject) + "}";
	}
}
