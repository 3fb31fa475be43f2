/*
 * Keeps two tables keyed by string. remove takes a key out of pending and records it in removed
 * with the value 3, replacing any earlier entry.
 */
package com.solsatra.android2d.socialnetwork;

import java.util.Hashtable;

public final class RemovalTracker
{
  Hashtable<String, Integer> pending = new Hashtable();
  Hashtable<String, Integer> removed = new Hashtable();
  
  public final void remove(String paramString)
  {
    this.pending.remove(paramString);
    this.removed.put(paramString, Integer.valueOf(3));
  }
}
