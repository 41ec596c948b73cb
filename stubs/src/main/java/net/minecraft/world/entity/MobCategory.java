// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Minecraft's spawn caps and despawn distances for each category are left out here.
     */
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true), WATER_CREATURE("water_creature", true), MISC("misc", true);

    private final String name;
    private final boolean friendly;

    MobCategory(String name, boolean friendly) {
        this.name = name;
        this.friendly = friendly;
    }

    public String getName() { return name; }
}
