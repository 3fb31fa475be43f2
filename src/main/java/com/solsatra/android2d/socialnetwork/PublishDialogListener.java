/*
 * Reports the outcome of a publish WebDialog both to AdPlatformHelper.setAdFrameOne and as a short
 * toast. Code 0 means posted, 1 means cancelled and 2 means error, matching the 0 and 2 that
 * StoryPostCallback uses.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.solsatra.android.ANMP.GloftJDHM.AdPlatformHelper;
import com.solsatra.android.wrapper.ActivityHolder;

final class PublishDialogListener implements WebDialog.OnCompleteListener 
{
	@Override
	public void onComplete(Bundle values,FacebookException error)
	{		
		if (error == null)
	    {
	        // A null error with no post_id is treated as cancelled, the same as a
	        // FacebookOperationCanceledException.
	        final String postId = values.getString("post_id");
	        
	        if (postId != null)
	        {
	        	// The success toast uses the activity itself, while the other toasts use its
	        	// application context.
	        	AdPlatformHelper.setAdFrameOne(0, "Posted story");
	        	Toast.makeText(ActivityHolder.getActivity(), "Posted story", Toast.LENGTH_SHORT).show();
	        	
	        }
	        else
	        {
	        	AdPlatformHelper.setAdFrameOne(1, "Publish cancelled");
	        	Toast.makeText(ActivityHolder.getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
	        }
	    }
	    else
	    {
	        // Only a cancellation exception maps to code 1; every other error maps to code 2.
	        if (error instanceof FacebookOperationCanceledException) 
	        {
	        	AdPlatformHelper.setAdFrameOne(1, "Publish cancelled");
	            Toast.makeText(ActivityHolder.getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	AdPlatformHelper.setAdFrameOne(2, "Error posting story");
	            Toast.makeText(ActivityHolder.getActivity().getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
	        }
	    }    
	}
}
