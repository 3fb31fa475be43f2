/*
 * Stand-in for the Facebook SDK (outside code that can't be had): a dialog the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
