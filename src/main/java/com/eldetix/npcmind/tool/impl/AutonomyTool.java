/*
 * Applies one manage_autonomy action to the companion's autonomy settings and reports the result.
 * Each branch compares the same action string, so at most one runs. The default status changes
 * nothing, and neither does any unknown action. Whatever the action, if routine is on afterwards
 * the companion's AutonomyController entry is cleared and the reply is STARTED; otherwise it is
 * RESULT autonomy_disabled.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.AutonomyController;
import com.eldetix.npcmind.autonomy.AutonomyState;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class AutonomyTool implements AITool {
    @Override public String name() { return "manage_autonomy"; }
    @Override public String description() { return "Configure and activate real autonomy. Enabling routine immediately starts the selected safe mode; no fake actions are performed."; }
    @Override public String schema() { return "{\"action\":\"status|mode|routine|enable|disable|suggestions|preference\",\"value\":\"text|boolean\"}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        String action = MoveToTool.str(args,"action"), value = MoveToTool.str(args,"value");
        if(action == null) action = "status";
        if("mode".equals(action) && value != null) {
            // The value is trimmed and upper-cased first, so " miner " selects MINER. An unknown
            // name returns the error before any other setting is touched.
            try { c.getAutonomy().mode(AutonomyState.Mode.valueOf(value.trim().toUpperCase())); }
            catch(Exception e) { return "ERROR invalid_mode expected=FOLLOW|BODYGUARD|EXPLORER|ENGINEER|MINER|FARMER|IDLE"; }
        }
        if("enable".equals(action)) c.getAutonomy().routine(true);
        if("disable".equals(action)) c.getAutonomy().routine(false);
        // routine and suggestions read value as a boolean and change nothing when JsonArgs.bool
        // gives null.
        if("routine".equals(action)) { Boolean b = JsonArgs.bool(args,"value"); if(b != null) c.getAutonomy().routine(b); }
        if("suggestions".equals(action)) { Boolean b = JsonArgs.bool(args,"value"); if(b != null) c.getAutonomy().suggestions(b); }
        if("preference".equals(action) && value != null) c.getAutonomy().preference(value);
        if(c.getAutonomy().routine()) {
            AutonomyController.clear(c.m_20148_());
            return "STARTED autonomy mode=" + c.getAutonomy().mode() + " router=deterministic_then_llm " + c.getAutonomy().summary();
        }
        return "RESULT autonomy_disabled " + c.getAutonomy().summary();
    }
}
