/*
 * Spreads a Graph API score list over the current user and the friends list. An entry's score goes
 * to the current user when its user id matches currentUser.id, and otherwise to the first friend
 * with that id.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScoreLoadCallback implements Request.Callback 
{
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
					// An exception stops the loop, but scores already set for earlier entries
					// stay.
					for(int s=0; s<score_data.length(); s++)
					{
						JSONObject object = score_data.getJSONObject(s);
						if(object != null)
						{
							int scored = object.getInt("score");
							
							// The user value is read as text and parsed again to reach its id.
							String user_jsons = object.getString("user");
							JSONObject user = new JSONObject(user_jsons);
							String userid = user.getString("id");
							
							if(userid.equals(SocialNetwork_Facebook.currentUser.id))
							{
								SocialNetwork_Facebook.currentUser.score=scored;
							}
							else
							{
								// Linear search; ids that are absent from friendsList are ignored.
								for(int k=0; k<SocialNetwork_Facebook.friendsList.graphObjects.size() ; k++)
								{
									if( userid.equals(SocialNetwork_Facebook.friendsList.getFriend(k).id))
									{
										SocialNetwork_Facebook.friendsList.setFriendScore(k, scored);
										break;
									}
								}
							}
							
							
						}
					}
				}
				catch(Exception e)
				{
					String err = e.toString();
				}
			}
		}
	}
}
