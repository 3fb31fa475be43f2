/*
 * Holder whose constructor takes a loader base but keeps nothing.
 */
package com.solsatra.android2d.socialnetwork;

public class LoaderHolder
{
  LoaderHolder(GraphObjectLoaderBase paramGraphObjectLoaderBase) {}
}
