/*
 * Registers the companion entity type through a Forge DeferredRegister in the npcmind namespace.
 */
package com.eldetix.npcmind.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All NPC Mind entity types in one place. */
public final class ModEntities {

    private ModEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "npcmind");

    /**
     * The builder supplier runs only when ENTITY_TYPES performs registration, so COMPANION cannot
     * be resolved before then. It makes CompanionEntity instances in MobCategory.CREATURE with
     * m_20699_(0.6f, 1.8f) and m_20702_(32).
     */
    public static final RegistryObject<EntityType<CompanionEntity>> COMPANION =
            ENTITY_TYPES.register("companion", () -> EntityType.Builder
                    .m_20704_(CompanionEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(32)
                    .m_20712_("npcmind:companion"));
}
