/*
 * Computes the change between two snapshots, which CriticEngine uses as evidence of progress:
 * distance moved, health, food and occupied-slot deltas, whether the inventory signature differs,
 * and whether the task is no longer running.
 */
package com.eldetix.npcmind.core;

import java.util.Objects;

public record WorldDiff(double distanceMoved, float healthDelta, int foodDelta, int inventorySlotDelta, boolean inventoryChanged, boolean taskFinished, String taskResult) {
    public static WorldDiff compare(WorldSnapshot before, WorldSnapshot after, String result) {
        double move = Math.sqrt(after.position().m_123331_(before.position()));
        // Any status not starting with RUNNING or STARTED, an empty one included, counts as
        // finished.
        return new WorldDiff(move, after.health() - before.health(), after.food() - before.food(), after.inventoryItems() - before.inventoryItems(), !Objects.equals(before.inventorySignature(), after.inventorySignature()), !after.taskStatus().startsWith("RUNNING") && !after.taskStatus().startsWith("STARTED"), result == null ? "" : result);
    }
}
