// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A placed structure: its kind and the box it covers; a start without a box is the invalid one. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);
    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) {
        this.structure = structure;
        this.box = box;
    }

    public boolean m_73603_() { return box != null; }

    public BoundingBox m_73601_() { return box; }
}
