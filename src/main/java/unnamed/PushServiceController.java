/*
 * Exposes the inherited adReady flag and languageIndex field, and starts a new background thread
 * running an OfferUrlTask or ResolveUrlTask, each given this controller.
 */
package unnamed;

import com.solsatra.android.ANMP.GloftJDHM.AdManager;
import com.solsatra.android.ANMP.GloftJDHM.OfferUrlTask;
import com.solsatra.android.ANMP.GloftJDHM.ResolveUrlTask;

public final class PushServiceController extends AdManager {

    public PushServiceController() {}

    // The argument is ignored; the parent is always built with 0.
    public PushServiceController(int unused) {
        super(0);
    }
    
    public final boolean isActive() {
        return adReady;
    }
    
    public final void startWorker() {
        // No thread starts while adReady is false.
        if (adReady)
            new Thread(new OfferUrlTask(this)).start();
    }
    
    public final void setStatus(int i) {
        // Assigned before start(), so the new thread sees this value.
        languageIndex = i;
        new Thread(new ResolveUrlTask(this)).start();
    }

}
