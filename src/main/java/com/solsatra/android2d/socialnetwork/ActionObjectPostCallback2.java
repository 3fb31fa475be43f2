/*
 * Facebook completion handler that builds a text of the response and does nothing else with it.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class ActionObjectPostCallback2
  implements Request.Callback
{
  @Override
  public final void onCompleted(Response paramResponse)
  {
    String str = "Facebook: POST ACTION OBJECT : " + paramResponse.toString();
  }
}
