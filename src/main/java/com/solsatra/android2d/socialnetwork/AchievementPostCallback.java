/*
 * Completion handler for a Facebook request. It builds a text of the response, then reloads the
 * current user's achievements when SocialNetwork_Facebook.currentUser is set.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class AchievementPostCallback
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
