/*
 * Keeps a companion's team id and role, stores both under an NPCMindTeam entry of a CompoundTag,
 * and finds other companions that share the same non-blank team id.
 */
package com.eldetix.npcmind.team;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public final class CompanionTeam {
  private String role = "unassigned";
  private String teamId = "";

  /**
   * Null or blank roles are ignored, so the role stays at its last non-blank value; teamId, by
   * contrast, accepts a blank id.
   */
  public void role(String r) {
    if (r != null && !r.isBlank()) role = r;
  }

  public void teamId(String id) {
    if (id != null) teamId = id;
  }

  public String role() {
    return role;
  }

  public String teamId() {
    return teamId;
  }

  public String summary() {
    return "teamId=" + teamId + ",role=" + role;
  }

  public void save(CompoundTag tag) {
    CompoundTag r = new CompoundTag();
    r.m_128359_("teamId", teamId);
    r.m_128359_("role", role);
    tag.m_128365_("NPCMindTeam", r);
  }

  public void load(CompoundTag tag) {
    if (!tag.m_128425_("NPCMindTeam", 10)) return;
    CompoundTag r = tag.m_128469_("NPCMindTeam");
    // Assigns the stored values directly, without the null and blank checks the setters apply.
    teamId = r.m_128461_("teamId");
    role = r.m_128461_("role");
  }

  public static List<CompanionEntity> members(CompanionEntity c) {
    // On this path the list holds c itself, whereas the search below always leaves c out.
    if (c.m_9236_().m_7654_() == null) return List.of(c);
    List<CompanionEntity> out = new ArrayList<>();
    for (ServerLevel l : c.m_9236_().m_7654_().m_129785_()) {
      // Matches exclude c, need an equal team id, and match nothing at all while c's own id is
      // blank.
      out.addAll(l.m_6443_(CompanionEntity.class, new AABB(c.m_20183_()).m_82400_(128), x -> x != c && Objects.equals(x.getTeamState().teamId(), c.getTeamState().teamId()) && !c.getTeamState().teamId().isBlank()));
    }
    return out;
  }
}
