package com.solsatra.android2d.socialnetwork;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.solsatra.android.ANMP.GloftJDHM.AdPlatformHelper;

import java.util.ArrayList;

/**
 * The friends loaded so far, page after page, as users of the built variant.
 */
final class LoadResult<T extends GraphObject>
{
  final ArrayList<SocialUser> graphObjects = new ArrayList<SocialUser>();

  SocialUser getFriend(int index)
  {
    return this.graphObjects.get(index);
  }

  void setFriendScore(int index, int score)
  {
    this.graphObjects.get(index).score = score;
  }

  /** The friend's picture is fetched when it is first asked for (SocialUser.getPhoto). */
  void add(GraphUser user)
  {
    SocialUser friend = AdPlatformHelper.createSocialNetwork();
    friend.id = SocialNetwork_Facebook.getUserId(user);
    friend.name = SocialNetwork_Facebook.getUserName(user);
    friend.firstName = SocialNetwork_Facebook.getUserFirstName(user);
    friend.middleName = SocialNetwork_Facebook.getUserMiddleName(user);
    friend.lastName = SocialNetwork_Facebook.getUserLastName(user);
    friend.selected = SocialNetwork_Facebook.isUserSelected(user);
    String pictureUrl = SocialNetwork_Facebook.getPictureUrlOfGraphObject(user);
    if (pictureUrl != null) {
      SocialNetwork_Facebook.pictureUrls.put(friend.id, pictureUrl);
    }
    this.graphObjects.add(friend);
  }
}
