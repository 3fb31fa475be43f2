package com.solsatra.android2d.socialnetwork;

import android.os.Looper;

/**
 * Runnable that hands the owner's pending response to addResults once no page is loading.
 */
final class ResultsRetryRunner
  implements Runnable
{
  private GraphObjectLoader owner;
  
  ResultsRetryRunner(GraphObjectLoader paramGraphObjectLoader)
  {
    this.owner = paramGraphObjectLoader;
  }
  
  @Override
  public final void run()
  {
    // Prepares a Looper for this thread; calling it on a thread that already has one throws, which
    // the catch below would swallow.
    Looper.prepare();
    try
    {
      Thread.sleep(1000L);
      // Wait until the page currently being handled is done before adding the pending results
      while (SocialNetwork_Facebook.pageLoading) {
        // Polls every 2 seconds after an initial 1 second wait; it never gives up while
        // pageLoading stays true.
        Thread.sleep(2000L);
      }
      this.owner.addResults(this.owner.pendingResponse);
    }
    catch (Exception localException)
    {
      String str = "Facebook: next page addResults error" + localException.toString();
    }
  }
}
