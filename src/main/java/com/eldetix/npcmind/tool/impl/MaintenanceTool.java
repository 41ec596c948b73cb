/*
 * Implements inspect_base_maintenance by reading an optional radius, default 12, and returning
 * what MaintenanceController.scan reports for the companion.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.MaintenanceController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class MaintenanceTool implements AITool {
    @Override public String name(){return "inspect_base_maintenance";}
    @Override public String description(){return "Inspect nearby real block entities for low Forge Energy and report maintenance candidates.";}
    @Override public String schema(){return "{\"radius\":number(optional)}";}
    @Override public String execute(CompanionEntity companion, ServerPlayer player, String argumentsJson){
        // No clamping happens here, so any bound on the radius lies in scan.
        int radius=num(argumentsJson,"radius",12);
        return MaintenanceController.scan(companion,radius);
    }
    private int num(String json,String key,int fallback){ return JsonArgs.integer(json,key,fallback); }
}
