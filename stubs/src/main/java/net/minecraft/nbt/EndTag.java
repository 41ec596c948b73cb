// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }
    @Override public EndTag m_6426_() { return this; }
    @Override public void write(DataOutput out) {}
    @Override public String getAsString() { return "END"; }
    @Override public String toString() { return getAsString(); }
}
