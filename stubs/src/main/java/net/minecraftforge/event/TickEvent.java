// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public abstract class TickEvent extends Event {
    public enum Phase { START, END }

    /**
     * Forge's TickEvent also carries a tick type and a logical side; this stub keeps only the
     * phase.
     */
    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        public final MinecraftServer server;
        private final BooleanSupplier haveTime;

        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, MinecraftServer server) {
            super(phase);
            this.haveTime = haveTime;
            this.server = server;
        }

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            this(phase, () -> true, server);
        }

        public MinecraftServer getServer() {
            return server;
        }

        public boolean haveTime() {
            return haveTime.getAsBoolean();
        }
    }
}
