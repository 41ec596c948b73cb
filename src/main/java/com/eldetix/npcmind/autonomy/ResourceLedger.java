/*
 * Counts items in a companion's own inventory and subtracts the reservations kept in its
 * AutonomyState to find how much is free to use. Items are named by registry id strings. count
 * resolves the id through the Forge item registry and sums matching stacks across every slot.
 * snapshot renders these figures as text.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ResourceLedger {
    private ResourceLedger() { }

    /** The registry id the ledger and its reservations go by: "oak_log" is minecraft:oak_log. */
    public static String key(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // An id that cannot be parsed comes back unchanged.
        return id == null ? itemId : id.toString();
    }

    public static int count(CompanionEntity companion,
                            String itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.m_135820_(itemId)
        );

        // When the registry lookup yields no item, the count is 0.
        if (item == null) {
            return 0;
        }

        int total = 0;

        for (int i = 0;
             i < companion.getCompanionInventory().m_6643_();
             i++) {
            var stack =
                    companion.getCompanionInventory()
                            .m_8020_(i);

            if (stack.m_150930_(item)) {
                total += stack.m_41613_();
            }
        }

        return total;
    }

    public static int available(
            CompanionEntity companion,
            String itemId
    ) {
        // Reservations are looked up by the exact string passed in, and the result is floored at
        // 0: holding 10 with 16 reserved gives 0.
        return Math.max(
                0,
                count(companion, itemId)
                        - companion.getAutonomy()
                        .reserved(itemId)
        );
    }

    public static boolean canConsume(
            CompanionEntity companion,
            ItemStack stack,
            int amount
    ) {
        if (stack == null || stack.m_41619_() || amount <= 0) {
            return false;
        }

        // Uses the stack item's full namespaced id, so only reservations keyed that way are
        // subtracted.
        String id =
                BuiltInRegistries.f_257033_.m_7981_(
                        stack.m_41720_()
                ).toString();

        return available(companion, id) >= amount;
    }

    public static String snapshot(
            CompanionEntity companion
    ) {
        StringBuilder result =
                new StringBuilder();

        for (int i = 0;
             i < companion.getCompanionInventory()
                     .m_6643_();
             i++) {
            ItemStack stack =
                    companion.getCompanionInventory()
                            .m_8020_(i);

            if (stack.m_41619_()) {
                continue;
            }

            String id =
                    ForgeRegistries.ITEMS.getKey(
                            stack.m_41720_()
                    ) == null
                            ? stack.m_41786_().getString()
                            : ForgeRegistries.ITEMS
                            .getKey(stack.m_41720_())
                            .toString();

            // Each non-empty slot recounts its item over the whole inventory, so an item split
            // across three slots appears three times with the same totals.
            result.append(id)
                    .append('=')
                    .append(count(companion, id))
                    .append(" available=")
                    .append(available(companion, id))
                    .append(';');
        }

        return result.toString();
    }
}
