/*
 * Turns the user's photo into a Frame and caches it in ProfileCache: by id for ordinary users, or
 * in the single currentUserFrame slot when loadState is -2. A null photo returns null and caches
 * nothing, so the next call tries again.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import com.solsatra.android2d.socialnetwork.SocialUser;

public final class SocialProfileLoader
		extends SocialUser
{
	int loadState = -1;

	public final Frame getSocialUser()
	{
		Frame frame = null;
		if (this.loadState != -2) {
			if (!ProfileCache.hasEntry(getId()))
			{
				b.a.b.aa photo = super.getPhoto();
				if (photo != null)
				{
					frame = new Frame(photo);
					ProfileCache.put(getId(), frame);
				}
			}
			else
			{
				return ProfileCache.getCached();
			}
		}
		else
		{
			// Rebuild the current user's frame when none is cached or the user changed
			if (ProfileCache.currentUserFrame == null || getId() != null && ProfileCache.userId != null && ProfileCache.userId.compareTo(getId()) != 0)
			{
				b.a.b.aa photo = super.getPhoto();
				if (photo == null)
				{
					return frame;
				}
				ProfileCache.currentUserFrame = new Frame(photo);
				ProfileCache.userId = getId();
			}
			frame = ProfileCache.currentUserFrame;
		}
		return frame;
	}
}
