/*
 * Places light blocks in a straight line ahead of the companion, after permission and owner
 * checks. It resolves the light name and clamps spacing and count, then finds a matching inventory
 * slot through PlaceBlockTool.findBlockSlot. For a torch request with no torches in stock, it runs
 * craft_item internally through InternalToolExecutor and searches again. Each spot along the
 * facing direction is adjusted by airOnFloor and checked with m_60710_ and
 * WorldActionSecurity.canPlaceBlock; each successful set consumes one item. Any placement awards
 * building skill and a positive state event.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lights spots ahead of the companion by placing a light block from its own inventory.
 */
public final class LightAreaTool implements AITool {

    @Override public String name() { return "light_area"; }
    @Override public String description() {
        return "Light up an area by placing a light source (torch, candle or lantern) on the ground every N blocks in front of the companion. No coordinates needed. If it has no torches but owns coal/sticks, it crafts torches first.";
    }
    @Override public String schema() {
        return "{\"light\":\"torch|candle|lantern\",\"spacing\":number(optional),\"count\":number(optional)}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String argumentsJson) {
        // Both gates run before any argument is read. The owner bound here is needed later for the
        // per-spot placement check.
        if (!companion.getPermissions().allowed(ActionPermissions.Action.BUILD)) return "DENIED permission=build";
        if (!(companion.getOwnerPlayer() instanceof ServerPlayer owner)) {
            return "DENIED owner is not online; world mutation is blocked";
        }

        String light = JsonArgs.string(argumentsJson, "light");
        // A missing or blank light name falls back to torch.
        if (light == null || light.isBlank()) light = "torch";
        light = light.toLowerCase(java.util.Locale.ROOT).trim();
        Integer spacingValue = JsonArgs.integer(argumentsJson, "spacing");
        // spacing defaults to 5 (clamped to 2..10) and count defaults to 8 (clamped to 1..32), so
        // at most 32 spots up to 320 blocks ahead are tried.
        int spacing = spacingValue == null ? 5 : Math.max(2, Math.min(10, spacingValue));
        Integer countValue = JsonArgs.integer(argumentsJson, "count");
        int count = countValue == null ? 8 : Math.max(1, Math.min(32, countValue));

        // Need a light item in inventory; craft torches if that is what's wanted but absent.
        int slot = PlaceBlockTool.findBlockSlot(companion, light);
        boolean crafted = false;
        // Crafting is attempted only when the name contains one of the two torch substrings. It
        // asks for count torches, one per planned spot.
        if (slot < 0 && (light.contains("torch") || light.contains("مشعل"))) {
            String craft = InternalToolExecutor.invoke(companion, player, "craft_item",
                    "{\"output\":\"torch\",\"count\":" + count + "}", "internal-" + java.util.UUID.randomUUID()).result();
            // Success is judged only by the SUCCESS prefix, and the slot is searched again either
            // way.
            crafted = craft != null && craft.startsWith("SUCCESS");
            slot = PlaceBlockTool.findBlockSlot(companion, "torch");
            // Once torches are found, the name is switched to torch so the per-spot lookups and
            // the result text use it.
            if (slot >= 0) light = "torch";
        }
        if (slot < 0) return "FAILED no_light_source_and_cannot_craft=" + light;

        Item lightItem = companion.getCompanionInventory().m_8020_(slot).m_41720_();
        net.minecraft.world.level.block.Block block = net.minecraft.world.level.block.Block.m_49814_(lightItem);
        // Only items that map to a block go on; otherwise the call fails before anything is
        // placed.
        if (block == null) return "FAILED not_a_placeable_light=" + light;

        Level level = companion.m_9236_();
        Direction facing = companion.m_6350_();
        BlockPos base = companion.m_20183_();
        int placed = 0;
        // Spots lie at multiples of spacing along the facing direction from the start position;
        // spacing 5 with count 3 tries distances 5, 10 and 15.
        for (int i = 1; i <= count; i++) {
            BlockPos ahead = base.m_5484_(facing, i * spacing);
            BlockPos spot = airOnFloor(level, ahead);
            if (spot == null) continue;
            // The slot is looked up again for every spot because consumption can empty a stack and
            // the light may be spread over several stacks. Running out stops the loop.
            int s = PlaceBlockTool.findBlockSlot(companion, light);
            if (s < 0) break;
            var state = block.m_49966_();
            // Spots that fail the m_60710_ check or the security check are skipped with continue,
            // so later spots are still tried.
            if (!state.m_60710_(level, spot)) continue;
            if (!WorldActionSecurity.canPlaceBlock(companion, owner, spot)) continue;
            // An item is removed only when the set call reports success, so a rejected placement
            // costs nothing.
            if (level.m_46597_(spot, state)) {
                companion.getCompanionInventory().m_7407_(s, 1);
                placed++;
            }
        }
        if (placed > 0) {
            // Two building points are awarded per light placed.
            companion.getSkills().add(SkillProgression.Skill.BUILDING, placed * 2);
            companion.getCompanionState().positiveEvent();
            return "SUCCESS lit=" + placed + " light=" + light + " spacing=" + spacing
                    + (crafted ? " crafted_torches=true" : "");
        }
        return "FAILED no_valid_spot light=" + light;
    }

    /** Finds an air position resting on solid ground within a few blocks of the candidate. */
    private static BlockPos airOnFloor(Level level, BlockPos at) {
        // Scans from one block above the candidate down to two below, so higher spots win. It
        // returns the first position that passes m_46749_, whose own state passes m_60795_ or
        // m_247087_, and whose lower neighbour passes m_60783_ on its UP face.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos pos = at.m_6630_(dy);
            if (!level.m_46749_(pos)) continue;
            BlockState here = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            if ((here.m_60795_() || here.m_247087_()) && below.m_60783_(level, pos.m_7495_(), Direction.UP)) {
                return pos.m_7949_();
            }
        }
        return null;
    }
}
