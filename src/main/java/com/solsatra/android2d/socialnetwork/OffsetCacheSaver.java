/*
 * Persists the shared offset and length cache tables into two private preference files and flushes
 * the cache file. Only after both steps does it clear SocialNetwork_Facebook.isSavingCache, so
 * another save can begin.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solsatra.android.wrapper.ActivityHolder;

import java.util.Enumeration;

final class OffsetCacheSaver implements Runnable
{
	@Override
	public void run() 
	{
		Looper.prepare();
		// A positive priority value lowers this worker below normal threads.
		android.os.Process.setThreadPriority(10);
		
		Enumeration<String> enu = SocialNetwork_Facebook.cacheOffsets.keys();
		
		SharedPreferences cachePreferencesOffset = ActivityHolder.getContext().getSharedPreferences("FileOfOffsets", Context.MODE_PRIVATE);
        SharedPreferences.Editor eOffset = cachePreferencesOffset.edit();
        
		SharedPreferences cachePreferencesLength = ActivityHolder.getContext().getSharedPreferences("FileOfLengths", Context.MODE_PRIVATE);
        SharedPreferences.Editor eLength = cachePreferencesLength.edit();
        
        
		while(enu.hasMoreElements())
		{
			String uid = enu.nextElement();
			// Entries whose length is zero or negative are not written to either file.
			if (SocialNetwork_Facebook.cacheLengths.get(uid)>0)
			{
				eOffset.putInt(uid, SocialNetwork_Facebook.cacheOffsets.get(uid));
				eLength.putInt(uid, SocialNetwork_Facebook.cacheLengths.get(uid));
			}
		}
		
		// commit blocks until each file is written; a failing flush below is ignored, and the
		// saving flag is still cleared afterwards.
		eOffset.commit();
		eLength.commit();
		
		try
		{
			SocialNetwork_Facebook.cacheFile.flush();
		}
		catch (Exception e)
		{
		}					

		SocialNetwork_Facebook.isSavingCache = false;
	}

}
