package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraftforge.common.ForgeHooks;

/**
 * Manually controls a real furnace by placing real companion items into its real input/fuel slots.
 * Minecraft's own furnace BlockEntity cooks the item and creates the output; this tool never calls setItem(2).
 */
public final class SmeltItemTool implements AITool {
    @Override public String name() { return "smelt_item"; }
    @Override public String description() { return "Use a real loaded furnace, smoker or blast furnace. The companion must provide a real recipe input and real fuel; Minecraft performs the actual cooking and creates the real output."; }
    @Override public String schema() { return "{type:\"smelting|blasting|smoking\",output:\"item_id_or_name\",x:number,y:number,z:number}"; }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.CRAFT)) return "DENIED permission=craft";
        // Type and query are lower-cased so matching against lower-cased ids and names ignores
        // case.
        String type = text(arguments, "type").toLowerCase(Locale.ROOT);
        String query = text(arguments, "output").toLowerCase(Locale.ROOT);
        Integer x = MoveToTool.num(arguments, "x"), y = MoveToTool.num(arguments, "y"), z = MoveToTool.num(arguments, "z");
        if (x == null || y == null || z == null) return "FAILED a real furnace position x,y,z is required";
        RecipeType<? extends net.minecraft.world.item.crafting.AbstractCookingRecipe> recipeType = switch (type) {
            case "smelting" -> RecipeType.f_44108_;
            case "blasting" -> RecipeType.f_44109_;
            case "smoking" -> RecipeType.f_44110_;
            default -> null;
        };
        if (recipeType == null) return "FAILED unsupported real furnace mode=" + type;
        BlockPos pos = new BlockPos(x, y, z);
        if (!WorldActionSecurity.canAccessContainer(companion, player, pos)) return "DENIED furnace interaction requires both owner and companion within 8 blocks";
        // Checked before reading the block entity so a position in an unloaded chunk is rejected
        // instead of being loaded.
        if (!player.m_284548_().m_46749_(pos)) return "FAILED furnace position is not loaded";
        if (!(player.m_284548_().m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace)) return "FAILED no real furnace/smoker/blast-furnace block entity at " + pos;
        String blockId = player.m_284548_().m_8055_(pos).m_60734_().m_204297_().m_205785_().m_135782_().toString();
        // A furnace block entity also backs smokers and blast furnaces, so the block id decides
        // whether the requested mode fits this block.
        if (type.equals("blasting") && !blockId.equals("minecraft:blast_furnace")) return "FAILED requested blasting but real block is " + blockId;
        if (type.equals("smoking") && !blockId.equals("minecraft:smoker")) return "FAILED requested smoking but real block is " + blockId;
        if (type.equals("smelting") && !blockId.equals("minecraft:furnace")) return "FAILED requested smelting but real block is " + blockId;
        ItemStack input = findRecipeInput(companion.getCompanionInventory(), player, recipeType, query);
        if (input.m_41619_()) return "FAILED no real companion-inventory input matches a live recipe output=" + query;
        ItemStack fuel = findFuel(companion.getCompanionInventory(), furnace, input);
        if (fuel.m_41619_()) return "FAILED no real fuel is available in companion inventory";
        // Both input and fuel slots must be empty, because setItem below replaces their contents
        // outright.
        if (!furnace.m_8020_(0).m_41619_() || !furnace.m_8020_(1).m_41619_()) return "FAILED real furnace input/fuel slots are occupied";
        if (!furnace.m_8020_(2).m_41619_()) return "FAILED real furnace output slot is occupied; empty it first";
        // Modification of the real inventory happens only after every safety check above.
        int inputSlot = findStackSlot(companion.getCompanionInventory(), input);
        int fuelSlot = findStackSlot(companion.getCompanionInventory(), fuel);
        if (inputSlot < 0 || fuelSlot < 0) return "FAILED real inventory changed while preparing furnace";
        // The ledger is checked for the one item removed from each stack below, or for both when
        // input and fuel are the same item.
        if (!ResourceLedger.canConsume(companion, input, 1)) return "FAILED input is reserved for another project";
        if (!ResourceLedger.canConsume(companion, fuel, fuel.m_150930_(input.m_41720_()) ? 2 : 1)) return "FAILED fuel is reserved for another project";
        // If input and fuel are the same stack, this first removal can shrink it before the fuel
        // is taken from the same slot.
        ItemStack oneInput = companion.getCompanionInventory().m_7407_(inputSlot, 1);
        ItemStack oneFuel = companion.getCompanionInventory().m_7407_(fuelSlot, 1);
        // Input goes to slot 0 and fuel to slot 1; slot 2 is output and is never written here, so
        // the furnace's own tick produces the result.
        furnace.m_6836_(0, oneInput); furnace.m_6836_(1, oneFuel); furnace.m_6596_(); companion.getCompanionInventory().m_6596_();
        companion.startSmeltJob(pos, outputIdForRecipe(player, recipeType, query, oneInput));
        // The agent loop waits on TaskManager for a STARTED result; the smelt job hands in how it ended.
        TaskManager.await(companion, "smelt_item", 400);
        return "STARTED real_furnace=" + pos + " mode=" + type + " input=" + ModpackKnowledge.itemInfo(oneInput) + " fuel=" + ModpackKnowledge.itemInfo(oneFuel);
    }

    private static String outputIdForRecipe(ServerPlayer player, RecipeType<? extends net.minecraft.world.item.crafting.AbstractCookingRecipe> type, String query, ItemStack input) {
        for (var candidate : player.m_284548_().m_7465_().m_44013_(type)) {
            ItemStack out = candidate.m_8043_(player.m_284548_().m_9598_());
            if (out.m_41619_()) continue;
            String id = out.m_41720_().m_204114_().m_205785_().m_135782_().toString().toLowerCase(Locale.ROOT);
            String name = out.m_41786_().getString().toLowerCase(Locale.ROOT);
            // The first recipe that cooks the input placed in the furnace and whose output matches
            // the query (a blank query accepts any). Returns an empty string when nothing matches.
            if ((query == null || query.isBlank() || id.contains(query) || name.contains(query))
                    && candidate.m_7527_().stream().anyMatch(ingredient -> ingredient.test(input))) return id;
        }
        return "";
    }

    private static ItemStack findRecipeInput(Container inv, ServerPlayer player, RecipeType<? extends net.minecraft.world.item.crafting.AbstractCookingRecipe> type, String query) {
        for (var holder : player.m_284548_().m_7465_().m_44013_(type)) {
            ItemStack output = holder.m_8043_(player.m_284548_().m_9598_());
            if (output.m_41619_()) continue;
            String hay = output.m_41720_().m_204114_().m_205785_().m_135782_().toString().toLowerCase(Locale.ROOT) + " " + output.m_41786_().getString().toLowerCase(Locale.ROOT);
            // A blank query matches every recipe, so the first recipe with an ingredient in the
            // inventory is used.
            if (!query.isBlank() && !hay.contains(query)) continue;
            for (int i=0;i<inv.m_6643_();i++) {
                ItemStack stack = inv.m_8020_(i);
                // Returns the live inventory stack, not a copy, so the slot lookup can match it by
                // identity. The first recipe in iteration order whose output matches the query and
                // has any stocked ingredient wins.
                if (!stack.m_41619_() && holder.m_7527_().stream().anyMatch(ingredient -> ingredient.test(stack))) return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static ItemStack findFuel(Container inv, AbstractFurnaceBlockEntity furnace, ItemStack input) {
        // Burn time is always checked against the smelting recipe type, whatever furnace mode was
        // requested; the furnace argument does not affect the result. The one item put in must burn
        // for a whole item's cooking (200 ticks), so a stick is not fuel. The input's own stack is
        // fuel only when it holds more than the one item that goes in as input.
        for (int i=0;i<inv.m_6643_();i++) { ItemStack stack=inv.m_8020_(i); if (!stack.m_41619_() && (stack != input || stack.m_41613_() > 1) && ForgeHooks.getBurnTime(stack, RecipeType.f_44108_) >= 200) return stack; }
        return ItemStack.f_41583_;
    }

    /**
     * Identity match is tried first so the exact stack returned by the search is found; the second
     * pass falls back to an item-and-components match in case that instance is no longer in the
     * container. Returns -1 if neither pass finds it.
     */
    private static int findStackSlot(Container inv, ItemStack wanted) { for (int i=0;i<inv.m_6643_();i++) if (inv.m_8020_(i) == wanted) return i; for (int i=0;i<inv.m_6643_();i++) if (!inv.m_8020_(i).m_41619_() && ItemStack.m_150942_(inv.m_8020_(i), wanted)) return i; return -1; }
    private static String text(String json, String key) { return JsonArgs.string(json, key); }
}
