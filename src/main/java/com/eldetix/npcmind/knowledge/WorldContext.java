/*
 * Serializes a player's live state into newline-separated key=value text headed
 * REAL_SERVER_CONTEXT. The text covers location and time, vitals, held items, non-empty inventory
 * slots, surroundings, the closest entities and the installed mod ids. build writes each line in a
 * fixed order. It delegates item text and the mod list to ModpackKnowledge and the environment
 * line to environment. The search radius and the entity cap are read from Config on every call, so
 * config changes take effect on the next build.
 */
package com.eldetix.npcmind.knowledge;

import com.eldetix.npcmind.Config;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

/**
 * Builds a compact serialization of real server state.
 */
public final class WorldContext {

    public static String build(ServerPlayer player) {
        // radius is passed to m_82400_ on the player's bounding box to size the entity search at
        // the nearby-entity query.
        int radius = Config.CONTEXT_RADIUS.get();
        BlockPos playerPos = player.m_20183_();

        StringBuilder out = new StringBuilder();
        out.append("REAL_SERVER_CONTEXT\n");
        out.append("dimension=").append(player.m_284548_().m_46472_().m_135782_()).append('\n');
        out.append("position=").append(playerPos.m_123341_()).append(',').append(playerPos.m_123342_()).append(',').append(playerPos.m_123343_()).append('\n');
        out.append("game_time=").append(player.m_284548_().m_46467_()).append('\n');
        // Locale.ROOT keeps the decimal separator a dot, so health prints as 17.5 rather than 17,5
        // on any server locale.
        out.append("health=").append(String.format(Locale.ROOT, "%.1f", player.m_21223_())).append('\n');
        out.append("food=").append(player.m_36324_().m_38702_()).append('\n');
        out.append("main_hand=").append(ModpackKnowledge.itemInfo(player.m_21205_())).append('\n');
        out.append("off_hand=").append(ModpackKnowledge.itemInfo(player.m_21206_())).append('\n');
        out.append("inventory=");
        // Only non-empty slots are written, each as [index:itemInfo xcount]. Indexes keep their
        // real slot numbers, so gaps in the sequence mark skipped slots.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) out.append('[').append(i).append(':').append(ModpackKnowledge.itemInfo(stack)).append(" x").append(stack.m_41613_()).append(']');
        }
        out.append('\n');
        String centerBlock = player.m_284548_().m_8055_(playerPos).m_60734_().m_7705_();
        out.append("block_under_player=").append(centerBlock).append('\n');
        out.append("environment=").append(environment(player)).append('\n');
        // Entities are sorted nearest first by m_20280_ before the MAX_NEARBY_ENTITIES cap, so the
        // closest ones survive the cap.
        List<Entity> nearby = player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(radius)).stream()
                .filter(e -> e != player)
                .sorted(Comparator.comparingDouble(e -> player.m_20280_(e)))
                .limit(Config.MAX_NEARBY_ENTITIES.get())
                .collect(Collectors.toList());
        out.append("nearby_entities=");
        // Each entity becomes [typeId name=... pos=x,y,z]. With no entities the line is just
        // "nearby_entities=".
        for (Entity entity : nearby) {
            out.append('[').append(entity.m_6095_().m_204041_().m_205785_().m_135782_())
                    .append(" name=").append(entity.m_7755_().getString())
                    .append(" pos=").append(entity.m_20183_().m_123341_()).append(',')
                    .append(entity.m_20183_().m_123342_()).append(',').append(entity.m_20183_().m_123343_()).append(']');
        }
        out.append('\n');
        out.append("installed_mod_namespaces=");
        out.append(ModpackKnowledge.installedMods());
        out.append('\n');
        return out.toString();
    }

    /**
     * Returns one comma-separated line of flags. Effects are written as id:value pairs, each
     * followed by ';', and nearby_hostiles carries its own leading comma, so an empty effect list
     * still yields "effects=,nearby_hostiles=".
     */
    private static String environment(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        BlockPos pos = p.m_20183_();
        StringBuilder b = new StringBuilder();
        b.append("daylight=").append(level.m_46461_()).append(',');
        b.append("raining=").append(level.m_46471_()).append(',');
        b.append("thunder=").append(level.m_46470_()).append(',');
        b.append("light=").append(level.m_46803_(pos)).append(',');
        b.append("fluid_at_feet=").append(level.m_6425_(pos).m_76152_().m_205069_().m_205785_().m_135782_()).append(',');
        b.append("fluid_below=").append(level.m_6425_(pos.m_7495_()).m_76152_().m_205069_().m_205785_().m_135782_()).append(',');
        b.append("effects=");
        for (MobEffectInstance effect : p.m_21220_()) {
            b.append(effect.m_19544_().m_19481_()).append(':').append(effect.m_19564_()).append(';');
        }
        // The hostile count uses a fixed box inflation of 12, not the configured radius, and
        // counts only Monster instances for which m_6084_ is true.
        int danger = level.m_6443_(Monster.class, p.m_20191_().m_82400_(12), e -> e.m_6084_()).size();
        b.append(",nearby_hostiles=").append(danger);
        // The flag is true if m_141937_ is at or above the player's y, or if m_46859_ holds three
        // blocks below the player.
        boolean edge = level.m_141937_() >= pos.m_123342_() || level.m_46859_(pos.m_6625_(3));
        b.append(",possible_drop_risk=").append(edge);
        return b.toString();
    }

    private WorldContext() {}
}
