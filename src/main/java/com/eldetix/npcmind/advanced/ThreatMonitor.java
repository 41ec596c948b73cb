/*
 * Warns a player in chat when a creeper is close behind them, then calls dangerEvent on the
 * companion's state. Each tick call scans monsters around the player and keeps the nearest creeper
 * that is both behind the player and in range. A per-player cooldown, held in a shared static map,
 * limits how often the message is sent. clear drops a player's cooldown entry.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;

public final class ThreatMonitor {
    /**
     * Last warning time for each player UUID, taken from the level clock that tick reads.
     */
    private static final Map<UUID, Long> LAST_WARNING = new ConcurrentHashMap<>();
    private ThreatMonitor() {}
    public static void tick(ServerPlayer player, CompanionEntity companion) {
        if (player == null || companion == null || !companion.m_6084_() || player.m_9236_() != companion.m_9236_()) return;
        Monster threat = null; double best = Double.MAX_VALUE;
        for (Monster m : player.m_284548_().m_6443_(Monster.class, player.m_20191_().m_82400_(18.0), e -> e.m_6084_())) {
            // A monster that is not nearer than the best creeper so far is skipped. best only
            // shrinks when a creeper qualifies, so a closer monster that is not a creeper never
            // hides a creeper.
            double d = player.m_20280_(m); if (d >= best) continue;
            // Negative dot product with the horizontal look vector means the monster is behind the player.
            double dot = (m.m_20185_()-player.m_20185_()) * player.m_20154_().f_82479_ + (m.m_20189_()-player.m_20189_()) * player.m_20154_().f_82481_;
            boolean behind = dot < 0.0;
            // 324 is 18 squared. The message later takes the square root of best, so d is treated
            // as a squared distance and the range limit is 18.
            if (m instanceof Creeper && behind && d < 324.0) { threat = m; best = d; }
        }
        if (threat == null) return;
        long now = player.m_284548_().m_46467_(); long last = LAST_WARNING.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
        // The first warning always goes out. After that, a warning waits until 200 level-time
        // units have passed: with last at 1000 and now at 1150, tick returns silently.
        if (last != Long.MIN_VALUE && now - last < 200) return;
        LAST_WARNING.put(player.m_20148_(), now);
        String msg = "تحذير: هناك كريبر خلفك وعلى مسافة تقارب " + String.format(Locale.ROOT, "%.1f", Math.sqrt(best)) + " بلوك.";
        player.m_213846_(Component.m_237113_("<AI Companion> " + msg));
        companion.getCompanionState().dangerEvent();
    }
    public static void clear(UUID id) { if (id != null) LAST_WARNING.remove(id); }
}
