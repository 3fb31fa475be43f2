/*
 * Forwards loaded results to its loader base, but only for the loader that the base currently
 * holds, compared by identity. deliverResult throws a FacebookException for any other loader, so
 * results from a replaced or foreign loader never reach onDataLoaded.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookException;
import com.facebook.model.GraphObject;

public class RequestLoaderHandler<T extends GraphObject>
{
  final GraphObjectLoaderBase manager;
  
  RequestLoaderHandler(GraphObjectLoaderBase paramGraphObjectLoaderBase)
  {
    this.manager = paramGraphObjectLoaderBase;
  }
  
  public void deliverResult(GraphObjectLoader<T> paramGraphObjectLoader, LoadResult<T> paramLoadResult)
  {
    if (paramGraphObjectLoader != this.manager.loader) {
      throw new FacebookException("Received callback for unknown loader.");
    }
    this.manager.onDataLoaded(paramGraphObjectLoader, paramLoadResult);
  }
}
