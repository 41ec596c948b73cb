/*
 * Records a claim in the companion's experiments store under a status of verified or unknown, then
 * replies with the store's summary.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

/** Records whether claims are verified by tool execution results or marked unknown. */
public final class ExperimentTool implements AITool {
    public String name() { return "record_verification"; }
    public String description() { return "Record a claim as verified by a real tool/result, or as unknown; never record guesses as facts."; }
    public String schema() { return "{\"status\":\"verified|unknown\",\"claim\":\"text\"}"; }
    public String execute(CompanionEntity c, ServerPlayer o, String args) {
        String status = MoveToTool.str(args, "status"), claim = MoveToTool.str(args, "claim");
        // The claim is checked before the status, so a missing claim reports claim_required even
        // when the status is also bad.
        if (claim == null || claim.isBlank()) return "ERROR claim_required";
        // Status must match exactly; any other value, including a differently cased one, records
        // nothing and returns an error.
        if ("verified".equals(status)) c.getExperiments().verified(claim);
        else if ("unknown".equals(status)) c.getExperiments().unknown(claim);
        else return "ERROR status_must_be_verified_or_unknown";
        return "RESULT " + c.getExperiments().summary();
    }
}
