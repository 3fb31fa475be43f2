/*
 * Turns a Graph API achievements response into Achievement objects on a SocialUser, keeping only
 * entries whose application id equals SocialNetwork_Facebook.appId. A first pass records the
 * indexes of the matching entries. A second pass reads each match's achievement id, title and url,
 * and the finished array replaces user.achievements.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

final class AchievementsCallback implements Request.Callback 
{
	private SocialUser user;
	
	AchievementsCallback(SocialUser user)
	{
		this.user = user;
	}
	
	@Override
	public void onCompleted(Response response) 
	{
		GraphObject go = response.getGraphObject();
		if(go != null && go.getProperty("data") != null )
		{
			try
		    {
				// achievements_id is sized to the whole list because every entry could match; for
				// example, five entries with matches at 1 and 3 give {1,3,0,0,0} and a count of 2.
				JSONArray  jarray = (JSONArray) go.getProperty("data");
		        int[] achievements_id = new int[jarray.length()];
		        int achievements_count = 0;
		        
		        for(int i=0; i< jarray.length() ; i++)
		        {
		        	JSONObject json_obj = jarray.getJSONObject(i);
		        	String json_app = json_obj.getString("application");
		        	JSONObject app = new JSONObject(json_app);
		        	String app_id = app.getString("id");

		        	if(app_id.equals(SocialNetwork_Facebook.appId))
		        	{
		        		achievements_id[achievements_count] = i;
		        		achievements_count++;
		        	}	        	
		        }
		        
		       
		        
		        // When nothing matches, or when any exception is caught below, user.achievements
		        // keeps its earlier value.
		        if(achievements_count > 0)
		        {
		        	Achievement achievements[] = new Achievement[achievements_count];
		        
			        for(int i=0; i<achievements_count; i++)
			        {
			        	JSONObject json_obj = jarray.getJSONObject(achievements_id[i]);
			        	String json_achiev = json_obj.getString("achievement");
			        	JSONObject achiev = new JSONObject(json_achiev);
			        	// A missing key throws and aborts the whole list.
			        	achievements[i] = new Achievement();
			        	achievements[i].id = achiev.getString("id");
			        	achievements[i].title = achiev.getString("title");
			        	achievements[i].url = achiev.getString("url");
			        }
			        
			        user.achievements = achievements;
		        }
		    }
		    catch(Exception e)
		    {
		    	String err = "ERROR: " + e.toString();
		    }			
		}		
	}
}
