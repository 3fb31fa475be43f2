/*
 * When run by a timer on an open SMS payment, flags the payment as timed out and closes its
 * connection, catching any failure.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.util.TimerTask;

final class CloseConnectionTask extends TimerTask {
   @Override
   public final void run() {
      if(!SmsPayment.closed) {
         try {
            SmsPayment.timedOut = true;
            SmsPayment.connection.close();
         } catch (Exception exception) {
            new StringBuffer("PaySMS.buy: Failed to close connection in timer. Exception: ").append(exception.toString());
         }

      }
   }
}
