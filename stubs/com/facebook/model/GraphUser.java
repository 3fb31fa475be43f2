/*
 * Stand-in for the Facebook SDK (outside code that can't be had): a user of the graph.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}
