package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.util.Hashtable;

/**
 * The users' pictures as textures: the signed-in user's own in one slot, the others by user id.
 */
final class AvatarCache {
    static Texture ownAvatar;
    /** The id of the user whose picture ownAvatar holds. */
    static String userId;
    private static final Hashtable<String, Texture> avatars = new Hashtable<String, Texture>();
    private static Texture lastFound;

    /** Whether the user's picture is cached; getCachedAvatar then gives it. */
    static boolean hasCachedAvatar(String id) {
        lastFound = avatars.get(id);
        return lastFound != null;
    }

    static void cacheAvatar(String id, Texture avatar) {
        avatars.put(id, avatar);
    }

    /** The picture found by the last hasCachedAvatar. */
    static Texture getCachedAvatar() {
        return lastFound;
    }
}
