/*
 * Contract for objects that can return a text description of themselves.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public interface Describable {
	public String describe();
}
