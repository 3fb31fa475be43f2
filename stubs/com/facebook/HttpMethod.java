/*
 * Stand-in for the Facebook SDK (outside code that can't be had): how a request is sent.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
