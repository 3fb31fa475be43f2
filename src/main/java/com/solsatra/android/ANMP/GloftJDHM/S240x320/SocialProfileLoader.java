/*
 * Turns a social user's photo into a GlTexture and caches it in ProfileCache. A loadState of -2
 * marks the user whose texture lives in the single ownTexture slot, which is rebuilt when the
 * stored id differs. Other users go through the keyed cache. A cache miss with no photo yields
 * null.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import com.solsatra.android2d.socialnetwork.SocialUser;

public final class SocialProfileLoader extends SocialUser
{
    int loadState;
    
    public SocialProfileLoader() {
        this.loadState = -1;
    }
    
    public final GlTexture getProfile() {
        GlTexture glTexture = null;
        if (this.loadState == -2) {
            // The texture is rebuilt when none exists yet, or when both ids are known and differ.
            // A null id on either side keeps the existing texture.
            if (ProfileCache.ownTexture == null || (this.getId() != null && ProfileCache.userId != null && ProfileCache.userId.compareTo(this.getId()) != 0)) {
                final b.a.b.aa photo = super.getPhoto();
                if (photo == null) {
                    return null;
                }
                ProfileCache.ownTexture = new GlTexture(photo);
                ProfileCache.userId = this.getId();
            }
            glTexture = ProfileCache.ownTexture;
        }
        else if (!ProfileCache.contains(this.getId())) {
            final b.a.b.aa photo2 = super.getPhoto();
            if (photo2 != null) {
                glTexture = new GlTexture(photo2);
                ProfileCache.put(this.getId(), glTexture);
            }
        }
        else {
            glTexture = ProfileCache.getLastFound();
        }
        return glTexture;
    }
}
