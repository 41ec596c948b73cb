// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private static final int WORLD_BORDER = 29_999_984;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionDir(server, dimension).resolve("data").toFile());
    }

    private static Path dimensionDir(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.m_129843_(LevelResource.f_78182_);
        if (dimension == OVERWORLD) return root;
        if (dimension == f_46429_) return root.resolve("DIM-1");
        if (dimension == f_46430_) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerChunkCache m_7726_() { return (ServerChunkCache) super.m_7726_(); }
    @Override protected ChunkSource createChunkSource() { return new ServerChunkCache(this); }
    @Override public RegistryAccess m_9598_() { return server.registryAccess(); }
    @Override public RecipeManager m_7465_() { return server.getRecipeManager(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Iterable<Entity> m_8583_() { return entities(); }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (!e.m_213877_() && e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // Builds a new list on each call; Minecraft returns the level's live player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    /** Not under spawn protection and inside the world border. */
    @Override
    public boolean m_7966_(Player player, BlockPos pos) {
        // The border here is a fixed square of half-width 29,999,984; Minecraft checks the level's
        // own world border, which can be resized.
        return !server.isUnderSpawnProtection(this, pos, player)
                && Math.abs(pos.m_123341_()) < WORLD_BORDER && Math.abs(pos.m_123343_()) < WORLD_BORDER;
    }

    /** One tick: time advances, block entities work (furnaces cook), live entities tick, removed ones leave. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (BlockEntity be : blockEntities()) if (!be.m_58901_()) be.serverTick();
        for (Entity e : entities()) if (!e.m_213877_()) e.m_8119_();
        entities.removeIf(Entity::m_213877_);
    }

    /**
     * Saves only the dimension data storage; Minecraft's level save also writes chunks and
     * entities.
     */
    public void save() { dataStorage.save(); }
}
