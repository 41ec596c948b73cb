/*
 * Holds one on/off switch per companion action and saves the switches in a compound under its own
 * key. BUILD, MINE, FARM, TRADE and CRAFT default to allowed, the other three to denied. load
 * overwrites only actions whose names are present, so a save lacking an action keeps that action's
 * default.
 */
package com.eldetix.npcmind.state;

import java.util.EnumMap;

import net.minecraft.nbt.CompoundTag;

public final class ActionPermissions {
    public enum Action { BUILD, MINE, FARM, TRADE, CRAFT, CONSUME_RARE, DROP, DESTROY }

    private final EnumMap<Action, Boolean> values = new EnumMap<>(Action.class);

    public ActionPermissions() {
        for (Action action : Action.values()) {
            values.put(action, true);
        }
        // Risky world actions remain explicit opt-ins.
        values.put(Action.CONSUME_RARE, false);
        values.put(Action.DROP, false);
        values.put(Action.DESTROY, false);
    }

    public boolean allowed(Action action) {
        return values.getOrDefault(action, false);
    }

    public void set(Action action, boolean value) {
        values.put(action, value);
    }

    public String summary() {
        StringBuilder builder = new StringBuilder();
        for (Action action : Action.values()) {
            // Produces e.g. "build=true mine=true ... destroy=false"; trim drops the trailing
            // space.
            builder.append(action.name().toLowerCase()).append('=')
                    .append(allowed(action)).append(' ');
        }
        return builder.toString().trim();
    }

    public void save(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        for (Action action : Action.values()) {
            // Every action is written, defaults included, keyed by its upper-case enum name.
            data.m_128379_(action.name(), allowed(action));
        }
        tag.m_128365_("NPCMindPermissions", data);
    }

    public void load(CompoundTag tag) {
        // 10 = compound tag type
        if (!tag.m_128425_("NPCMindPermissions", 10)) return;
        CompoundTag data = tag.m_128469_("NPCMindPermissions");
        for (Action action : Action.values()) {
            // Keys are matched by enum name, so a renamed constant silently falls back to its
            // constructor default.
            if (data.m_128441_(action.name())) {
                values.put(action, data.m_128471_(action.name()));
            }
        }
    }
}
