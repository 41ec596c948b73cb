// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

// id is the damage type's registry id (what damage-type tags match); msgId names the death message.
public record DamageType(ResourceLocation id, String msgId, float exhaustion, boolean bypassesArmor, boolean bypassesShield) {
    public DamageType(String id, String msgId, float exhaustion, boolean bypassesArmor, boolean bypassesShield) {
        this(new ResourceLocation("minecraft", id), msgId, exhaustion, bypassesArmor, bypassesShield);
    }
}
