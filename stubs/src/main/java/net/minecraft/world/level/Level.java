// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A world of blocks in a map (absent = air), block entities by position and a list of entities
 * (concurrent collections, so a test thread may look while the server thread ticks).
 * Chunks within loadedChunkRadius of chunk 0,0 count as loaded; blocks outside them cannot be set.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final Map<BlockPos, Integer> lightSources = new ConcurrentHashMap<>();
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    protected final CopyOnWriteArrayList<Entity> entities = new CopyOnWriteArrayList<>();
    private int topY;
    protected int loadedChunkRadius = 200;
    protected long gameTime;
    protected long dayTime;
    private boolean raining;
    private boolean thundering;
    private Difficulty difficulty = Difficulty.NORMAL;
    private ChunkSource chunkSource;
    private RegistryAccess registryAccess;
    private RecipeManager recipeManager;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.topY = m_141937_();
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }
    @Override public Difficulty m_46791_() { return difficulty; }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public int m_141937_() { return dimension == OVERWORLD ? -64 : 0; }
    @Override public int getMaxBuildHeight() { return dimension == OVERWORLD ? 320 : 256; }

    private boolean hasFixedTime() { return dimension != OVERWORLD; }

    /** 0 in daylight, 11 at night, ramping at dusk/dawn; rain and thunder darken the day a little. */
    public int skyDarken() {
        if (hasFixedTime()) return dimension == f_46429_ ? 11 : 0;
        long t = Math.floorMod(dayTime, 24000L);
        double night = t < 12000 ? 0 : t < 13000 ? (t - 12000) / 1000.0 : t < 23000 ? 1 : (24000 - t) / 1000.0;
        int weather = thundering ? 5 : raining ? 3 : 0;
        return Math.min(11, (int) Math.round(night * 11) + weather);
    }

    public boolean m_46461_() { return !hasFixedTime() && skyDarken() < 4; }
    public boolean m_46462_() { return !hasFixedTime() && !m_46461_(); }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos.m_123342_())) return Blocks.AIR.m_49966_();
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_7949_());
    }

    public Iterable<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.m_58899_().m_7949_();
        be.setLevel(this);
        blockEntities.put(pos, be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_7949_());
        if (be != null) be.setRemoved();
    }

    /** Stores the state; the old block entity goes (its container contents spill) and a new one comes with the block. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Unlike Minecraft, where the flags decide neighbour updates, client sync and similar side
        // effects, this stub ignores flags: every call only stores the state and swaps the block
        // entity, with no neighbour or shape updates.
        if (isOutsideBuildHeight(pos.m_123342_()) || !m_46749_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos at = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity be = blockEntities.get(at);
            if (be != null) {
                if (be instanceof Container container && !f_46443_) spill(at, container);
                removeBlockEntity(at);
            }
        }
        if (state.m_60795_()) blocks.remove(at.m_121878_());
        else blocks.put(at.m_121878_(), state);
        if (!state.m_60795_()) topY = Math.max(topY, at.m_123342_());
        int light = state.lightEmission();
        if (light > 0) lightSources.put(at, light); else lightSources.remove(at);
        if (old.m_60734_() != state.m_60734_() || m_7702_(at) == null) {
            BlockEntity created = state.m_60734_().newBlockEntity(at, state);
            if (created != null) setBlockEntity(created);
        } else {
            m_7702_(at).setBlockState(state);
        }
        return true;
    }

    private void spill(BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack.m_41777_()));
        }
        container.m_6211_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** Removes the block (a fluid block stays: nothing to destroy); with drop, its loot is spawned as item entities. */
    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        // Minecraft puts the block of the old fluid state in its place (a waterlogged block leaves
        // water) and plays the break effect; this stub returns false for any block whose fluid
        // state is not empty, and otherwise always leaves air, with no effect.
        if (state.m_60795_() || !state.m_60819_().m_76178_()) return false;
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /** Whether the block at pos stops entities (gravity and collision of the stand-in's movement). */
    public boolean isSolidAt(BlockPos pos) {
        return m_8055_(pos).m_280296_();
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        // Minecraft asks its chunk source which chunks are loaded; this stub counts a fixed square
        // around chunk 0,0 as loaded, so with the default radius of 200, chunk 200 is loaded and
        // chunk 201 is not.
        return Math.abs(chunkX) <= loadedChunkRadius && Math.abs(chunkZ) <= loadedChunkRadius;
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_46749_(BlockPos pos) {
        return !isOutsideBuildHeight(pos.m_123342_()) && m_46805_(pos);
    }

    /** The chunk object of a loaded chunk (it carries structure starts), made on first use; null when not loaded. */
    public LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
        if (!isChunkLoaded(chunkX, chunkZ)) return null;
        return chunks.computeIfAbsent(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL), k -> new LevelChunk(this, chunkX, chunkZ));
    }

    public Iterable<LevelChunk> createdChunks() { return List.copyOf(chunks.values()); }

    /** World generation's part: a start of the structure under key, covering box, kept by the chunk of the box's corner. */
    public void placeStructureStart(ResourceKey<Structure> key, BoundingBox box) {
        Structure structure = m_9598_().m_175515_(Registries.f_256944_).m_203636_(key).orElseThrow().m_203334_();
        getChunkIfLoaded(box.minX() >> 4, box.minZ() >> 4).setStartForStructure(structure, new StructureStart(structure, box));
    }

    public ChunkSource m_7726_() {
        if (chunkSource == null) chunkSource = createChunkSource();
        return chunkSource;
    }

    protected ChunkSource createChunkSource() { return new ChunkSource(this); }

    /** Y above the highest block the heightmap type counts in the column; the minimum build height when none/unloaded. */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        if (!isChunkLoaded(x >> 4, z >> 4)) return m_141937_();
        for (int y = Math.min(topY, getMaxBuildHeight() - 1); y >= m_141937_(); y--) {
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    /** Sky light (15 when nothing solid is above, less at night) or the nearest light block's glow minus the distance. */
    @Override
    public int m_46803_(BlockPos pos) {
        // Minecraft spreads sky light under overhangs and stops block light at opaque blocks; this
        // stub gives sky light only where the column's top is at or below pos, and lets block
        // light fall off by taxicab distance even through walls, e.g. a torch of 14 three blocks
        // away gives 11.
        int sky = 0;
        if (!hasFixedTime() && m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_()) {
            sky = Math.max(0, 15 - skyDarken());
        }
        int block = 0;
        for (Map.Entry<BlockPos, Integer> e : lightSources.entrySet()) {
            BlockPos p = e.getKey();
            int d = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
            block = Math.max(block, e.getValue() - d);
        }
        return Math.max(sky, block);
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        // In Minecraft the biome varies with position; this stub gives one biome per dimension
        // wherever pos is.
        ResourceKey<Biome> key = dimension == f_46429_ ? Biomes.NETHER_WASTES : dimension == f_46430_ ? Biomes.THE_END : Biomes.PLAINS;
        return m_9598_().m_175515_(Registries.BIOME).m_203636_(key).orElseThrow();
    }

    @Override
    public RegistryAccess m_9598_() {
        if (registryAccess == null) registryAccess = createWorldRegistries();
        return registryAccess;
    }

    /** The data registries of a world: biomes and the vanilla structures. */
    public static RegistryAccess createWorldRegistries() {
        RegistryAccess access = new RegistryAccess();
        Biomes.bootstrap(access);
        BuiltinStructures.bootstrap(access);
        return access;
    }

    public RecipeManager m_7465_() {
        if (recipeManager == null) recipeManager = new RecipeManager();
        return recipeManager;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    /** Spawn protection and similar rules: a plain level lets everyone interact. */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // No clients, nobody hears it.
    }

    public void m_7605_(Entity entity, byte event) {
        // Entity events only drive client effects; there is no client.
    }

    // ---- entities ----

    @Override
    public boolean m_7967_(Entity entity) {
        return entity != null && !entity.m_213877_() && entities.addIfAbsent(entity);
    }

    /** Takes the entity out of the world without killing it (a player logging out). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() { return List.copyOf(entities); }

    private static boolean overlaps(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    @Override
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.m_213877_() && overlaps(e.m_20191_(), box)) out.add(e);
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!type.isInstance(e) || e.m_213877_() || !overlaps(e.m_20191_(), box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }
}
