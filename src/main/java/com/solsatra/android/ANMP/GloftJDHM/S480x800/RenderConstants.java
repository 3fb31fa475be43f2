/*
 * Re-exports GLLib.baseX and GLLib.baseY to any class implementing this interface.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

interface RenderConstants {
  int baseX = GLLib.baseX;
  int baseY = GLLib.baseY;
}
