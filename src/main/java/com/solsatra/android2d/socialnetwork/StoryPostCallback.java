/*
 * Reports a wall post as success (code 0) only when the response has a graph object and no error,
 * and otherwise as an error (code 2).
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.solsatra.android.ANMP.GloftJDHM.AdPlatformHelper;

final class StoryPostCallback implements Request.Callback
{
	@Override
	public void onCompleted(Response response) 
	{
		String response_string = "Facebook: POST WALL: " + response.toString();
		
		boolean posted = false;
		if(response.getGraphObject() != null && response.getError() == null)
			posted = true;
		
		if(posted == true)
		{
			AdPlatformHelper.setAdFrameOne(0, "Posted story");
		}
		else
		{
			AdPlatformHelper.setAdFrameOne(2, "Error posting story");
		}
		
	}
}
