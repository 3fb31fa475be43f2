/*
 * Completion handler that passes each response, together with the loader given at construction, to
 * GraphObjectLoader.handleResponse.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class LoaderCallback
  implements Request.Callback
{
  private GraphObjectLoader owner;
  
  LoaderCallback(GraphObjectLoader paramGraphObjectLoader)
  {
    this.owner = paramGraphObjectLoader;
  }
  
  @Override
  public final void onCompleted(Response paramResponse)
  {
    GraphObjectLoader.handleResponse(this.owner, paramResponse);
  }
}
