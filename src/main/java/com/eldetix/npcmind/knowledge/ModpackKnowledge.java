/*
 * Produces plain-text facts from the Forge registries and the loaded mod list: a comma-joined list
 * of mod ids, one-line item and block summaries, and a registry search that writes one line per
 * match up to a limit. Every method is static and keeps no state, and WorldContext builds part of
 * its output from installedMods and itemInfo.
 */
package com.eldetix.npcmind.knowledge;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** Deterministic facts about items, blocks, registries and the installed mod set. */
public final class ModpackKnowledge {

    /**
     * Ids are sorted and then deduplicated, so the output does not depend on load order; ids b, a,
     * a give "a,b". An empty mod list reaches orElse and yields "".
     */
    public static String installedMods() {
        return ModList.get().getMods().stream()
                .map(m -> m.getModId())
                .sorted()
                .distinct()
                .reduce((a, b) -> a + "," + b)
                .orElse("");
    }

    public static String itemInfo(ItemStack stack) {
        // A null stack, or one for which m_41619_ is true, short-circuits to "empty" before any
        // registry lookup.
        if (stack == null || stack.m_41619_()) return "empty";
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return stack.m_41786_().getString()
                + " id=" + id
                + " mod=" + (id == null ? "unknown" : id.m_135827_());
    }

    /**
     * Uses the same format as itemInfo but has no null guard, so state must be non-null.
     */
    public static String blockInfo(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return state.m_60734_().m_49954_().getString()
                + " id=" + id
                + " mod=" + (id == null ? "unknown" : id.m_135827_());
    }

    public static String search(String kind, String query, int limit) {
        // Null arguments become "", and lowercasing with Locale.ROOT makes matching
        // case-insensitive whatever the server's default locale is.
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        String k = kind == null ? "" : kind.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder("REGISTRY_SEARCH kind=").append(k)
                .append(" query=").append(q).append('\n');
        // A one-element array serves as a counter that the forEach lambdas can increment.
        int[] count = {0};
        if (k.equals("item")) {
            ForgeRegistries.ITEMS.getEntries().forEach(e -> append(out, e.getKey().m_135782_(), e.getValue().m_41466_().getString(), q, limit, count));
        } else if (k.equals("block")) {
            ForgeRegistries.BLOCKS.getEntries().forEach(e -> append(out, e.getKey().m_135782_(), e.getValue().m_49954_().getString(), q, limit, count));
        } else if (k.equals("entity")) {
            ForgeRegistries.ENTITY_TYPES.getEntries().forEach(e -> append(out, e.getKey().m_135782_(), e.getValue().toString(), q, limit, count));
        } else if (k.equals("fluid")) {
            ForgeRegistries.FLUIDS.getEntries().forEach(e -> append(out, e.getKey().m_135782_(), e.getValue().toString(), q, limit, count));
        } else {
            // An unknown kind returns this error line alone, with no header.
            return "RESULT error=unknown_registry_kind";
        }
        return out.toString();
    }

    private static void append(StringBuilder out, ResourceLocation id, String name, String q, int limit, int[] count) {
        // Entries are visited in registry order, and once the count reaches limit the rest are
        // skipped, so a limit of 0 or less returns only the header.
        if (count[0] >= limit) return;
        String s = id + " " + name;
        // A blank query matches everything. Otherwise the lowercased "id name" text must contain
        // q, so "iron" matches an entry whose id or display name contains iron.
        if (!q.isBlank() && !s.toLowerCase(Locale.ROOT).contains(q)) return;
        out.append(s).append('\n');
        count[0]++;
    }

    private ModpackKnowledge() {}
}
