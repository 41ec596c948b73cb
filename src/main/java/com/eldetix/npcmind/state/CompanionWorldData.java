/*
 * Keeps per-owner companion lifecycle data as world-level SavedData. Each owner has one compound,
 * keyed by UUID string, holding a respawn dimension and x/y/z, a pending flag, a skills list and
 * an inventory list. get obtains the instance from the level's m_8895_ store, which calls load for
 * saved data or the constructor when none exists. Mutators create the owner's record on demand and
 * call m_77762_, while readers check for the record first and return empty values instead of
 * creating one.
 */
package com.eldetix.npcmind.state;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class CompanionWorldData extends SavedData {
    private static final String DATA_NAME = "npcmind_companion_lifecycle";
    private static final String RECORDS = "records";
    /**
     * Keyed by UUID.toString(); m_7176_ writes it under "records" and load reads it back from
     * there.
     */
    private final CompoundTag records = new CompoundTag();

    public static CompanionWorldData load(CompoundTag tag) {
        var data = new CompanionWorldData();
        // 10 = compound tag type, 9 = list tag type
        if (tag.m_128425_(RECORDS, 10)) data.records.m_128391_(tag.m_128469_(RECORDS));
        return data;
    }

    public static CompanionWorldData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CompanionWorldData::load,
                CompanionWorldData::new, DATA_NAME);
    }

    /**
     * Stores an empty compound on first use; only mutators call it, and readers use m_128425_
     * checks so lookups add no records.
     */
    private CompoundTag record(UUID owner) {
        String key = owner.toString();
        if (!records.m_128425_(key, 10)) records.m_128365_(key, new CompoundTag());
        return records.m_128469_(key);
    }

    /**
     * Overwrites any earlier point for this owner and leaves the record's other keys alone.
     */
    public void saveRespawnPoint(UUID owner, ResourceLocation dimension, long x, long y, long z) {
        var entry = record(owner);
        entry.m_128359_("dimension", dimension.toString());
        entry.m_128356_("x", x);
        entry.m_128356_("y", y);
        entry.m_128356_("z", z);
        m_77762_();
    }

    /**
     * The flag shares a record with the respawn point, skills and inventory, so clearPending
     * discards all of them.
     */
    public void markPending(UUID owner) {
        record(owner).m_128379_("pending", true);
        m_77762_();
    }

    public boolean isPending(UUID owner) {
        return records.m_128425_(owner.toString(), 10)
                && records.m_128469_(owner.toString()).m_128471_("pending");
    }

    /**
     * Falls back to a fresh empty compound when the owner has no record; dimension and x, y, z
     * read from this.
     */
    public CompoundTag getRecordCopy(UUID owner) {
        return records.m_128425_(owner.toString(), 10)
                ? records.m_128469_(owner.toString()).m_6426_() : new CompoundTag();
    }

    public void saveSkills(UUID owner, ListTag skills) {
        record(owner).m_128365_("skills", skills.m_6426_()); m_77762_(); }
    public ListTag getSkills(UUID owner) {
        if (!records.m_128425_(owner.toString(), 10)) return new ListTag();
        var entry = records.m_128469_(owner.toString());
        // The key must hold a list, whose elements are then read as compounds (type 10).
        return entry.m_128425_("skills", 9)
                ? entry.m_128437_("skills", 10).m_6426_() : new ListTag();
    }

    public void saveInventory(UUID owner, ListTag inventory) {
        record(owner).m_128365_("inventory", inventory.m_6426_()); m_77762_(); }

    public void clearInventory(UUID owner) {
        // A null owner is ignored; otherwise a record is created if absent, even with nothing to
        // remove.
        if (owner == null) return;
        var entry = record(owner);
        entry.m_128473_("inventory");
        m_77762_();
    }

    public ListTag getInventory(UUID owner) {
        if (!records.m_128425_(owner.toString(), 10)) return new ListTag();
        var entry = records.m_128469_(owner.toString());
        return entry.m_128425_("inventory", 9)
                ? entry.m_128437_("inventory", 10).m_6426_() : new ListTag();
    }

    public ResourceLocation dimension(UUID owner) {
        var entry = getRecordCopy(owner);
        String id = entry.m_128461_("dimension");
        // null when the stored id string is blank.
        return id.isBlank() ? null : ResourceLocation.m_135820_(id);
    }
    public long x(UUID owner) { return getRecordCopy(owner).m_128454_("x"); }
    public long y(UUID owner) { return getRecordCopy(owner).m_128454_("y"); }
    public long z(UUID owner) { return getRecordCopy(owner).m_128454_("z"); }

    /**
     * Removes the owner's whole record, not just the pending flag.
     */
    public void clearPending(UUID owner) {
        records.m_128473_(owner.toString());
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_(RECORDS, records.m_6426_());
        return tag;
    }
}
