/*
 * Runnable that carries nine story fields and, when run, posts them on the network that
 * SocialNetworkRouter.type selects at that moment. Type 1 forwards all nine fields to the Facebook
 * story post. Type 4 passes only the title and message to the Weibo status post, and any other
 * type does nothing.
 */
package com.solsatra.android2d.socialnetwork;

final class FeedPostTask
  implements Runnable
{
  private String title;
  private String description;
  private String link;
  private String picture;
  private String source;
  private String message;
  private String actionName;
  private String actionLink;
  private String extra;
  
  FeedPostTask(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, String paramString9)
  {
    this.title = paramString1;
    this.description = paramString2;
    this.link = paramString3;
    this.picture = paramString4;
    this.source = paramString5;
    this.message = paramString6;
    this.actionName = paramString7;
    this.actionLink = paramString8;
    this.extra = paramString9;
  }
  
  @Override
  public final void run()
  {
    // The type is read at run time, not at construction, so a type change between queueing and
    // running changes the target network.
    if (SocialNetworkRouter.type == 1) {
      SocialNetwork_Facebook.postStory(this.title, this.description, this.link, this.picture, this.source, this.message, this.actionName, this.actionLink, this.extra);
    } else if (SocialNetworkRouter.type == 4) {
      WeiboSocialNetwork.postStatus(this.title, this.message);
    }
  }
}
