/*
 * After any score post, whether or not it succeeded, re-reads the current user's score; -1 targets
 * currentUser rather than a friend.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

final class ScorePostCallback implements Request.Callback 
{
	@Override
	public void onCompleted(Response response) 
	{
		String response_string = "Facebook: POST SCORES : " + response.toString();
		
		SocialNetwork_Facebook.requestUserScore(SocialNetwork_Facebook.currentUser.id, -1 );
	}
}
