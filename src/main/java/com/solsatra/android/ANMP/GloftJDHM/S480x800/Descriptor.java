/*
 * Holds an id, a type and a Payload; both constructors create a fresh Payload so it is always set,
 * and the string form is simply the payload's string form.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public final class Descriptor {
    public int id, type;
    public Payload payload;

    //******************************************************************************************

    public Descriptor() {
        payload = new Payload();
    }

    //******************************************************************************************

    public Descriptor(int dId, int dType) {
        id = dId;
        type = dType;
        payload = new Payload();
    }

    //******************************************************************************************

    @Override
    public final String toString() {
        return payload.toString();        
    }
}
