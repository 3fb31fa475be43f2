/*
 * On the UI thread, moves the host's layout into the container if it is not already there, then
 * makes it visible; 0 is View.VISIBLE.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.view.ViewGroup;

final class ShowBannerRunnable implements Runnable
{
    private AdLoadRunnable parent;
    
    ShowBannerRunnable(final AdLoadRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        if (this.parent.container.indexOfChild(this.parent.host.layout) == -1) {
            // A layout with no parent makes getParent null. That exception is ignored, and the add
            // still happens.
            try {
                ((ViewGroup)this.parent.host.layout.getParent()).removeView(this.parent.host.layout);
            }
            catch (Exception ex) {}
            this.parent.container.addView(this.parent.host.layout, this.parent.host.layoutParams);
        }
        this.parent.host.layout.setVisibility(0);
    }
}
