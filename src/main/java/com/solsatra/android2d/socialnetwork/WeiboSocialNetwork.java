package com.solsatra.android2d.socialnetwork;

/**
 * Stand-in for the Weibo network, which is not rebuilt: a network with nobody signed in. The
 * router sends type 4 here, and its type stays 1.
 */
final class WeiboSocialNetwork
{
  static void postStatus(String title, String message) {}

  static void showFriends(SocialUser[] friends, SocialUser[] invitees, String title, String text) {}

  static void sendMessage(String to, String message) {}

  static void postScore(int score, int achievement) {}

  static boolean isLoggedIn()
  {
    return false;
  }

  static boolean isConnected()
  {
    return false;
  }

  static SocialUser getUser(int index)
  {
    return null;
  }

  static String getPassword()
  {
    return null;
  }

  static void login() {}

  static void logout() {}

  static SocialUser getCurrentUser()
  {
    return null;
  }

  static int getFriendCount()
  {
    return 0;
  }

  static void refreshSession() {}
}
