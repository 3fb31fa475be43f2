/*
 * Runnable that refreshes the session of the network chosen by SocialNetworkRouter.type; types
 * other than 1 and 4 do nothing.
 */
package com.solsatra.android2d.socialnetwork;

final class SessionRefreshTask
  implements Runnable
{
  @Override
  public final void run()
  {
    if (SocialNetworkRouter.type == 1) {
      SocialNetwork_Facebook.refreshSession();
    } else if (SocialNetworkRouter.type == 4) {
      WeiboSocialNetwork.refreshSession();
    }
  }
}
