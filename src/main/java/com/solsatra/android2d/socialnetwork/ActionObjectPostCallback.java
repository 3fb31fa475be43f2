/*
 * Completion handler for a Facebook request that only turns the response into a text string.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class ActionObjectPostCallback
  implements Request.Callback
{
  @Override
  public final void onCompleted(Response paramResponse)
  {
    String str = "Facebook: POST ACTION OBJECT : " + paramResponse.toString();
  }
}
