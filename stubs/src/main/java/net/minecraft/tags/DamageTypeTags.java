// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ = TagKey.of(Registries.DAMAGE_TYPE, "is_fire",
            id -> Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball").contains(id.m_135815_()));

    private DamageTypeTags() {}
}
