// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeHooks {
    private ForgeHooks() {}

    /**
     * Posts a BreakEvent for the player breaking the block at pos. Spectators, adventure players and creative players
     * holding a sword may not break blocks, so their event starts canceled. Returns -1 when canceled, else the
     * experience to drop (blocks of the stand-in drop none).
     */
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer player, BlockPos pos) {
        // Forge lets adventure players break blocks their held item is tagged to destroy, and in
        // any mode asks the held item whether it may attack the block; this stub cancels every
        // adventure break and checks only for a sword in creative.
        boolean preCancel = gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE
                || (gameType == GameType.CREATIVE && player.m_21205_().m_41720_() instanceof SwordItem);
        BlockState state = level.m_8055_(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (preCancel) event.setCanceled(true);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }

    /** Ticks one item burns as furnace fuel (vanilla fuel values); 0 when it is no fuel. */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        // Forge asks the item for its burn time, posts a burn time event and falls back to the
        // vanilla fuel map; this stub ignores recipeType, posts no event and gives 0 to items
        // outside the minecraft namespace.
        if (stack.m_41619_()) return 0;
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null || !"minecraft".equals(id.m_135827_())) return 0;
        return vanillaFuel(id.m_135815_());
    }

    private static int vanillaFuel(String p) {
        switch (p) {
            case "lava_bucket": return 20000;
            case "coal_block": return 16000;
            case "dried_kelp_block": return 4001;
            case "blaze_rod": return 2400;
            case "coal": case "charcoal": return 1600;
            case "bow": case "crossbow": case "fishing_rod": case "ladder": case "crafting_table": case "cartography_table":
            case "fletching_table": case "smithing_table": case "loom": case "bookshelf": case "chiseled_bookshelf":
            case "lectern": case "note_block": case "jukebox": case "chest": case "trapped_chest": case "barrel":
            case "daylight_detector": case "composter": case "banner": return 300;
            case "wooden_sword": case "wooden_shovel": case "wooden_pickaxe": case "wooden_axe": case "wooden_hoe": return 200;
            case "stick": case "bowl": return 100;
            case "bamboo": case "scaffolding": return 50;
            default: break;
        }
        if (p.startsWith("crimson_") || p.startsWith("warped_") || p.contains("stripped_crimson") || p.contains("stripped_warped")) return 0;
        if (p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_planks") || p.endsWith("_stairs") && isWoodName(p)
                || p.endsWith("_fence") && !p.startsWith("nether_brick") || p.endsWith("_fence_gate") || p.endsWith("_pressure_plate") && isWoodName(p)
                || p.endsWith("_trapdoor") && isWoodName(p) || p.equals("bamboo_block") || p.equals("bamboo_mosaic")) return 300;
        if (p.endsWith("_slab") && isWoodName(p)) return 150;
        if (p.endsWith("_boat") || p.endsWith("_chest_boat") || p.endsWith("_raft")) return 1200;
        if (p.endsWith("_hanging_sign")) return 800;
        if (p.endsWith("_door") && isWoodName(p) || p.endsWith("_sign")) return 200;
        if (p.endsWith("_sapling") || p.endsWith("_wool") || p.endsWith("_button") && isWoodName(p) || p.equals("mangrove_propagule")) return 100;
        if (p.endsWith("_carpet")) return 67;
        return 0;
    }

    private static boolean isWoodName(String p) {
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo"}) {
            if (p.startsWith(wood + "_")) return true;
        }
        return false;
    }
}
