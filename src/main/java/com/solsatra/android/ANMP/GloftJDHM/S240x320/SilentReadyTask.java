/*
 * Runnable that logs a marker, waits two seconds, then calls OnlineServices.finishSilent before
 * setting result 12; the owner argument is not stored.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class SilentReadyTask implements Runnable
{

    SilentReadyTask(OnlineServices owner)
    {
    }

    @Override
    public final void run()
    {
        GLLib.debugLog("cGame_fake_IAP.h:177:\n\n **************** IAP_SILENT_READY ****************\n\n");
        try
        {
            Thread.sleep(2000L);
        }
        catch(Exception exception) { }
        OnlineServices.finishSilent();
        OnlineServices.setResult(12);
    }
}
