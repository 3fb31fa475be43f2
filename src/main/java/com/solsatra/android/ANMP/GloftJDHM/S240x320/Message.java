/*
 * Holds an id, a type and a Payload; both constructors create the Payload, and toString returns
 * the Payload's text.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public final class Message
{
    public Payload data;
    public int id;
    public int type;

    public Message()
    {
        data = new Payload();
    }

    public Message(int id, int type)
    {
        this.id = id;
        this.type = type;
        data = new Payload();
    }

    @Override
    public final String toString()
    {
        return data.toString();
    }
}
