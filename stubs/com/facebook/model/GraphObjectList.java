/*
 * Stand-in for the Facebook SDK (outside code that can't be had): a list of graph objects.
 */
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}
