/*
 * Decides whether a companion may act on a block or entity on its owner's behalf. Every check
 * needs a non-null owner on the same Level as the companion, and a distance within RANGE_SQR from
 * both the companion and the owner. canInteractWithBlock is the shared base for
 * canAccessContainer, canUseContainer and canPlaceBlock. The first and last of those also ask
 * Forge's event handlers whether the owner would be allowed.
 */
package com.eldetix.npcmind.security;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public final class WorldActionSecurity {
    /**
     * One limit shared by the companion and the owner in every check; any distance value above it
     * fails.
     */
    private static final double RANGE_SQR = 64.0D;

    private WorldActionSecurity() {}

    /**
     * Checks run cheapest first: a null owner and the m_46749_ test on pos, then the same Level,
     * then both distances, then the Level's m_7966_ verdict for the owner. The companion must not
     * be null.
     */
    public static boolean canInteractWithBlock(CompanionEntity companion, ServerPlayer owner, BlockPos pos) {
        if (owner == null || !companion.m_9236_().m_46749_(pos)) return false;
        // Distances are measured to the block centre; e.g. pos (10, 64, -3) gives (10.5, 64.5,
        // -2.5).
        double x = pos.m_123341_() + 0.5D, y = pos.m_123342_() + 0.5D, z = pos.m_123343_() + 0.5D;
        if (companion.m_9236_() != owner.m_9236_()) return false;
        if (companion.m_20275_(x, y, z) > RANGE_SQR || owner.m_20275_(x, y, z) > RANGE_SQR) return false;
        return companion.m_9236_().m_7966_(owner, pos);
    }

    /**
     * After the range checks, posts a synthetic main-hand right-click at pos with an UP-facing
     * hit, so handlers on the Forge event bus can veto access. Any exception counts as a refusal.
     */
    public static boolean canAccessContainer(CompanionEntity companion, ServerPlayer owner, BlockPos pos) {
        if (!canInteractWithBlock(companion, owner, pos)) return false;
        try {
            var hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
            var event = new PlayerInteractEvent.RightClickBlock(owner,
                    InteractionHand.MAIN_HAND, pos, hit);
            MinecraftForge.EVENT_BUS.post(event);
            // A handler may leave the event uncancelled yet set useBlock to DENY; either one
            // refuses access.
            return !event.isCanceled()
                    && event.getUseBlock() != Event.Result.DENY;
        } catch (Throwable exception) {
            return false;
        }
    }

    /**
     * Unlike canAccessContainer, this posts no event. It needs only blockEntity to be a Container
     * and the block checks to pass, and a null blockEntity fails the instanceof.
     */
    public static boolean canUseContainer(CompanionEntity companion, ServerPlayer owner, BlockPos pos, BlockEntity blockEntity) {
        return blockEntity instanceof Container && canInteractWithBlock(companion, owner, pos);
    }

    /**
     * The target must share the owner's Level and be within RANGE_SQR of both companion and owner
     * by m_20280_. No per-block or event check applies here.
     */
    public static boolean canInteractWithEntity(CompanionEntity companion, ServerPlayer owner, Entity target) {
        return owner != null && target != null
                && companion.m_9236_() == owner.m_9236_()
                && target.m_9236_() == owner.m_9236_()
                && companion.m_20280_(target) <= RANGE_SQR
                && owner.m_20280_(target) <= RANGE_SQR;
    }

    /**
     * ForgeEventFactory.onBlockPlace returns true when the placement event was cancelled, so the
     * result is negated.
     */
    public static boolean canPlaceBlock(CompanionEntity companion, ServerPlayer owner, BlockPos pos) {
        if (!canInteractWithBlock(companion, owner, pos)) return false;
        var snapshot = BlockSnapshot.create(companion.m_9236_().m_46472_(), companion.m_9236_(), pos);
        return !ForgeEventFactory.onBlockPlace(owner, snapshot, Direction.UP);
    }
}
