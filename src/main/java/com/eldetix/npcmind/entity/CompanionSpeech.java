package com.eldetix.npcmind.entity;

import net.minecraft.server.level.ServerPlayer;

/** Delivers a companion's message to a player. */
@FunctionalInterface
public interface CompanionSpeech {
    /**
     * Implementations decide how the message reaches the player; the interface places no limits on
     * it.
     */
    void speak(CompanionEntity companion, ServerPlayer player, String message);
}
