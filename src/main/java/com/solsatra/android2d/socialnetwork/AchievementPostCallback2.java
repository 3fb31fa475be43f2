/*
 * Facebook completion handler that builds a response text, then calls refreshAchievements for the
 * current user, skipping the refresh when no current user is set.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class AchievementPostCallback2
  implements Request.Callback
{
  @Override
  public final void onCompleted(Response paramResponse)
  {
    String str = "Facebook: POST USER ARCHIEVEMENTS : " + paramResponse.toString();
    if (SocialNetwork_Facebook.currentUser != null) {
      SocialNetwork_Facebook.refreshAchievements(SocialNetwork_Facebook.currentUser);
    }
  }
}
