/*
 * Graph object view that exposes its data entries as a typed list through getData.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

interface PagedGraphObject
  extends GraphObject
{
  public abstract GraphObjectList<GraphObject> getData();
}
