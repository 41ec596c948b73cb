/*
 * Keeps a bounded queue of text entries per player in memory and stores each queue as an NBT file
 * in the world's npcmind_memory folder. add appends sanitized entries and marks the player dirty.
 * save writes dirty memory through a temp file and a move; on failure it queues the snapshot in
 * PENDING for retryPending. load reads the file unless unsaved changes are already in memory.
 * unload releases memory only when nothing is dirty or pending. Maps are concurrent, and each
 * deque is guarded by synchronizing on the deque itself. With PERSISTENT_MEMORY off, add and
 * context do nothing, load clears memory, and save clears dirty and pending state.
 */
package com.eldetix.npcmind.memory;

import com.eldetix.npcmind.Config;
import com.eldetix.npcmind.NPCMind;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Per-player NBT memory. Entries are bounded, sanitized, and saved across restarts. */
public final class MemoryStore {
    /**
     * This per-entry cap is applied in sanitize before trimming.
     */
    private static final int MAX_ENTRY_CHARS = 1200;
    /**
     * This is the budget for context output, newline separators included.
     */
    private static final int MAX_CONTEXT_CHARS = 6000;
    private static final Map<UUID, Deque<String>> MEMORY = new ConcurrentHashMap<>();
    /**
     * Holds players whose memory changed since the last successful write. save consumes the flag
     * and restores it on failure.
     */
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();
    private record PendingSave(Path target, CompoundTag snapshot) {}
    /**
     * Holds at most one unwritten snapshot per player; a newer one replaces the older one.
     */
    private static final Map<UUID, PendingSave> PENDING = new ConcurrentHashMap<>();

    private static Path directory(ServerPlayer player) {
        return player.m_284548_().m_7654_().m_129843_(LevelResource.f_78182_).resolve("npcmind_memory");
    }

    public static void add(ServerPlayer player, String text) {
        if (player == null || !Config.PERSISTENT_MEMORY.get() || text == null || text.isBlank()) return;
        UUID id = player.m_20148_();
        String safe = sanitize(text);
        if (safe.isBlank()) return;
        // computeIfAbsent makes concurrent first adds share a single deque, and the lock makes
        // append-then-trim atomic. The oldest entries go first: with a limit of 3 and three
        // entries, a fourth evicts the first.
        Deque<String> q = MEMORY.computeIfAbsent(id, ignored -> new ArrayDeque<>());
        synchronized (q) {
            q.addLast(safe);
            while (q.size() > Config.MEMORY_LIMIT.get()) q.removeFirst();
        }
        DIRTY.add(id);
    }

    public static String context(ServerPlayer player) {
        if (player == null || !Config.PERSISTENT_MEMORY.get()) return "";
        Deque<String> q = MEMORY.get(player.m_20148_());
        if (q == null) return "";
        synchronized (q) {
            // The initial capacity guesses 80 chars per entry, capped at the budget.
            StringBuilder out = new StringBuilder(Math.min(MAX_CONTEXT_CHARS, q.size() * 80));
            for (String entry : q) {
                // Example: if the first entry has 5999 chars, the newline before the next entry
                // brings out to 6000, remaining drops to 0 and the loop stops. An entry that only
                // partly fits is cut, and the loop then ends.
                int remaining = MAX_CONTEXT_CHARS - out.length();
                if (remaining <= 0) break;
                if (out.length() > 0) {
                    out.append('\n');
                    remaining = MAX_CONTEXT_CHARS - out.length();
                    if (remaining <= 0) break;
                }
                out.append(entry, 0, Math.min(entry.length(), remaining));
                if (out.length() >= MAX_CONTEXT_CHARS) break;
            }
            return out.toString();
        }
    }

    public static void load(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        if (!Config.PERSISTENT_MEMORY.get()) {
            MEMORY.remove(id);
            DIRTY.remove(id);
            return;
        }
        // Unsaved in-memory changes win, because reloading would overwrite them with older file
        // content.
        if (DIRTY.contains(id) && MEMORY.containsKey(id)) return;
        Path file = directory(player).resolve(id + ".dat");
        Deque<String> q = new ArrayDeque<>();
        try {
            if (Files.exists(file)) {
                CompoundTag tag = NbtIo.m_128937_(file.toFile());
                ListTag list = tag.m_128437_("memory", 8);
                for (int i = 0; i < list.size(); i++) {
                    // Loaded entries go through sanitize again, so file contents obey the same
                    // limits as add. Blanks are dropped, and the oldest entries are trimmed to the
                    // current MEMORY_LIMIT.
                    String value = sanitize(list.m_128778_(i));
                    if (!value.isBlank()) q.addLast(value);
                }
                while (q.size() > Config.MEMORY_LIMIT.get()) q.removeFirst();
            }
            // A missing file installs an empty queue. DIRTY is cleared because memory now matches
            // disk.
            MEMORY.put(id, q);
            DIRTY.remove(id);
        } catch (Exception e) {
            NPCMind.LOG.warn("[NPCMind] Could not load persistent memory for player {} ({})", id, e.getClass().getSimpleName());
            // On failure, any existing memory is kept and the partly read queue is used only if
            // none exists. DIRTY is left untouched.
            MEMORY.putIfAbsent(id, q);
        }
    }

    /** Writes the player's dirty memory; on failure the snapshot is queued for a later retry. */
    public static boolean save(ServerPlayer player) {
        // A true result means nothing remains to write; false means the write failed and a retry
        // is queued.
        if (player == null) return true;
        UUID id = player.m_20148_();
        if (!Config.PERSISTENT_MEMORY.get()) {
            DIRTY.remove(id);
            PENDING.remove(id);
            return true;
        }
        // Clean players skip all I/O. Clearing the flag before taking the snapshot means an add
        // during the write marks the player dirty again.
        if (!DIRTY.remove(id)) return true;
        Deque<String> q = MEMORY.get(id);
        Path target = directory(player).resolve(id + ".dat");
        CompoundTag snapshot = snapshot(q);
        try {
            writeSnapshot(target, snapshot);
            PENDING.remove(id);
            return true;
        } catch (IOException | RuntimeException e) {
            // The player is marked dirty again so a later save writes the current state.
            DIRTY.add(id);
            PENDING.put(id, new PendingSave(target, snapshot.m_6426_()));
            NPCMind.LOG.warn("[NPCMind] Could not save persistent memory for player {} ({}); queued retry", id, e.getClass().getSimpleName());
            return false;
        }
    }

    public static void retryPending() {
        // Iterating a ConcurrentHashMap does not fail if saves add or remove entries during the
        // loop.
        for (Map.Entry<UUID, PendingSave> entry : PENDING.entrySet()) {
            UUID id = entry.getKey();
            PendingSave pending = entry.getValue();
            try {
                writeSnapshot(pending.target(), pending.snapshot());
                Deque<String> current = MEMORY.get(id);
                // After the old snapshot is written, it is compared with live memory. replace and
                // remove succeed only if the entry is still this pending object, so a newer save's
                // entry is never clobbered. If the player was unloaded (current is null), the
                // entry is simply dropped.
                if (current != null && !snapshotMatches(current, pending.snapshot())) {
                    // Memory changed since the failed save; keep the pending entry with the newest snapshot.
                    PENDING.replace(id, pending, new PendingSave(pending.target(), snapshot(current)));
                    DIRTY.add(id);
                } else {
                    PENDING.remove(id, pending);
                    if (current != null) DIRTY.remove(id);
                }
            } catch (IOException | RuntimeException e) {
                NPCMind.LOG.warn("[NPCMind] Retry of persistent memory failed for player {} ({})",
                        id, e.getClass().getSimpleName());
            }
        }
    }

    private static CompoundTag snapshot(Deque<String> q) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        if (q != null) {
            synchronized (q) {
                for (String value : q) list.add(StringTag.m_129297_(value));
            }
        }
        tag.m_128365_("memory", list);
        return tag;
    }

    /**
     * Compares size first, then every entry in order.
     */
    private static boolean snapshotMatches(Deque<String> current, CompoundTag expected) {
        synchronized (current) {
            ListTag list = expected.m_128437_("memory", 8);
            if (current.size() != list.size()) return false;
            int i = 0;
            for (String value : current) {
                if (!value.equals(list.m_128778_(i++))) return false;
            }
            return true;
        }
    }

    /**
     * Writing to a sibling ".tmp" file and then moving it over the target leaves the previous file
     * intact if the write fails partway.
     */
    private static void writeSnapshot(Path target, CompoundTag tag) throws IOException {
        Path dir = target.getParent();
        Files.createDirectories(dir);
        Path temp = dir.resolve(target.getFileName().toString() + ".tmp");
        NbtIo.m_128944_(tag, temp.toFile());
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void unload(ServerPlayer player) {
        if (player == null) return;
        UUID id = player.m_20148_();
        // Memory is kept while a write is owed, so later saves and retryPending can still snapshot
        // and compare it.
        if (!DIRTY.contains(id) && !PENDING.containsKey(id)) MEMORY.remove(id);
    }

    private static String sanitize(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(Math.min(text.length(), MAX_ENTRY_CHARS));
        for (int i = 0; i < text.length() && out.length() < MAX_ENTRY_CHARS; i++) {
            char ch = text.charAt(i);
            if (ch == '\n' || ch == '\t' || ch >= ' ') out.append(ch);
        }
        return out.toString().trim();
    }

    private MemoryStore() {}
}
