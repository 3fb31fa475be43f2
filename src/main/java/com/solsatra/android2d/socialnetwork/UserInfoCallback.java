/*
 * Handles the profile response for the logged-in user, but only if the session that issued the
 * request is still active and a user came back. It then replaces currentUser and fills it from the
 * response, and marks the network logged in. Finally it starts loading the user's picture and
 * score, then reports the user as loaded.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.solsatra.android.ANMP.GloftJDHM.AdPlatformHelper;

final class UserInfoCallback implements Request.GraphUserCallback
{
	
	private Session session;
	
	UserInfoCallback( Session currentSession)
    {
    	this.session = currentSession; //we use this to check, once the request for user is finished, if the session is still the active one 
    }
	
	@Override
	public void onCompleted(GraphUser user, Response response) 
	{
		
		// Compares by identity, so a response belonging to a replaced session is dropped without
		// touching currentUser.
		if (session== Session.getActiveSession())
        {
            if (user != null)
            {
            	String stringBegin = " Current user Name";
            	stringBegin += user.getName();
    			stringBegin += " Id:"+user.getId(); 
            	
            	// currentUser is replaced by whatever AdPlatformHelper.createSocialNetwork returns
            	// before any field is copied in.
            	SocialNetwork_Facebook.currentUser = AdPlatformHelper.createSocialNetwork();
            	SocialNetwork_Facebook.currentUser.id = SocialNetwork_Facebook.getUserId(user);
            	SocialNetwork_Facebook.currentUser.name = SocialNetwork_Facebook.getUserName(user);
            	SocialNetwork_Facebook.currentUser.firstName = SocialNetwork_Facebook.getUserFirstName(user);
            	SocialNetwork_Facebook.currentUser.middleName = SocialNetwork_Facebook.getUserMiddleName(user);
            	SocialNetwork_Facebook.currentUser.lastName = SocialNetwork_Facebook.getUserLastName(user);
            	SocialNetwork_Facebook.currentUser.selected = SocialNetwork_Facebook.isUserSelected(user);
            	SocialNetwork_Facebook.setLoggedIn(true);
            	
            	
            	String picture_uri = SocialNetwork_Facebook.getPictureUrlOfGraphObject(user); 
            	SocialNetwork_Facebook.loadUserPicture(SocialNetwork_Facebook.getUserId(user), picture_uri); 
            	
            	// currentUser must already be assigned here, because the score callback created
            	// with -1 writes into currentUser.score.
            	SocialNetwork_Facebook.requestUserScore(SocialNetwork_Facebook.currentUser.id, -1);
            	SocialNetwork_Facebook.onCurrentUserLoaded(SocialNetwork_Facebook.currentUser);
            }
        }
		
		if (response.getError() != null)
        {
           	
        }
	}

}
