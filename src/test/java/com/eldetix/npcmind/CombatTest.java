/*
 * Drives the companion's combat and survival behaviour in a shared server world, with each test in
 * its own patch along z near x=-420. Every test builds its floor, owner and companion through
 * setUp, adds a mob through spawn, and where needed calls a tool through invoke. Checks then poll
 * the world with waitFor, because the fight moves on over server ticks and not inside the tool
 * call. The tests without a tool call rely on the companion's own tick reacting to owner health,
 * its own health or lava.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.LEVEL;
import static com.eldetix.npcmind.StandInWorld.onServer;
import static com.eldetix.npcmind.StandInWorld.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.crafting.InventoryOps;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Combat, bodyguard and survival reflexes, each in its own patch of the shared world near x=-420. */
class CombatTest {

    /**
     * Looks the item up in the Forge registry by its vanilla id.
     */
    private static ItemStack item(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id)), count);
    }

    /** A grass floor at y=63 around (x, z), an owner at (x, z) and its companion at (x+dx, z), following off. */
    private static CompanionEntity[] setUp(double x, double z, double dx, StandInWorld.Owner[] owner) {
        // A one-element array lets the lambda hand the companion back out, since a lambda can only
        // capture effectively final locals.
        CompanionEntity[] c = new CompanionEntity[1];
        onServer(() -> {
            // Lays a 49 by 49 grass floor, -24 to +24 around the truncated (x, z), so a companion
            // placed 14 blocks off still stands on it; (int) truncates toward zero, so -419.5
            // gives -419.
            for (int i = -24; i <= 24; i++) for (int k = -24; k <= 24; k++) LEVEL.m_46597_(new BlockPos((int) x + i, 63, (int) z + k), Blocks.f_50440_.m_49966_());
            owner[0] = StandInWorld.owner(StandInWorld.SERVER, LEVEL, x, z);
            c[0] = StandInWorld.companion(LEVEL, owner[0], x + dx, z);
            // With following off, any movement the tests wait for has to come from combat or
            // reflexes rather than from walking after the owner.
            c[0].setFollowEnabled(false);
            return null;
        });
        return c;
    }

    /**
     * Creates and places the mob on the server thread at y=64, one block above the floor, and
     * returns it so later server calls can check it.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        return onServer(() -> { T m = type.create(LEVEL); m.m_6034_(x, 64, z); LEVEL.m_7967_(m); return m; });
    }

    /**
     * Keeps only the tool's result text, which the tests match by prefix or by equality.
     */
    private static String invoke(CompanionEntity c, StandInWorld.Owner owner, String tool, String args) {
        return onServer(() -> AgentToolRuntime.invoke(c, owner, tool, args).result());
    }

    @Test
    void combatTargetClosesInAndKillsTheNearestHostileWithTheSword() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // The companion stands at x=-422.5 and the zombie at -417.5, 5 blocks from it, which makes
        // the zombie the nearest hostile.
        CompanionEntity c = setUp(-419.5, 0.5, -3, o)[0];
        onServer(() -> { c.m_8061_(EquipmentSlot.MAINHAND, item("iron_sword", 1)); return null; });
        Zombie zombie = spawn(EntityType.ZOMBIE, -417.5, 0.5);
        // The STARTED reply names this zombie's id, which shows nearest_hostile picked it.
        assertTrue(invoke(c, o[0], "combat_target", "{\"mode\":\"nearest_hostile\"}").startsWith("STARTED combat target=" + zombie.m_20148_()));
        // Polls on the server thread for up to 20 seconds of wall time.
        waitFor(() -> onServer(() -> !zombie.m_6084_()), 20_000, "the zombie to die");
        // A wear of at least 3 on the held item shows that the kill came from sword hits.
        assertTrue(onServer(() -> c.m_21205_().m_41773_()) >= 3, "the sword was used");
        // The loop's wait reads the fight's end from TaskManager.
        waitFor(() -> onServer(() -> !TaskManager.isActive(c)), 3_000, "the fight to hand in its result");
        // The last result is read only after TaskManager reports no active task, which is why the
        // wait above comes first.
        assertEquals("SUCCESS combat_ended", onServer(() -> TaskManager.takeLastResult(c)));
        // Stop still reports combat_stopped after the fight has ended, and the next
        // nearest_hostile request fails because no hostile is left.
        assertEquals("SUCCESS combat_stopped", invoke(c, o[0], "combat_target", "{\"mode\":\"stop\"}"));
        assertEquals("FAILED no_combat_target", invoke(c, o[0], "combat_target", "{\"mode\":\"nearest_hostile\"}"));
    }

    @Test
    void rangedCombatDrawsAndShootsTheSkeleton() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // The skeleton is 12 blocks from the companion (-421.5 to -409.5).
        CompanionEntity c = setUp(-419.5, 60.5, -2, o)[0];
        // The bow and arrows go into the bag, not the hand, so the wear check below needs the
        // companion to draw the bow itself.
        onServer(() -> { InventoryOps.add(c.getCompanionInventory(), item("bow", 1)); InventoryOps.add(c.getCompanionInventory(), item("arrow", 16)); return null; });
        var skeleton = spawn(EntityType.SKELETON, -409.5, 60.5);
        assertTrue(invoke(c, o[0], "combat_target", "{\"mode\":\"nearest_hostile\"}").startsWith("STARTED combat"));
        // One arrow hit is enough, since the wait ends as soon as health drops below the maximum.
        waitFor(() -> onServer(() -> skeleton.m_21223_() < skeleton.m_21233_()), 20_000, "the skeleton to be hurt");
        onServer(() -> {
            assertTrue(c.m_21205_().m_41773_() >= 1, "bow durability spent");
            assertTrue(c.getCompanionInventory().m_18947_(item("arrow", 1).m_41720_()) < 16, "an arrow spent");
            return null;
        });
    }

    @Test
    void bodyguardAttacksTheZombieTargetingTheOwner() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // The companion is at -433.5 and the zombie at -413.5, 20 blocks apart, so turning on the
        // zombie has to come from guarding the owner.
        CompanionEntity c = setUp(-419.5, 120.5, -14, o)[0];
        Zombie zombie = spawn(EntityType.ZOMBIE, -413.5, 120.5);
        // The zombie targets the owner before bodyguard mode is switched on.
        onServer(() -> { zombie.m_6710_(o[0]); return null; });
        assertEquals("RESULT enabled=true", invoke(c, o[0], "bodyguard_mode", "{\"enabled\":true}"));
        waitFor(() -> onServer(() -> c.m_5448_() == zombie), 5_000, "the companion to target the zombie");
    }

    @Test
    void emergencyRescueCoversTheWoundedOwner() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(-419.5, 180.5, -14, o)[0];
        Zombie zombie = spawn(EntityType.ZOMBIE, -413.5, 180.5);
        // There is no tool call here: the only trigger is the owner at 5 health with the zombie
        // targeting them.
        onServer(() -> { o[0].setHealth(5f); zombie.m_6710_(o[0]); return null; });
        waitFor(() -> onServer(() -> c.m_5448_() == zombie), 8_000, "the companion to target the zombie");
        // On failure the message lists every line the owner heard.
        assertTrue(o[0].heard("سأغطي انسحابك"), o[0].lines.toString());
    }

    @Test
    void aWoundedCompanionTakesItsTotemAndBacksAway() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // The companion is at -413.5 with the zombie 3 blocks east, so backing away means moving
        // west past -414.5.
        CompanionEntity c = setUp(-419.5, 240.5, 6, o)[0];
        Zombie zombie = spawn(EntityType.ZOMBIE, -410.5, 240.5);
        // The totem starts in the bag, so the first wait below sees the companion move it to the
        // off hand once its health is 4 and it faces the zombie.
        onServer(() -> { InventoryOps.add(c.getCompanionInventory(), item("totem_of_undying", 1)); c.setHealth(4f); c.m_6710_(zombie); zombie.m_6710_(c); return null; });
        waitFor(() -> onServer(() -> c.m_21206_().m_150930_(item("totem_of_undying", 1).m_41720_())), 3_000, "the totem in the off hand");
        waitFor(() -> onServer(() -> c.m_20185_() < -414.5), 5_000, "the companion to back away");
        assertTrue(o[0].heard("راح أنسحب"), o[0].lines.toString());
    }

    @Test
    void survivalReflexLeavesLavaAndABurningCompanionRunsToWater() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // With dx 0 the companion is at x=-419.5, inside block -420, which is where the lava goes
        // next.
        CompanionEntity c = setUp(-419.5, 300.5, 0, o)[0];
        // The owner is moved 10 blocks west, clear of the lava.
        onServer(() -> { LEVEL.m_46597_(new BlockPos(-420, 64, 300), Blocks.f_49991_.m_49966_()); o[0].m_6034_(-429.5, 64, 300.5); return null; });
        waitFor(() -> o[0].heard("Warning: I am in danger!"), 3_000, "the lava warning");
        // Getting out needs both leaving lava and leaving the lava block itself.
        waitFor(() -> onServer(() -> !c.m_20077_() && !c.m_20183_().equals(new BlockPos(-420, 64, 300))), 5_000, "the companion out of the lava");
        // On fire on land, water three blocks away.
        onServer(() -> {
            // Clearing the lava first leaves the fire as the only hazard in the second phase.
            LEVEL.m_46597_(new BlockPos(-420, 64, 300), Blocks.AIR.m_49966_());
            // A single water block sits in the floor at (-417, 63, 310) with a block beneath it;
            // the companion starts at (-419.5, 64, 310.5), three blocks away along x.
            LEVEL.m_46597_(new BlockPos(-417, 63, 310), Blocks.WATER.m_49966_());
            LEVEL.m_46597_(new BlockPos(-417, 62, 310), Blocks.f_50069_.m_49966_());
            c.m_6034_(-419.5, 64, 310.5); c.m_20254_(8); return null;
        });
        waitFor(() -> onServer(() -> c.m_20072_()), 5_000, "the burning companion in the water");
    }

    @Test
    void armourAndShieldWearWhenTheZombieHitsBack() {
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        // The companion is at -429.5 and the zombie at -426.5, 3 blocks apart.
        CompanionEntity c = setUp(-419.5, 360.5, -10, o)[0];
        Zombie zombie = spawn(EntityType.ZOMBIE, -426.5, 360.5);
        EquipmentSlot[] armour = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        onServer(() -> {
            String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
            for (int i = 0; i < 4; i++) c.m_8061_(armour[i], item("iron_" + pieces[i], 1));
            c.m_8061_(EquipmentSlot.MAINHAND, item("iron_sword", 1));
            c.m_8061_(EquipmentSlot.OFFHAND, item("shield", 1));
            // The zombie is raised to 200 health so it outlives the sword long enough for both
            // forced hits below.
            zombie.m_21051_(Attributes.f_22276_).m_22100_(200);
            zombie.setHealth(200);
            return null;
        });
        // The reply is not checked; this call only starts the fight so that the companion raises
        // its shield.
        invoke(c, o[0], "combat_target", "{\"mode\":\"nearest_hostile\"}");
        // The zombie's 3-damage hits: one while the companion holds its shield up, one while it does not.
        waitFor(() -> onServer(() -> { if (c.isBlocking()) zombie.m_7327_(c); return c.m_21206_().m_41773_() > 0; }), 10_000, "a hit on the raised shield");
        // This time a hit is forced only while the companion is not blocking, and the wait ends
        // once the chestplate shows wear.
        waitFor(() -> onServer(() -> { if (!c.isBlocking()) zombie.m_7327_(c); return c.m_6844_(EquipmentSlot.CHEST).m_41773_() > 0; }), 10_000, "a hit on the armour");
        onServer(() -> {
            for (EquipmentSlot s : armour) assertEquals(c.m_6844_(EquipmentSlot.CHEST).m_41773_(), c.m_6844_(s).m_41773_(), "each piece wears 1 per hit under 8");
            // Each blocked hit wears the shield by 4, so any count of them gives a multiple of 4:
            // one hit gives 4, two give 8.
            assertEquals(0, c.m_21206_().m_41773_() % 4, "a blocked 3-damage hit wears the shield by 1 + 3");
            return null;
        });
    }
}
