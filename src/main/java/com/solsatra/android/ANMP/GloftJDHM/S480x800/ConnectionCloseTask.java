/*
 * When run by a timer, closes the shared SMS connection unless SmsConnectionHolder.finished is
 * set, setting closing first; exceptions from close are caught and not rethrown.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask {
  @Override
  public void run() {
    if (!SmsConnectionHolder.finished) {
      try {
        SmsConnectionHolder.closing = true;
        SmsConnectionHolder.connection.close();
      } catch (Exception e) {
        String msg = new StringBuffer()
            .append("PaySMS.buy: Failed to close connection in timer. Exception: ")
            .append(e.toString())
            .toString();
      }
    }
  }
}
