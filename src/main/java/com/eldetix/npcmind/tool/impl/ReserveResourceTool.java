/*
 * Books or frees a count of an item in the companion's autonomy reservations, after normalizing
 * the item id with ResourceLedger.key. Reserving is refused when ResourceLedger.available reports
 * fewer items than requested. Releasing is not checked against stock.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class ReserveResourceTool implements AITool {
    public String name() { return "reserve_resource"; }
    public String description() { return "Reserve real companion-inventory resources for a long-term project; never creates or removes items."; }
    public String schema() { return "{\"item\":\"namespace:item\",\"count\":number,\"action\":\"reserve|release\"}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        String id=MoveToTool.str(a,"item"), act=MoveToTool.str(a,"action"); Integer n=num(a,"count");
        // The count must be a positive integer. The action is optional, and anything other than
        // release, including no action, means reserve.
        if(id==null||n==null||n<=0) return "ERROR item_and_positive_count_required";
        // Kept under the registry id the ledger reads, so "oak_log" reserves minecraft:oak_log.
        id=ResourceLedger.key(id);
        if("release".equals(act)){ c.getAutonomy().release(id,n); return "RESULT released=" + n + " item=" + id; }
        // For example, if available returns 3, a request for 4 fails here, while a request for 3
        // goes on to reserve and reports the new available count.
        if(ResourceLedger.available(c,id)<n) return "FAILED insufficient_unreserved_real_stock available=" + ResourceLedger.available(c,id);
        c.getAutonomy().reserve(id,n); return "RESULT reserved=" + n + " item=" + id + " available_after=" + ResourceLedger.available(c,id);
    }
    private Integer num(String json,String name){ return JsonArgs.integer(json,name); }
}
