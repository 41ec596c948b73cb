/*
 * Read-only tool that reports the companion's stock. With no item it returns the whole
 * ResourceLedger snapshot plus the reservation summary. With an item it returns that item's total,
 * reserved and available counts under the normalized id.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class ResourceLedgerTool implements AITool {
    public String name() { return "inspect_resource_ledger"; }
    public String description() { return "Inspect the companion's real inventory resources, available counts after reservations, and reservations."; }
    public String schema() { return "{\"item\":\"namespace:item\"}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        String id=MoveToTool.str(a,"item");
        // An empty or blank item selects the full report. The extra isBlank check catches
        // whitespace-only text, which MoveToTool.str passes through.
        if(id==null||id.isBlank()) return "RESULT inventory=" + ResourceLedger.snapshot(c) + " reservations=" + c.getAutonomy().summary();
        // Read under the registry id that reserve_resource stores, so "oak_log" shows minecraft:oak_log.
        id=ResourceLedger.key(id);
        return "RESULT item=" + id + " total=" + ResourceLedger.count(c,id) + " reserved=" + c.getAutonomy().reserved(id) + " available=" + ResourceLedger.available(c,id);
    }
}
