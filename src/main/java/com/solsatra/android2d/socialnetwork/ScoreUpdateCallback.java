/*
 * Stores one score from a Graph API response, either on currentUser or on the friend at
 * friend_position in friendsList.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScoreUpdateCallback implements Request.Callback 
{
	/**
	 * Fixed at construction, so the default -1 is always replaced by the constructor's argument.
	 */
	private int friend_position = -1;
	
	//if position is -1 then the score belongs to the current user who logged into the application
	ScoreUpdateCallback( int friend_position )
    {
    	this.friend_position = friend_position; 
    }
	
	@Override
	public void onCompleted(Response response) 
	{
		GraphObject go = response.getGraphObject();	
		if(go != null)
		{
			SocialNetwork_Facebook.SCORE score = go.cast(SocialNetwork_Facebook.SCORE.class);
			JSONArray score_data = (JSONArray) score.getData();
		
			if(score_data != null)
			{
				try
				{
					// Only the first data entry is read; an empty array or a missing score throws,
					// is caught, and leaves the stored score unchanged.
					JSONObject object = score_data.getJSONObject(0);
					int scored = object.getInt("score");
					
					if(friend_position == -1)
						SocialNetwork_Facebook.currentUser.score=scored;
					else
						SocialNetwork_Facebook.friendsList.setFriendScore(friend_position, scored);
				}
				catch(Exception e)
				{
					String err = e.toString();
				}
			}	
		}		
	}
}
