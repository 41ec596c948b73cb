/*
 * Mod entry point that does all its wiring in the constructor. It registers the companion entity
 * type and its attribute supplier on the mod event bus and registers the common config. It also
 * hooks three game-bus events: one drives CompanionRuntime once per server tick, and two load,
 * save and unload MemoryStore data as players join and leave.
 */
package com.eldetix.npcmind;

import com.mojang.logging.LogUtils;
import com.eldetix.npcmind.entity.CompanionAttributes;
import com.eldetix.npcmind.entity.ModEntities;
import com.eldetix.npcmind.core.CompanionRuntime;
import com.eldetix.npcmind.memory.MemoryStore;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * NPC Mind — a library mod that adds a configurable AI companion entity.
 */
@Mod(NPCMind.MOD_ID)
public final class NPCMind {

    public static final String MOD_ID = "npcmind";
    public static final Logger LOG = LogUtils.getLogger();

    public NPCMind() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The deferred register has to be attached to the mod bus during construction so that its
        // entries get registered.
        ModEntities.ENTITY_TYPES.register(modBus);

        // The result of m_22265_ on CompanionAttributes.create() is what the event stores for the
        // COMPANION type.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(ModEntities.COMPANION.get(), CompanionAttributes.create().m_22265_()));

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Queued tasks and structure travel advance once per server tick, after the world ticked.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) CompanionRuntime.tick(event.getServer());
        });
        // Persistent memory follows the player's session.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The instanceof check limits loading to ServerPlayer instances; any other player
            // entity is ignored.
            if (event.getEntity() instanceof ServerPlayer player) MemoryStore.load(player);
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) { MemoryStore.save(player); MemoryStore.unload(player); }
        });

        LOG.info("NPC Mind library initialized.");
    }
}
