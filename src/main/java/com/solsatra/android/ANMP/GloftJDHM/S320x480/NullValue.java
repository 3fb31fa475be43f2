/*
 * Marker object that equals only null or itself, and prints as the text null.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class NullValue
{
  public final boolean equals(Object obj)
  {
    return (obj == null) || (obj == this);
  }

  public final String toString()
  {
    return "null";
  }
}
