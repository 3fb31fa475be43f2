/*
 * Static front end that sends each social call to the Facebook or Weibo implementation according
 * to the type field. Queries and simple actions call the chosen network directly on the caller's
 * thread and return its answer. For any other type they fall back to false, null or 0. Story,
 * friends, action and session calls are instead wrapped in Runnables and queued on the UI thread
 * of the activity from ActivityHolder, where the type is checked again when they run.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android.wrapper.DeviceIdProvider;
import engine.core.settings.GameConfig;

public final class SocialNetworkRouter
{
  /**
   * Network selector, where the branches here treat 1 as Facebook and 4 as Weibo. It starts at 1,
   * and no method in this class changes it.
   */
  static int type = 1;
  
  public static void sendMessage(String paramString1, String paramString2)
  {
    if (type == 1) {
      SocialNetwork_Facebook.sendMessage(paramString1, paramString2);
    } else if (type == 4) {
      WeiboSocialNetwork.sendMessage(paramString1, paramString2);
    }
  }
  
  /**
   * Only the title, description, link, source and message reach the task; the picture, action
   * name, action link and extra are replaced by null before queueing.
   */
  public static void postStory(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, String paramString9)
  {
    ActivityHolder.getActivity().runOnUiThread(new FeedPostTask(paramString1, paramString2, paramString3, null, paramString5, paramString6, null, null, null));
  }
  
  public static void showFriends(SocialUser[] paramArrayOfSocialUser1, SocialUser[] paramArrayOfSocialUser2, String paramString1, String paramString2)
  {
    // Only the friend list and title are passed on; the invitee list and text arrive at the task
    // as null.
    ActivityHolder.getActivity().runOnUiThread(new FriendsUpdateTask(paramArrayOfSocialUser1, null, paramString1, null));
  }
  
  public static void postScore(int paramInt1, int paramInt2)
  {
    if (type == 1) {
      SocialNetwork_Facebook.postScore(paramInt1, paramInt2);
    } else if (type == 4) {
      WeiboSocialNetwork.postScore(paramInt1, paramInt2);
    }
  }
  
  public static void postAction(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    ActivityHolder.getActivity().runOnUiThread(new ShareTask(paramString1, paramString2, paramString3, paramString4));
  }
  
  public static boolean isLoggedIn()
  {
    boolean bool = false;
    if (type == 1) {
      bool = SocialNetwork_Facebook.isLoggedIn();
    } else if (type == 4) {
      bool = WeiboSocialNetwork.isLoggedIn();
    }
    return bool;
  }
  
  /**
   * Returns null when the type matches neither network; the index is passed on unchanged.
   */
  public static SocialUser getUser(int paramInt)
  {
    SocialUser localSocialUser = null;
    if (type == 1) {
      localSocialUser = SocialNetwork_Facebook.getUser(paramInt);
    } else if (type == 4) {
      localSocialUser = WeiboSocialNetwork.getUser(paramInt);
    }
    return localSocialUser;
  }
  
  public static String getPassword()
  {
    String str = null;
    if (type == 1) {
      str = SocialNetwork_Facebook.getPassword();
    } else if (type == 4) {
      str = WeiboSocialNetwork.getPassword();
    }
    return str;
  }
  
  public static int getType()
  {
    return type;
  }
  
  /**
   * For Facebook, the DeviceIdProvider state is set to 3 and the engine's login-requested flag is
   * raised before the login call starts.
   */
  public static void login()
  {
    if (type == 1)
    {
      DeviceIdProvider.setState(3);
      GameConfig.facebookLoginRequested = true;
      SocialNetwork_Facebook.login();
    }
    else if (type == 4)
    {
      WeiboSocialNetwork.login();
    }
  }
  
  public static void logout()
  {
    if (type == 1) {
      SocialNetwork_Facebook.logout();
    } else if (type == 4) {
      WeiboSocialNetwork.logout();
    }
  }
  
  public static void refreshSession()
  {
    ActivityHolder.getActivity().runOnUiThread(new SessionRefreshTask());
  }
  
  public static boolean isConnected()
  {
    boolean bool = false;
    if (type == 1) {
      bool = SocialNetwork_Facebook.isConnected();
    } else if (type == 4) {
      bool = WeiboSocialNetwork.isConnected();
    }
    return bool;
  }
  
  public static SocialUser getCurrentUser()
  {
    SocialUser localSocialUser = null;
    if (type == 1) {
      localSocialUser = SocialNetwork_Facebook.getCurrentUser();
    } else if (type == 4) {
      localSocialUser = WeiboSocialNetwork.getCurrentUser();
    }
    return localSocialUser;
  }
  
  public static int getFriendCount()
  {
    int i = 0;
    if (type == 1) {
      i = SocialNetwork_Facebook.getFriendCount();
    } else if (type == 4) {
      i = WeiboSocialNetwork.getFriendCount();
    }
    return i;
  }
}
