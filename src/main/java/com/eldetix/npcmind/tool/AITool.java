/*
 * A tool a companion can run, with a name, a description, a compact schema and string-in,
 * string-out execution.
 */
package com.eldetix.npcmind.tool;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.server.level.ServerPlayer;

public interface AITool {
  String name();
  String description();
  String schema();
  String execute(CompanionEntity c, ServerPlayer p, String args);
}
