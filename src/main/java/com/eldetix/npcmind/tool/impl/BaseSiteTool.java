/*
 * Reads an optional radius and hands the companion to BaseSiteEvaluator, returning its report
 * unchanged; nothing in the world is built or altered here.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.BaseSiteEvaluator;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class BaseSiteTool implements AITool {
    @Override public String name() { return "evaluate_base_site"; }
    @Override public String description() { return "Evaluate real loaded terrain around the companion and return a factual candidate site; it does not build anything."; }
    @Override public String schema() { return "{\"radius\":number(optional)}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        Integer r = MoveToTool.num(args, "radius");
        // A null radius falls back to 32; any given value is passed through without clamping.
        return BaseSiteEvaluator.evaluate(c, r == null ? 32 : r);
    }
}
