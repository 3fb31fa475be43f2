/*
 * Runnable that stores friend and invitee lists plus a title and text. When run, it hands all four
 * to the friends view of the network chosen by SocialNetworkRouter.type (1 or 4); other types do
 * nothing.
 */
package com.solsatra.android2d.socialnetwork;

final class FriendsUpdateTask
  implements Runnable
{
  private String text;
  private String title;
  private SocialUser[] friends;
  private SocialUser[] invitees;
  
  FriendsUpdateTask(SocialUser[] paramArrayOfSocialUser1, SocialUser[] paramArrayOfSocialUser2, String paramString1, String paramString2)
  {
    this.friends = paramArrayOfSocialUser1;
    this.invitees = paramArrayOfSocialUser2;
    this.title = paramString1;
    this.text = paramString2;
  }
  
  @Override
  public final void run()
  {
    if (SocialNetworkRouter.type == 1)
    {
      SocialNetwork_Facebook.showFriends(this.friends, this.invitees, this.title, this.text);
    }
    else if (SocialNetworkRouter.type == 4)
    {
      WeiboSocialNetwork.showFriends(this.friends, this.invitees, this.title, this.text);
    }
  }
}
