/*
 * Runnable that carries a title, message, recipient and data string. When run with router type 1,
 * it sets the DeviceIdProvider state to 2 and then posts them as a Facebook action. No other type
 * has a branch, so Weibo gets no action post.
 */
package com.solsatra.android2d.socialnetwork;

import com.solsatra.android.wrapper.DeviceIdProvider;

final class ShareTask
  implements Runnable
{
  private String title;
  private String message;
  private String recipient;
  private String data;
  
  ShareTask(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.title = paramString1;
    this.message = paramString2;
    this.recipient = paramString3;
    this.data = paramString4;
  }
  
  @Override
  public final void run()
  {
    if (SocialNetworkRouter.type == 1)
    {
      DeviceIdProvider.setState(2);
      SocialNetwork_Facebook.postAction(this.title, this.message, this.recipient, this.data);
    }
  }
}
