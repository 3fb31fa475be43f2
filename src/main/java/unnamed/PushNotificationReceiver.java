/*
 * Adds nothing to PushNotificationBase; every behaviour of this receiver is inherited.
 */
package unnamed;

import com.solsatra.android.ANMP.GloftJDHM.PushNotification.PushNotificationBase;

public class PushNotificationReceiver extends PushNotificationBase {

}
