/*
 * Dispatches ad strings, social profile creation and ad frame settings according to the screen
 * resolution string in ActivityHolder. Three resolutions are recognized by substring match, and
 * for each of them the same MediumAdStrings or Display2 call is made. Any other resolution gets a
 * null string, a plain SocialUser, or no frame change.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import com.solsatra.android.ANMP.GloftJDHM.S320x480.Display2;
import com.solsatra.android.ANMP.GloftJDHM.S320x480.MediumAdStrings;
import com.solsatra.android.ANMP.GloftJDHM.S320x480.SocialProfile;
import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android2d.socialnetwork.SocialUser;

public class AdPlatformHelper
{
    /**
     * Returns null unless the resolution contains 240x320, 320x480 or 480x800. Because indexOf
     * matches substrings, a value such as "320x480_hd" also matches.
     */
    public static String getPlatformAdUrl() {
        String s = null;
        if (ActivityHolder.resolution.indexOf("240x320") >= 0) {
            s = MediumAdStrings.getAdUrl();
        }
        else if (ActivityHolder.resolution.indexOf("320x480") >= 0) {
            s = MediumAdStrings.getAdUrl();
        }
        else if (ActivityHolder.resolution.indexOf("480x800") >= 0) {
            s = MediumAdStrings.getAdUrl();
        }
        return s;
    }
    
    /**
     * Follows the same rule as getPlatformAdUrl: the ad text for any recognized resolution, null
     * otherwise.
     */
    public static String getPlatformAdText() {
        String text = null;
        if (ActivityHolder.resolution.indexOf("240x320") >= 0) {
            text = MediumAdStrings.getAdText();
        }
        else if (ActivityHolder.resolution.indexOf("320x480") >= 0) {
            text = MediumAdStrings.getAdText();
        }
        else if (ActivityHolder.resolution.indexOf("480x800") >= 0) {
            text = MediumAdStrings.getAdText();
        }
        return text;
    }
    
    /**
     * A SocialProfile, whose photo is a Texture, for a known resolution; else a plain SocialUser.
     */
    public static SocialUser createSocialNetwork() {
        if (ActivityHolder.resolution.indexOf("240x320") >= 0 || ActivityHolder.resolution.indexOf("320x480") >= 0 || ActivityHolder.resolution.indexOf("480x800") >= 0) {
            return new SocialProfile();
        }
        return new SocialUser();
    }
    
    /**
     * frameOne reaches Display2 only when the resolution is recognized; otherwise the call does
     * nothing.
     */
    public static void setAdFrameOne(final int frameOne, final String s) {
        if (ActivityHolder.resolution.indexOf("240x320") >= 0) {
            Display2.setFrameOne(frameOne);
        }
        else if (ActivityHolder.resolution.indexOf("320x480") >= 0) {
            Display2.setFrameOne(frameOne);
        }
        else if (ActivityHolder.resolution.indexOf("480x800") >= 0) {
            Display2.setFrameOne(frameOne);
        }
    }
    
    /**
     * frameTwo reaches Display2 only for a recognized resolution; otherwise nothing changes.
     */
    public static void setAdFrameTwo(final int frameTwo, final String s) {
        if (ActivityHolder.resolution.indexOf("240x320") >= 0) {
            Display2.setFrameTwo(frameTwo);
        }
        else if (ActivityHolder.resolution.indexOf("320x480") >= 0) {
            Display2.setFrameTwo(frameTwo);
        }
        else if (ActivityHolder.resolution.indexOf("480x800") >= 0) {
            Display2.setFrameTwo(frameTwo);
        }
    }
}
