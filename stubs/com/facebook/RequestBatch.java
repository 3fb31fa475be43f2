/*
 * Stand-in for the Facebook SDK (outside code that can't be had): requests sent together.
 */
package com.facebook;

public class RequestBatch {

	final Request[] requests;

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}
}
