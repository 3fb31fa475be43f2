/*
 * Holds one social-network user's profile fields, selection flag, score and achievements, with a
 * photo that is loaded lazily. The String constructor fills fields only when the router type is 4:
 * it reads a JSON object and fetches the photo at once. getPhoto decodes the picture on first use
 * and caches it. For Facebook it scales a stream to the configured size or asks for the picture to
 * be fetched; for Weibo it downloads the URL.
 */
package com.solsatra.android2d.socialnetwork;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import engine.graphics.core.BitmapHolder;

public class SocialUser
{
  private String photoUrl = "";
  String name = "";
  String firstName = "";
  String lastName = "";
  String middleName = "";
  String id = "";
  private BitmapHolder photo = null;
  boolean selected = false;
  int score = 0;
  Achievement[] achievements = null;
  
  public SocialUser() {}
  
  /**
   * For type 4, idstr, screen_name and profile_image_url must all be present. If one is missing,
   * the JSONException is printed, fields already read stay set and the rest keep their empty
   * defaults. Other types give an empty user.
   */
  public SocialUser(String paramString)
  {
    if (SocialNetworkRouter.getType() == 4) {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        this.id = localJSONObject.getString("idstr");
        this.name = localJSONObject.getString("screen_name");
        this.photoUrl = localJSONObject.getString("profile_image_url");
        getPhoto();
        return;
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
  }
  
  public final void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }
  
  public final void setAchievements(Achievement[] paramArrayOfAchievement)
  {
    this.achievements = paramArrayOfAchievement;
  }
  
  public final void setScore(int paramInt)
  {
    this.score = paramInt;
  }
  
  public final String getFirstName()
  {
    return this.firstName;
  }
  
  public final String getId()
  {
    return this.id;
  }
  
  public final String getLastName()
  {
    return this.lastName;
  }
  
  public final String getMiddleName()
  {
    return this.middleName;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final BitmapHolder getPhoto()
  {
    Object localObject2;
    if (SocialNetworkRouter.getType() == 1) {
      try
      {
        // A photo is loaded only when none is cached and the id is non-empty; otherwise the cached
        // value, possibly null, is returned.
        if ((this.photo == null) && (this.id != null) && (this.id.length() > 0))
        {
          InputStream localInputStream = SocialNetwork_Facebook.openProfilePictureStream(this.id);
          if (localInputStream != null)
          {
            this.photo = BitmapHolder.decodeScaled(localInputStream, SocialNetwork_Facebook.photoWidth, SocialNetwork_Facebook.photoHeight);
            localInputStream.close();
            String str = "Facebook: create ID" + this.id + " p:" + this.photo;
          }
          else
          {
            // With no stream available, the picture is requested and this call returns the
            // still-null photo.
            SocialNetwork_Facebook.requestProfilePicture(this.id);
          }
        }
        localObject2 = this.photo;
      }
      catch (Exception localException1)
      {
        // Any failure, including in decoding or closing, makes this call return null and requests
        // the picture again.
        localObject2 = null;
        SocialNetwork_Facebook.requestProfilePicture(this.id);
      }
    } else if (SocialNetworkRouter.getType() == 4) {
      try
      {
        if ((this.photo == null) && (this.id != null) && (this.id.length() > 0) && (!this.photoUrl.equals("")))
        {
          // The Weibo photo is decoded without scaling, unlike the Facebook one; on failure an
          // error text is built and null is returned.
          Object localObject1 = new URL(this.photoUrl).openStream();
          this.photo = BitmapHolder.decode((InputStream)localObject1);
        }
        localObject2 = this.photo;
      }
      catch (Exception localException2)
      {
        String str = "Weibo: getPhoto error: " + localException2.toString();
        localObject2 = null;
      }
    } else {
      localObject2 = null;
    }
    return (BitmapHolder)localObject2;
  }
  
  public final boolean isSelected()
  {
    return this.selected;
  }
  
  public final int getScore()
  {
    return this.score;
  }
  
  public final Achievement[] getAchievements()
  {
    return this.achievements;
  }
  
  public final void setFirstName(String paramString)
  {
    this.firstName = paramString;
  }
  
  public final void setId(String paramString)
  {
    this.id = paramString;
  }
  
  public final void setLastName(String paramString)
  {
    this.lastName = paramString;
  }
  
  public final void setMiddleName(String paramString)
  {
    this.middleName = paramString;
  }
  
  public final void setName(String paramString)
  {
    this.name = paramString;
  }
}
