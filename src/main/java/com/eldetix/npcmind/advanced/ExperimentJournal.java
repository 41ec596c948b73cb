/*
 * Keeps two logs of claims, verified and unknown, each capped at 128 with the oldest dropped
 * first, and stores them as string lists in a CompoundTag. load clears both and replays entries
 * through the same adders, so blank entries are dropped and the cap applies again.
 */
package com.eldetix.npcmind.advanced;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class ExperimentJournal {
    private final Deque<String> verified = new ArrayDeque<>();
    private final Deque<String> unknown = new ArrayDeque<>();

    public void verified(String claim) {
        // Null or blank claims are ignored silently.
        if (claim == null || claim.isBlank()) return;
        verified.addLast(claim);
        while (verified.size() > 128) verified.removeFirst();
    }

    public void unknown(String claim) {
        if (claim == null || claim.isBlank()) return;
        unknown.addLast(claim);
        while (unknown.size() > 128) unknown.removeFirst();
    }

    public String summary() {
        // Only the newest entries show: with 30 verified, 6 are skipped and 24 remain; with 10,
        // none are skipped.
        return "verified=" + verified.stream().skip(Math.max(0, verified.size() - 24)).toList()
                + " unknown=" + unknown.stream().skip(Math.max(0, unknown.size() - 16)).toList();
    }

    public void save(CompoundTag tag) {
        ListTag a = new ListTag();
        for (String s : verified) a.add(StringTag.m_129297_(s));
        ListTag b = new ListTag();
        for (String s : unknown) b.add(StringTag.m_129297_(s));
        tag.m_128365_("NPCMindVerified", a);
        tag.m_128365_("NPCMindUnknown", b);
    }

    public void load(CompoundTag tag) {
        verified.clear();
        unknown.clear();
        ListTag a = tag.m_128437_("NPCMindVerified", 8);
        for (int i = 0; i < a.size(); i++) verified(a.m_128778_(i));
        ListTag b = tag.m_128437_("NPCMindUnknown", 8);
        for (int i = 0; i < b.size(); i++) unknown(b.m_128778_(i));
    }
}
