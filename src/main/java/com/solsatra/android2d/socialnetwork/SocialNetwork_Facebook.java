package com.solsatra.android2d.socialnetwork;

import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.solsatra.android.wrapper.ActivityHolder;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * The Facebook network, type 1 of SocialNetworkRouter: sign-in, the user and friends, scores,
 * achievements, stories and sharing, and the cache of the users' pictures.
 */
public final class SocialNetwork_Facebook
{
  /** A score answer: data is the raw array of {score, user, application}. */
  interface SCORE extends GraphObject
  {
    Object getData();
  }

  static SocialUser currentUser;
  static String appId;
  static LoadResult<GraphUser> friendsList;
  static volatile boolean pageLoading;
  /** The picture cache: user id to offset and length in cacheFile. */
  static Hashtable<String, Integer> cacheOffsets;
  static Hashtable<String, Integer> cacheLengths;
  static OutputStream cacheFile;
  static boolean isSavingCache;
  static int photoWidth = 64;
  static int photoHeight = 64;
  /** The pictures of friends, by id, until they are first asked for. */
  static final Hashtable<String, String> pictureUrls = new Hashtable<String, String>();

  private static boolean loggedIn;
  private static File cachePath;
  private static final FriendsLoader friendsLoader = new FriendsLoader();

  private SocialNetwork_Facebook() {}

  public static void login()
  {
    Session session = Session.openActiveSession(ActivityHolder.getActivity(), true, new SessionStatusListener());
    if (session != null) {
      appId = session.getApplicationId();
    }
  }

  public static void logout()
  {
    Session session = Session.getActiveSession();
    if (session != null) {
      session.closeAndClearTokenInformation();
    }
    setLoggedIn(false);
    currentUser = null;
    friendsList = null;
    // a page still on its way then brings nothing (GraphObjectLoader), and the friends stay gone
    friendsLoader.loader = null;
  }

  public static boolean isConnected()
  {
    Session session = Session.getActiveSession();
    return session != null && session.isOpened();
  }

  /** True once the signed-in user is loaded (refreshSession). */
  public static boolean isLoggedIn()
  {
    return loggedIn;
  }

  static void setLoggedIn(boolean value)
  {
    loggedIn = value;
  }

  /** The access token of the session. */
  public static String getPassword()
  {
    Session session = Session.getActiveSession();
    return session == null ? null : session.getAccessToken();
  }

  public static SocialUser getCurrentUser()
  {
    return currentUser;
  }

  public static SocialUser getUser(int index)
  {
    LoadResult<GraphUser> friends = friendsList;
    return friends == null || index < 0 || index >= friends.graphObjects.size() ? null : friends.getFriend(index);
  }

  public static int getFriendCount()
  {
    LoadResult<GraphUser> friends = friendsList;
    return friends == null ? 0 : friends.graphObjects.size();
  }

  /** Loads the signed-in user (UserInfoCallback), then its achievements and friends. */
  public static void refreshSession()
  {
    Session session = Session.getActiveSession();
    Request.newMeRequest(session, new UserInfoCallback(session)).executeAsync();
  }

  static void onCurrentUserLoaded(SocialUser user)
  {
    refreshAchievements(user);
    friendsLoader.initLoader();
    friendsLoader.startLoading(new Request(Session.getActiveSession(), "me/friends", null, HttpMethod.GET, null));
  }

  /** After each page of friends, the scores of the user and the friends. */
  static void onGraphObjectsLoaded()
  {
    new Request(Session.getActiveSession(), appId + "/scores", null, HttpMethod.GET, new ScoreLoadCallback()).executeAsync();
  }

  /**
   * Posts the score and, when achievement is above 0, the achievement of that number; both are
   * read back onto the current user. Signed out, there is no user to post for.
   */
  public static void postScore(int score, int achievement)
  {
    if (currentUser == null) {
      return;
    }
    post("me/scores", "score", String.valueOf(score), new ScorePostCallback());
    if (achievement > 0) {
      post("me/achievements", "achievement", String.valueOf(achievement), new AchievementPostCallback());
    }
  }

  private static void post(String graphPath, String name, String value, Request.Callback callback)
  {
    Bundle params = new Bundle();
    params.putString(name, value);
    new Request(Session.getActiveSession(), graphPath, params, HttpMethod.POST, callback).executeAsync();
  }

  /** Position -1 is the current user, any other a friend's place in friendsList. */
  static void requestUserScore(String id, int position)
  {
    new Request(Session.getActiveSession(), id + "/scores", null, HttpMethod.GET, new ScoreUpdateCallback(position)).executeAsync();
  }

  static void updateScore(String id, int position)
  {
    requestUserScore(id, position);
  }

  static void refreshAchievements(SocialUser user)
  {
    new Request(Session.getActiveSession(), user.id + "/achievements", null, HttpMethod.GET, new AchievementsCallback(user)).executeAsync();
  }

  /**
   * With a message the story is posted at once (StoryPostCallback); without one the feed dialog
   * lets the user write it (PublishDialogListener).
   */
  static void postStory(String title, String description, String link, String picture, String source, String message, String actionName, String actionLink, String caption)
  {
    Bundle params = new Bundle();
    put(params, "name", title);
    put(params, "description", description);
    put(params, "link", link);
    put(params, "picture", picture);
    put(params, "source", source);
    put(params, "message", message);
    put(params, "caption", caption);
    if (actionName != null) {
      put(params, "actions", "[{\"name\":" + JSONObject.quote(actionName) + ",\"link\":" + JSONObject.quote(actionLink) + "}]");
    }
    if (message != null) {
      new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, new StoryPostCallback()).executeAsync();
    } else {
      new WebDialog.Builder(ActivityHolder.getActivity(), Session.getActiveSession(), "feed", params).setOnCompleteListener(new PublishDialogListener()).build().show();
    }
  }

  /** Shares an Open Graph action ("namespace:action") on the object of the given type at url. */
  static void postAction(String action, String objectType, String objectUrl, String message)
  {
    Bundle params = new Bundle();
    put(params, objectType, objectUrl);
    put(params, "message", message);
    new Request(Session.getActiveSession(), "me/" + action, params, HttpMethod.POST, new ActionObjectPostCallback()).executeAsync();
  }

  /** The requests dialog, to send the message to the users given. */
  static void showFriends(SocialUser[] friends, SocialUser[] invitees, String message, String title)
  {
    StringBuilder to = new StringBuilder();
    for (SocialUser[] users : new SocialUser[][] { friends, invitees }) {
      for (int i = 0; users != null && i < users.length; i++) {
        to.append(to.length() > 0 ? "," : "").append(users[i].id);
      }
    }
    Bundle params = new Bundle();
    put(params, "message", message);
    put(params, "title", title);
    put(params, "to", to.toString());
    new WebDialog.Builder(ActivityHolder.getActivity(), Session.getActiveSession(), "apprequests", params).build().show();
  }

  /** Posts the message on the wall of the user with that id. */
  static void sendMessage(String id, String message)
  {
    Bundle params = new Bundle();
    put(params, "message", message);
    new Request(Session.getActiveSession(), id + "/feed", params, HttpMethod.POST, null).executeAsync();
  }

  private static void put(Bundle params, String name, String value)
  {
    if (name != null && value != null) {
      params.putString(name, value);
    }
  }

  static String getUserId(GraphUser user)
  {
    return user.getId();
  }

  static String getUserName(GraphUser user)
  {
    return user.getName();
  }

  static String getUserFirstName(GraphUser user)
  {
    return text(user, "first_name");
  }

  static String getUserMiddleName(GraphUser user)
  {
    return text(user, "middle_name");
  }

  static String getUserLastName(GraphUser user)
  {
    return text(user, "last_name");
  }

  private static String text(GraphObject object, String name)
  {
    Object value = object.getProperty(name);
    return value == null ? "" : value.toString();
  }

  /** Whether the user plays this game. */
  static boolean isUserSelected(GraphUser user)
  {
    return Boolean.TRUE.equals(user.getProperty("installed"));
  }

  /** The url of the user's picture, or null. */
  static String getPictureUrlOfGraphObject(GraphUser user)
  {
    Object picture = user.getProperty("picture");
    JSONObject data = picture instanceof JSONObject ? ((JSONObject) picture).optJSONObject("data") : null;
    return data == null ? null : data.optString("url", null);
  }

  /** Fetches the picture on its own thread and adds it to the cache file. */
  static void loadUserPicture(final String id, final String url)
  {
    if (url == null) {
      return;
    }
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          InputStream in = new URL(url).openStream();
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
          }
          in.close();
          synchronized (SocialNetwork_Facebook.class)
          {
            openCache();
            int offset = (int) cachePath.length();
            cacheFile.write(bytes.toByteArray());
            // the length first: OffsetCacheSaver, running meanwhile, reads one for each offset
            cacheLengths.put(id, bytes.size());
            cacheOffsets.put(id, offset);
            if (!isSavingCache)
            {
              isSavingCache = true;
              new Thread(new OffsetCacheSaver()).start();
            }
          }
        }
        catch (IOException e)
        {
          String str = "Facebook: picture of " + id + ": " + e;
        }
      }
    }).start();
  }

  /** The cached picture, or null when there is none yet. */
  static synchronized InputStream openProfilePictureStream(String id) throws IOException
  {
    openCache();
    Integer offset = cacheOffsets.get(id);
    Integer length = cacheLengths.get(id);
    if (offset == null || length == null) {
      return null;
    }
    byte[] bytes = new byte[length];
    RandomAccessFile file = new RandomAccessFile(cachePath, "r");
    try
    {
      file.seek(offset);
      file.readFully(bytes);
    }
    finally
    {
      file.close();
    }
    return new ByteArrayInputStream(bytes);
  }

  /** A friend's picture is fetched once. */
  static void requestProfilePicture(String id)
  {
    loadUserPicture(id, pictureUrls.remove(id));
  }

  /** Opens the cache file of the app's cache directory, with the index OffsetCacheSaver saved. */
  private static void openCache() throws IOException
  {
    File dir = ActivityHolder.getContext().getCacheDir();
    if (cacheFile != null && cachePath.exists() && cachePath.getParentFile().equals(dir)) {
      return;
    }
    cachePath = new File(dir, "facebook_pictures");
    cacheOffsets = new Hashtable<String, Integer>();
    cacheLengths = new Hashtable<String, Integer>();
    Map<String, ?> offsets = ActivityHolder.getContext().getSharedPreferences("FileOfOffsets", Context.MODE_PRIVATE).getAll();
    Map<String, ?> lengths = ActivityHolder.getContext().getSharedPreferences("FileOfLengths", Context.MODE_PRIVATE).getAll();
    for (String id : offsets.keySet())
    {
      Object length = lengths.get(id);
      if (length instanceof Integer && (Integer) offsets.get(id) + (Integer) length <= cachePath.length())
      {
        cacheOffsets.put(id, (Integer) offsets.get(id));
        cacheLengths.put(id, (Integer) length);
      }
    }
    cacheFile = new FileOutputStream(cachePath, true);
  }
}
