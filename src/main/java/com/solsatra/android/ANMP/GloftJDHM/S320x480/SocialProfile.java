/*
 * Turns the user's photo into a Texture, reusing textures held in AvatarCache. When cacheMode is
 * -2, one shared slot is kept and rebuilt only when it is empty or belongs to a different user id.
 * Otherwise the per-id cache is consulted and filled on a miss. Null is returned when no photo is
 * available.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import com.solsatra.android2d.socialnetwork.SocialUser;

public final class SocialProfile extends SocialUser {
    // -2 selects the single shared avatar slot instead of the per-id cache
    int cacheMode = -1;

    public final Texture getUser() {
        Texture playerAvatar = null;
        if (cacheMode == -2) {
            if (AvatarCache.ownAvatar == null || getId() != null && AvatarCache.userId != null
                    && AvatarCache.userId.compareTo(getId()) != 0) {
                engine.graphics.core.BitmapHolder photo = super.getPhoto();
                if (photo == null)
                    return playerAvatar;
                Texture buffer = new Texture(photo);
                AvatarCache.ownAvatar = buffer;
                AvatarCache.userId = getId();
            }
            playerAvatar = AvatarCache.ownAvatar;
        } else if (!AvatarCache.hasCachedAvatar(getId())) {
            engine.graphics.core.BitmapHolder photo = super.getPhoto();
            if (photo != null) {
                Texture buffer = new Texture(photo);
                playerAvatar = buffer;
                AvatarCache.cacheAvatar(getId(), buffer);
            }
        } else {
            playerAvatar = AvatarCache.getCachedAvatar();
        }
        return playerAvatar;
    }
}
