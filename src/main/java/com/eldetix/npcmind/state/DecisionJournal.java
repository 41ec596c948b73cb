/*
 * Keeps a rolling log of the last 96 cause/decision/outcome lines and a sequence counting every
 * record ever made. A caller can take sequence() as a baseline and later ask whether a success was
 * logged since.
 */
package com.eldetix.npcmind.state;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class DecisionJournal {
    private final Deque<String> entries = new ArrayDeque<>();
    /**
     * Saved apart from the entries, so it keeps counting past the 96-entry trim and across save
     * and load.
     */
    private long sequence;

    public void record(String cause, String decision, String outcome) {
        sequence++;
        entries.addLast("cause=" + cause + " decision=" + decision + " outcome=" + outcome);
        while (entries.size() > 96) entries.removeFirst();
    }

    public long sequence() { return sequence; }

    /**
     * sequence − baseline is how many entries were added since. E.g. sequence 100, baseline 97 and
     * 96 entries skips 93 and checks the last 3. If more were added than are kept, every retained
     * entry is checked, and a match is any substring outcome=SUCCESS or outcome=RESULT.
     */
    public boolean hasSuccessAfter(long baseline) {
        // only the entries recorded since the baseline are considered
        return sequence > baseline && entries.stream()
                .skip(Math.max(0L, entries.size() - (sequence - baseline)))
                .anyMatch(text -> text.contains("outcome=SUCCESS") || text.contains("outcome=RESULT"));
    }

    public boolean hasRecentSuccess() {
        return entries.stream().skip(Math.max(0, entries.size() - 12))
                .anyMatch(text -> text.contains("outcome=SUCCESS") || text.contains("outcome=RESULT"));
    }

    public String summary() {
        return String.join(" | ", entries.stream().skip(Math.max(0, entries.size() - 20)).toList());
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String entry : entries) list.add(StringTag.m_129297_(entry));
        tag.m_128365_("NPCMindDecisions", list);
        tag.m_128356_("NPCMindDecisionSequence", sequence);
    }

    public void load(CompoundTag tag) {
        entries.clear();
        sequence = tag.m_128454_("NPCMindDecisionSequence");
        // 9 = list tag type, 8 = string tag type
        if (!tag.m_128425_("NPCMindDecisions", 9)) return;
        ListTag list = tag.m_128437_("NPCMindDecisions", 8);
        // Entries are restored without the 96 cap, which applies again on the next record.
        for (int i = 0; i < list.size(); i++) entries.addLast(list.m_128778_(i));
    }
}
