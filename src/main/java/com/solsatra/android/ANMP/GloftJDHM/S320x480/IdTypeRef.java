package com.solsatra.android.ANMP.GloftJDHM.S320x480;

// Holds an id, a type and the associated data object
public final class IdTypeRef {
    public int id;
    public int type;
    public ParticleData data;

    /**
     * data is never null after construction; toString relies on it.
     */
    public IdTypeRef() {
        data = new ParticleData();
    }

    /**
     * Only id and type are set; data starts as a fresh ParticleData.
     */
    public IdTypeRef(int id, int type) {
        this.id = id;
        this.type = type;
        data = new ParticleData();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
