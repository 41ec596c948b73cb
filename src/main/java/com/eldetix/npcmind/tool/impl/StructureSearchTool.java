/*
 * Locates generated structures for a companion and can send it there. execute turns the requested
 * name into a set of structure keys via normalize and scans only chunks already loaded around the
 * companion. On a miss it stores a pending request under the companion's UUID and switches
 * exploration on; pollDiscovery, called repeatedly with the companion, reruns the same scan until
 * it hits, then stops exploration and starts travel. find uses the level generator's
 * nearest-structure search instead of the loaded-chunk scan. Every hit is written to LAST,
 * readable through last, and to the companion's world memory.
 */
package com.eldetix.npcmind.tool.impl;

import com.mojang.datafixers.util.Pair;
import com.eldetix.npcmind.NPCMind;
import com.eldetix.npcmind.advanced.ExplorationController;
import com.eldetix.npcmind.advanced.StructureTravelController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class StructureSearchTool implements AITool {
    /**
     * One Spec per id, holding its label and only the first key passed to add, because putIfAbsent
     * keeps the first entry; insertion order is kept.
     */
    private static final Map<String, Spec> SPECS = new LinkedHashMap<>();
    /**
     * Every key given for an id, e.g. five for village and seven for ruined_portal; both searches
     * read this map, and its values make up the key list for all.
     */
    private static final Map<String, List<ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>>> VARIANTS = new HashMap<>();
    static {
        // An id registered here is searched by all its listed keys; temple, dungeon and all have
        // no entry and are expanded inside the search methods instead.
        add("village", "قرية", BuiltinStructures.f_209864_, BuiltinStructures.f_209865_, BuiltinStructures.f_209866_, BuiltinStructures.f_209867_, BuiltinStructures.f_209868_);
        add("stronghold", "حصن", BuiltinStructures.f_209855_);
        add("mineshaft", "منجم", BuiltinStructures.f_209846_, BuiltinStructures.f_209847_);
        add("ancient_city", "مدينة قديمة", BuiltinStructures.f_226492_);
        add("fortress", "قلعة النذر", BuiltinStructures.f_209859_);
        add("bastion", "باستيون", BuiltinStructures.f_209863_);
        add("end_city", "مدينة النهاية", BuiltinStructures.f_209861_);
        add("mansion", "قصر الغابة", BuiltinStructures.f_209848_);
        add("monument", "نصب المحيط", BuiltinStructures.f_209856_);
        add("jungle_temple", "معبد الغابة", BuiltinStructures.f_209849_);
        add("desert_pyramid", "هرم الصحراء", BuiltinStructures.f_209850_);
        add("igloo", "إيغلو", BuiltinStructures.f_209851_);
        add("swamp_hut", "كوخ المستنقع", BuiltinStructures.f_209854_);
        add("outpost", "برج نهب", BuiltinStructures.f_209845_);
        add("shipwreck", "حطام سفينة", BuiltinStructures.f_209852_, BuiltinStructures.f_209853_);
        add("ocean_ruin", "أطلال المحيط", BuiltinStructures.f_209857_, BuiltinStructures.f_209858_);
        add("ruined_portal", "بوابة مدمرة", BuiltinStructures.f_209869_, BuiltinStructures.f_209870_, BuiltinStructures.f_209840_, BuiltinStructures.f_209841_, BuiltinStructures.f_209842_, BuiltinStructures.f_209843_, BuiltinStructures.f_209844_);
        add("trail_ruins", "أطلال المسار", BuiltinStructures.f_276588_);
        add("buried_treasure", "كنز مدفون", BuiltinStructures.f_209862_);
        add("nether_fossil", "أحفورة النذر", BuiltinStructures.f_209860_);
    }

    private static void add(String id, String arabic, ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>... keys) {
        // The loop runs over every key, but putIfAbsent makes only keys[0] stick in SPECS; the
        // whole array goes to VARIANTS as a fixed-size list view.
        for (int i = 0; i < keys.length; i++) SPECS.putIfAbsent(id, new Spec(id, arabic, keys[i]));
        VARIANTS.put(id, Arrays.asList(keys));
    }

    /**
     * Most recent hit per companion UUID from execute, pollDiscovery or find; each new hit
     * overwrites the previous one.
     */
    private static final Map<UUID, BlockPos> LAST = new HashMap<>();
    /**
     * Holds the already normalized id and clamped radius, so pollDiscovery repeats exactly the
     * scan that execute ran.
     */
    private record PendingDiscovery(String id, int radius) {}
    /**
     * Concurrent map, since entries are added in execute and removed in execute or pollDiscovery.
     */
    private static final Map<UUID, PendingDiscovery> PENDING = new ConcurrentHashMap<>();

    @Override public String name() { return "search_structure"; }
    @Override public String description() { return "Find a real generated Minecraft structure (village, dungeon/mineshaft, fortress, stronghold, ancient city, temple, monument, mansion, shipwreck, portal, etc.) using the live server structure registry, remember it, and navigate the companion there."; }
    @Override public String schema() { return "{\"structure\":\"village|stronghold|mineshaft|fortress|bastion|end_city|ancient_city|mansion|monument|temple|shipwreck|ruined_portal|outpost|dungeon|all\",\"radius\":number(optional),\"go\":boolean(optional)}"; }

    /**
     * Runs one loaded-chunk scan right away; on a hit it records the result and optionally starts
     * travel, on a miss it queues the request for pollDiscovery and returns STARTED without
     * waiting.
     */
    @Override
    public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        String raw = JsonArgs.string(args, "structure");
        // A missing or blank structure argument searches every known key.
        if (raw == null || raw.isBlank()) raw = "all";
        String id = normalize(raw);
        int radius = JsonArgs.integer(args, "radius", 10000);
        // Clamped to 16..10000 blocks with a default of 10000; e.g. 50000 becomes 10000 and 5
        // becomes 16.
        radius = Math.max(16, Math.min(radius, 10000));
        // Travel stays on unless the raw text contains exactly "go":false or "go" : false; any
        // other spelling leaves go true.
        boolean go = !args.contains("\"go\":false") && !args.contains("\"go\" : false");
        // On a non-server level neither the scan nor the pending state is touched.
        if (!(c.m_9236_() instanceof ServerLevel level)) return "FAILED not_server_level";
        Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> found = locateLoaded(level, c.m_20183_(), id, radius);
        if (found == null) {
            // Overwrites any earlier pending request for this companion, so only the latest one is
            // polled.
            PENDING.put(c.m_20148_(), new PendingDiscovery(id, radius));
            ExplorationController.set(c, true);
            return "STARTED structure_discovery structure=" + id + " radius=" + radius + " mode=loaded_chunks_only; سأستكشف المنطقة وأفحص المباني التي يتم تحميلها.";
        }
        // A search found at once replaces an earlier pending one and the exploration it started.
        if (PENDING.remove(c.m_20148_()) != null) ExplorationController.set(c, false);
        BlockPos pos = found.getFirst();
        // Reports the registry id of the structure actually hit, e.g. one specific village variant
        // when village was requested, and falls back to the requested id if the holder has no key.
        String actual = found.getSecond().m_203543_().map(k -> k.m_135782_().toString()).orElse(id);
        LAST.put(c.m_20148_(), pos);
        c.getWorldMemory().observe("structure", level.m_46472_().m_135782_().toString(), pos, "found=" + actual + " requested=" + id, level.m_46467_());
        // When go is false no travel starts, and the reply says so.
        String move = go ? StructureTravelController.start(c, pos, id) : "RESULT no_navigation";
        // Distance is the rounded square root of the squared distance from the companion's exact
        // position to the block's center; offsets of 30 and 40 blocks give 50.
        return "SUCCESS structure=" + id + " actual=" + actual + " x=" + pos.m_123341_() + " y=" + pos.m_123342_() + " z=" + pos.m_123343_() + " distance=" + Math.round(Math.sqrt(c.m_20182_().m_82557_(net.minecraft.world.phys.Vec3.m_82512_(pos)))) + " | " + move;
    }

    /**
     * Does nothing unless a request is pending and the level's time counter is a multiple of 20,
     * so the scan runs at most once per 20 counter steps.
     */
    public static void pollDiscovery(CompanionEntity companion) {
        if (companion.m_9236_().m_46467_() % 20L != 0L) return;
        PendingDiscovery pending = PENDING.get(companion.m_20148_());
        if (pending == null || !(companion.m_9236_() instanceof ServerLevel level)) return;
        Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> found = locateLoaded(level, companion.m_20183_(), pending.id(), pending.radius());
        if (found == null) return;
        // Pending state and exploration are cleared first, so later calls return early; travel
        // starts here regardless of the original go argument, which the pending record does not
        // store.
        PENDING.remove(companion.m_20148_());
        ExplorationController.set(companion, false);
        BlockPos pos = found.getFirst();
        LAST.put(companion.m_20148_(), pos);
        companion.getWorldMemory().observe("structure", level.m_46472_().m_135782_().toString(), pos, "discovered_by_exploration=" + found.getSecond().m_203543_().map(k -> k.m_135782_().toString()).orElse(pending.id()), level.m_46467_());
        String move = StructureTravelController.start(companion, pos, pending.id());
        companion.say("لقيت " + pending.id() + " بعد ما استكشفت المنطقة. " + move);
    }

    /**
     * Scans a square of loaded chunks around origin, checks each chunk's own structure starts for
     * every candidate key, and returns the closest bounding-box center within radius, or null.
     */
    private static Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> locateLoaded(ServerLevel level, BlockPos origin, String id, int radius) {
        Registry<net.minecraft.world.level.levelgen.structure.Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        // Keys come from VARIANTS, otherwise from the dungeon, temple or all expansions; a
        // namespaced id is not resolved here, so it yields null.
        List<ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>> keys = VARIANTS.get(id);
        if (keys == null && "dungeon".equals(id)) keys = VARIANTS.get("mineshaft");
        if (keys == null && "temple".equals(id)) {
            keys = List.of(BuiltinStructures.f_209850_, BuiltinStructures.f_209849_, BuiltinStructures.f_209851_, BuiltinStructures.f_209854_);
        }
        // For all, every VARIANTS list is merged in HashMap iteration order, which only decides
        // ties.
        if (keys == null && "all".equals(id)) { keys = new ArrayList<>(); for (List<ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>> v : VARIANTS.values()) keys.addAll(v); }
        if (keys == null) return null;
        // The block radius is rounded up to chunks and capped at 8: 16 gives 1, 100 gives 7, and
        // 10000 gives 625, capped to 8, which is a 17 by 17 square of 289 chunks.
        int chunkRadius = Math.max(1, Math.min(8, (radius + 15) >> 4));
        // The shift floors to the chunk index for negative coordinates too: x = -1 lies in chunk
        // -1.
        int ocx = origin.m_123341_() >> 4;
        int ocz = origin.m_123343_() >> 4;
        Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                int cx = ocx + dx;
                int cz = ocz + dz;
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // Chunks that are not returned as loaded are skipped rather than generated.
                if (chunk == null) continue;
                for (ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key : keys) {
                    // Looked up again for every chunk; a key absent from this server's registry is
                    // skipped.
                    Optional<Holder.Reference<net.minecraft.world.level.levelgen.structure.Structure>> holder = registry.m_203636_(key);
                    if (holder.isEmpty()) continue;
                    StructureStart start = chunk.m_213652_(holder.get().m_203334_());
                    // Only starts that exist and pass their validity check count.
                    if (start == null || !start.m_73603_()) continue;
                    BoundingBox box = start.m_73601_();
                    // The target is the bounding box center, not the chunk of the start.
                    BlockPos center = box.m_162394_();
                    double d = center.m_123331_(origin);
                    // Squared distances are compared, so no square root is needed; the strict
                    // less-than keeps the first of equal candidates, ordered by chunk and then by
                    // key.
                    if (d <= (double) radius * radius && d < bestD) {
                        bestD = d;
                        best = Pair.of(center, holder.get());
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns a position directly: it runs the generator-based locate, records the hit in LAST and
     * world memory, and starts neither travel nor exploration; it returns null on a non-server
     * level or when nothing is found.
     */
    public static BlockPos find(CompanionEntity c, String structure, int radius) {
        if (!(c.m_9236_() instanceof ServerLevel level)) return null;
        // Applies the same 16..10000 clamp as execute.
        Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> found = locate(level, c.m_20183_(), normalize(structure), Math.max(16, Math.min(radius, 10000)));
        if (found == null) return null;
        LAST.put(c.m_20148_(), found.getFirst());
        c.getWorldMemory().observe("structure", level.m_46472_().m_135782_().toString(), found.getFirst(), "quest_search=" + structure + " actual=" + found.getSecond().m_203543_().map(k -> k.m_135782_().toString()).orElse("unknown"), level.m_46467_());
        return found.getFirst();
    }

    /**
     * Null until this companion has had a hit; the value lives only in the static map.
     */
    public static BlockPos last(CompanionEntity c) { return LAST.get(c.m_20148_()); }

    /**
     * Runs the generator's nearest-structure search from origin for each candidate key and keeps
     * the closest result within radius.
     */
    private static Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> locate(ServerLevel level, BlockPos origin, String id, int radius) {
        Registry<net.minecraft.world.level.levelgen.structure.Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        List<ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>> keys = VARIANTS.get(id);
        // Unlike the loaded scan, a namespaced id is looked up directly in the registry; an
        // unknown or unparsable id leaves keys null and matches none of the names below, so the
        // method returns null.
        if (keys == null && id.contains(":")) {
            try {
                ResourceLocation rl = new ResourceLocation(id);
                Optional<Holder.Reference<net.minecraft.world.level.levelgen.structure.Structure>> h = registry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, rl));
                if (h.isPresent()) keys = List.of(h.get().m_203543_().orElseThrow());
            } catch (IllegalArgumentException | IllegalStateException ignored) {
            } catch (RuntimeException e) {
                NPCMind.LOG.warn("[NPCMind] structure registry lookup failed for {}", id, e);
            }
        }
        if (keys == null && "dungeon".equals(id)) keys = VARIANTS.get("mineshaft");
        if (keys == null && "temple".equals(id)) {
            keys = List.of(BuiltinStructures.f_209850_, BuiltinStructures.f_209849_, BuiltinStructures.f_209851_, BuiltinStructures.f_209854_);
        }
        // For all, every key in the registry that is not already listed is appended, so structures
        // outside the built-in table are included.
        if (keys == null && "all".equals(id)) { keys = new ArrayList<>(); for (List<ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>> v : VARIANTS.values()) keys.addAll(v); for (ResourceLocation rl : registry.m_6566_()) { ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> k = ResourceKey.m_135785_(Registries.f_256944_, rl); if (!keys.contains(k)) keys.add(k); } }
        if (keys == null) return null;
        Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> best = null;
        double bestD = Double.MAX_VALUE;
        for (ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key : keys) {
            Optional<Holder.Reference<net.minecraft.world.level.levelgen.structure.Structure>> holder = registry.m_203636_(key);
            if (holder.isEmpty()) continue;
            // Each key is searched alone as a one-element set, so each key yields its own nearest
            // result to compare.
            HolderSet<net.minecraft.world.level.levelgen.structure.Structure> set = HolderSet.m_205809_(holder.get());
            Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> p;
            // The generator takes its radius in chunks, so the block radius is rounded up to
            // chunks. The final false means already-found structures are not skipped; a failure
            // for one key moves on to the next.
            try { p = level.m_7726_().m_8481_().m_223037_(level, set, origin, (radius + 15) >> 4, false); }
            catch (IllegalArgumentException | IllegalStateException ignored) { continue; }
            catch (RuntimeException e) { NPCMind.LOG.warn("[NPCMind] structure search failed for {}", key.m_135782_(), e); continue; }
            if (p == null) continue;
            double d = p.getFirst().m_123331_(origin);
            // Results beyond radius are dropped and the rest compared by squared distance to
            // origin; the first of equal distances wins.
            if (d <= (double) radius * radius && d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Lowercases and trims the text, deletes every occurrence of the substring ال, and turns
     * spaces and hyphens into underscores before mapping aliases; e.g. "Nether Fortress" becomes
     * nether_fortress and then fortress. Unmatched text passes through unchanged, colon included.
     */
    private static String normalize(String value) {
        String normalized = value.toLowerCase(Locale.ROOT).trim();
        normalized = normalized.replace("ال", "").replace(' ', '_').replace('-', '_');
        return switch (normalized) {
            case "village", "villages" -> "village";
            case "stronghold" -> "stronghold";
            // dungeon and mine both map to the mineshaft keys.
            case "mineshaft", "mine", "dungeon" -> "mineshaft";
            case "fortress", "nether_fortress" -> "fortress";
            case "bastion" -> "bastion";
            case "end_city" -> "end_city";
            case "ancient_city" -> "ancient_city";
            case "mansion", "woodland_mansion" -> "mansion";
            case "monument", "ocean_monument" -> "monument";
            // temple has no VARIANTS entry; the searches expand it to the four keys registered
            // under desert_pyramid, jungle_temple, igloo and swamp_hut.
            case "temple" -> "temple";
            case "shipwreck" -> "shipwreck";
            case "ruined_portal" -> "ruined_portal";
            case "outpost", "pillager_outpost" -> "outpost";
            case "trail_ruins" -> "trail_ruins";
            case "trial_chambers", "trial" -> "trial_chambers";
            case "buried_treasure" -> "buried_treasure";
            case "nether_fossil" -> "nether_fossil";
            case "all", "structures" -> "all";
            default -> normalized;
        };
    }

    /**
     * An id, its label and one key, filled in by add.
     */
    private record Spec(String id, String arabic, ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key) {}
}
