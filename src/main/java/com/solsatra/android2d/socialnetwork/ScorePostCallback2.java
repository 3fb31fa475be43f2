/*
 * Score-post completion handler that builds a response text, then calls updateScore with the
 * current user's id and -1. currentUser must be set, because its id is read without a null check.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class ScorePostCallback2
  implements Request.Callback
{
  @Override
  public final void onCompleted(Response paramResponse)
  {
    String str = "Facebook: POST SCORES : " + paramResponse.toString();
    SocialNetwork_Facebook.updateScore(SocialNetwork_Facebook.currentUser.id, -1);
  }
}
