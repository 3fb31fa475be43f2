/*
 * Stand-in for the Facebook SDK (outside code that can't be had): the states a session reports.
 */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED
}
