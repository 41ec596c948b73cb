// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag valueOf(short data) { return new ShortTag(data); }

    @Override public byte getId() { return TAG_SHORT; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(data); }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public float getAsFloat() { return (float) data; }
    @Override public double getAsDouble() { return data; }
    @Override public String getAsString() { return data + "s"; }
    @Override public boolean equals(Object o) { return o instanceof ShortTag t && t.data == data; }
    /**
     * Hashes the value converted to double, unlike Minecraft's ShortTag, whose hash is the short
     * value itself.
     */
    @Override public int hashCode() { return Double.hashCode(data); }
}
