/*
 * Completion handler that sets the shared SocialNetwork_Facebook.pageLoading flag before passing
 * the response and its loader to GraphObjectLoader.handleResponse. ResultsRetryRunner waits while
 * this flag is true.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class ReadyLoaderCallback
  implements Request.Callback
{
  private GraphObjectLoader owner;
  
  ReadyLoaderCallback(GraphObjectLoader paramGraphObjectLoader)
  {
    this.owner = paramGraphObjectLoader;
  }
  
  @Override
  public final void onCompleted(Response paramResponse)
  {
    SocialNetwork_Facebook.pageLoading = true;
    GraphObjectLoader.handleResponse(this.owner, paramResponse);
  }
}
