// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.server;

public final class Bootstrap {
    // Classes whose static init fills the built-in registries, in dependency order (blocks before items).
    private static final String[] REGISTRY_HOLDERS = {
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.DefaultAttributes",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.entity.npc.VillagerType",
            "net.minecraft.world.entity.npc.VillagerProfession",
    };
    private static volatile boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : REGISTRY_HOLDERS) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException absent) {
                // this stand-in has no such registry holder
            }
        }
        done = true;
    }
}
