package com.solsatra.android2d.socialnetwork;

import com.facebook.model.GraphUser;

/**
 * Loads the signed-in user's friends into SocialNetwork_Facebook.friendsList.
 */
final class FriendsLoader extends GraphObjectLoaderBase<GraphUser>
{
  @Override
  protected void onDataLoaded(GraphObjectLoader<GraphUser> loader, LoadResult<GraphUser> result)
  {
    SocialNetwork_Facebook.friendsList = result;
    super.onDataLoaded(loader, result);
  }
}
