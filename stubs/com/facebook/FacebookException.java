/*
 * Stand-in for the Facebook SDK (outside code that can't be had): the error of a request or dialog.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
