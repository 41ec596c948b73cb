package com.eldetix.npcmind.crafting;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeHooks;

/**
 * Real-resource acquisition for a missing craft ingredient. It decides which raw resource
 * must be gathered/mined/smelted and calls only the generic tools (gather_wood /
 * gather_block / craft_item / smelt_item / place_block). The returned decision carries a
 * STARTED result or the FAILED/DENIED/ERROR reason.
 */
public final class ResourcePlanner {

  public record Decision(boolean started, String result) {
    public static Decision started(String r) { return new Decision(true, r); }
    public static Decision blocked(String r) { return new Decision(false, r); }
    /** no action taken / not applicable */
    public static Decision none() { return new Decision(false, ""); }
  }

  private ResourcePlanner() {}

  /** Try to acquire {@code ingredient} using real resources. */
  public static Decision acquire(CompanionEntity c, ServerPlayer p, Ingredient ingredient) {
    if (c == null || p == null || ingredient == null || ingredient.m_43947_()) return Decision.none();
    ItemStack[] choices = ingredient.m_43908_();
    if (choices.length == 0) return Decision.blocked("missing_ingredient=unknown");
    Container inv = c.getCompanionInventory();
    // Already have one?
    for (ItemStack choice : choices) {
      // Holding any one acceptable choice means nothing needs acquiring, so no action is taken
      // even if only one of several is needed.
      if (count(inv, choice.m_41720_()) > 0) return Decision.none();
    }
    // Try each acceptable choice until one is startable/actionable.
    for (ItemStack choice : choices) {
      Decision d = acquireItem(c, p, choice.m_41720_());
      // A blocked result with a reason stops the search, and so does a choice now held; only
      // choices that give an empty result and are still missing let the next choice be tried.
      if (d.started || !d.result.isBlank()) return d;
      if (count(inv, choice.m_41720_()) > 0) return Decision.none();
    }
    return Decision.blocked("missing_real_resource=" + describe(choices));
  }

  private static Decision acquireItem(CompanionEntity c, ServerPlayer p, Item item) {
    String id = id(item);
    // Only the path after the namespace is matched, lower-cased, so the checks below apply to any
    // namespace.
    String path = id.substring(id.indexOf(':') + 1).toLowerCase(Locale.ROOT);
    Container inv = c.getCompanionInventory();

    // Wood logs.
    if (isLog(path)) {
      if (!c.getPermissions().allowed(ActionPermissions.Action.MINE)) {
        return Decision.blocked("DENIED permission=mine");
      }
      String r = InternalToolExecutor.invoke(c, p, "gather_wood", "{\"count\":8}",
          "internal-" + UUID.randomUUID()).result();
      return from(r, "logs");
    }
    // Sticks need planks; planks need a real log.
    if (path.equals("stick")) {
      Item planks = byId("minecraft:oak_planks");
      // Any plank type satisfies sticks; oak planks are only the recursion target when none are
      // held.
      if (countAnyPlanks(inv) == 0) {
        // recurse into planks (which gathers logs if none are held)
        Decision d = acquireItem(c, p, planks);
        // If the plank step reports nothing, crafting sticks is still attempted, and its own
        // result reports any shortage.
        if (d.started || !d.result.isBlank()) return d;
      }
      String r = InternalToolExecutor.invoke(c, p, "craft_item",
          "{\"output\":\"minecraft:stick\",\"count\":4}", "internal-" + UUID.randomUUID()).result();
      return from(r, "sticks");
    }
    if (path.endsWith("_planks")) {
      // Logs are gathered first; the craft is left to a later call once they are held.
      if (countAnyLogs(inv) == 0) {
        String r = InternalToolExecutor.invoke(c, p, "gather_wood", "{\"count\":4}",
            "internal-" + UUID.randomUUID()).result();
        return from(r, "logs_for_planks");
      }
      String r = InternalToolExecutor.invoke(c, p, "craft_item",
          "{\"output\":\"" + id + "\",\"count\":4}", "internal-" + UUID.randomUUID()).result();
      return from(r, "planks");
    }
    // Cobblestone / stone. Mined stone drops cobblestone, so stone comes from smelting it once held.
    if (path.equals("cobblestone") || path.equals("stone")) {
      if (path.equals("stone") && count(inv, byId("minecraft:cobblestone")) > 0) return ensureSmelt(c, p, path);
      String r = InternalToolExecutor.invoke(c, p, "gather_block",
          "{\"block\":\"stone\",\"count\":12}", "internal-" + UUID.randomUUID()).result();
      return from(r, "stone");
    }
    // Ore-backed: mine the ore; if that doesn't start and a raw drop is held, smelt it.
    if (isOreDrop(path)) {
      String ore = oreForDrop(path);
      if (ore != null) {
        String r = InternalToolExecutor.invoke(c, p, "gather_block",
            "{\"block\":\"" + ore + "\",\"count\":6}", "internal-" + UUID.randomUUID()).result();
        // Mining is preferred; smelting held raw drops is only the fallback when mining did not
        // start.
        if (r != null && r.startsWith("STARTED")) {
          return Decision.started("STARTED acquire=" + path + " via=" + r);
        }
        // If raw ore drop is in inventory, smelt it (furnace-real).
        if (hasRawFor(path, inv)) {
          return ensureSmelt(c, p, path);
        }
        return from(r, path + "_ore");
      }
    }
    if (path.equals("iron_ingot") || path.equals("gold_ingot") || path.equals("copper_ingot")) {
      if (hasRawFor(path, inv)) return ensureSmelt(c, p, path);
      String ore = oreForDrop(path);
      String r = InternalToolExecutor.invoke(c, p, "gather_block",
          "{\"block\":\"" + ore + "\",\"count\":6}", "internal-" + UUID.randomUUID()).result();
      return from(r, path + "_ore");
    }
    // Generic raw ore drops / materials referenced directly as raw resources.
    if (path.equals("coal") || path.equals("redstone") || path.equals("lapis_lazuli")
        || path.equals("diamond") || path.equals("emerald")) {
      String ore = path + "_ore";
      String r = InternalToolExecutor.invoke(c, p, "gather_block",
          "{\"block\":\"" + ore + "\",\"count\":4}", "internal-" + UUID.randomUUID()).result();
      return from(r, path + "_ore");
    }
    // Dirt/sand etc — try as raw block.
    if (path.contains("sand") || path.contains("gravel") || path.contains("clay") || path.contains("dirt")) {
      String r = InternalToolExecutor.invoke(c, p, "gather_block",
          "{\"block\":\"" + path + "\",\"count\":8}", "internal-" + UUID.randomUUID()).result();
      return from(r, path);
    }
    // No generic mapping for other items; no block mappings are invented.
    return Decision.none();
  }

  /** Smelt what raw drop is available; requires a REAL furnace + fuel (else real blocker). */
  private static Decision ensureSmelt(CompanionEntity c, ServerPlayer p, String outputPath) {
    // Furnace: find a real placed furnace within range; if none, attempt to craft+place one.
    BlockPos furnace = findFurnace(c, 8);
    if (furnace == null) {
      String r = InternalToolExecutor.invoke(c, p, "craft_item",
          "{\"output\":\"minecraft:furnace\",\"count\":1}", "internal-" + UUID.randomUUID()).result();
      // Anything other than SUCCESS, including null, stops here so that placing a furnace is never
      // tried without one crafted.
      if (r == null || !r.startsWith("SUCCESS")) {
        // Couldn't craft a furnace (likely missing cobblestone) — gather stone.
        if (r != null && r.startsWith("FAILED") && count(c.getCompanionInventory(),
            byId("minecraft:cobblestone")) == 0) {
          String st = InternalToolExecutor.invoke(c, p, "gather_block",
              "{\"block\":\"stone\",\"count\":12}", "internal-" + UUID.randomUUID()).result();
          return from(st, "cobblestone_for_furnace");
        }
        return from(r, "furnace");
      }
      String pl = InternalToolExecutor.invoke(c, p, "place_block",
          "{\"block\":\"furnace\",\"count\":1}", "internal-" + UUID.randomUUID()).result();
      if (pl == null || !pl.startsWith("SUCCESS")) return from(pl, "place_furnace");
      // The search repeats because the place tool does not report where the furnace went.
      furnace = findFurnace(c, 8);
    }
    if (furnace == null) return Decision.blocked("missing_real_furnace");
    if (!hasFuel(c.getCompanionInventory())) {
      // Mine coal as fuel source (real resource).
      String coal = InternalToolExecutor.invoke(c, p, "gather_block",
          "{\"block\":\"coal_ore\",\"count\":4}", "internal-" + UUID.randomUUID()).result();
      // Coal is tried before wood; only a STARTED result counts, so a finished or failed coal
      // attempt falls through to wood.
      if (coal != null && coal.startsWith("STARTED")) return Decision.started("STARTED fuel_collection=" + coal);
      // Wood can serve as fuel per real game rules; gather wood as a fallback fuel path.
      String wood = InternalToolExecutor.invoke(c, p, "gather_wood", "{\"count\":3}",
          "internal-" + UUID.randomUUID()).result();
      if (wood != null && wood.startsWith("STARTED")) return Decision.started("STARTED fuel_collection=" + wood);
      return Decision.blocked("missing_furnace_fuel");
    }
    // The output id is always built in the minecraft namespace from the path.
    String r = InternalToolExecutor.invoke(c, p, "smelt_item",
        "{\"type\":\"smelting\",\"output\":\"minecraft:" + outputPath + "\",\"x\":" + furnace.m_123341_()
            + ",\"y\":" + furnace.m_123342_() + ",\"z\":" + furnace.m_123343_() + "}",
        "internal-" + UUID.randomUUID()).result();
    return from(r, "smelt_" + outputPath);
  }

  /**
   * Null, blank, SUCCESS and unrecognised results all become none, so the caller treats them as
   * nothing to report and may move on.
   */
  private static Decision from(String result, String phase) {
    if (result == null || result.isBlank()) return Decision.none();
    if (result.startsWith("STARTED")) return Decision.started("STARTED phase=" + phase + " " + result);
    if (result.startsWith("SUCCESS")) return Decision.none();
    if (result.startsWith("FAILED") || result.startsWith("DENIED") || result.startsWith("ERROR")) {
      return Decision.blocked(result);
    }
    return Decision.none();
  }

  private static boolean isOreDrop(String path) {
    return path.equals("iron_ingot") || path.equals("gold_ingot") || path.equals("copper_ingot")
        || path.equals("coal") || path.equals("redstone") || path.equals("lapis_lazuli")
        || path.equals("diamond") || path.equals("emerald");
  }

  private static String oreForDrop(String path) {
    return switch (path) {
      case "iron_ingot" -> "iron_ore";
      case "gold_ingot" -> "gold_ore";
      case "copper_ingot" -> "copper_ore";
      case "coal" -> "coal_ore";
      case "redstone" -> "redstone_ore";
      case "lapis_lazuli" -> "lapis_ore";
      case "diamond" -> "diamond_ore";
      case "emerald" -> "emerald_ore";
      default -> null;
    };
  }

  private static boolean hasRawFor(String ingotPath, Container inv) {
    String rawId = switch (ingotPath) {
      case "iron_ingot" -> "minecraft:raw_iron";
      case "gold_ingot" -> "minecraft:raw_gold";
      case "copper_ingot" -> "minecraft:raw_copper";
      default -> "";
    };
    // An empty id means the path has no raw drop mapping, so no lookup is made.
    return !rawId.isBlank() && count(inv, byId(rawId)) > 0;
  }

  private static boolean hasFuel(Container inv) {
    for (int i = 0; i < inv.m_6643_(); i++) {
      ItemStack s = inv.m_8020_(i);
      // Fuel counts any held item that burns for a whole smelt (200 ticks), not only coal, as
      // smelt_item asks.
      if (!s.m_41619_() && ForgeHooks.getBurnTime(s, RecipeType.f_44108_) >= 200) return true;
    }
    return false;
  }

  private static BlockPos findFurnace(CompanionEntity c, int radius) {
    if (!(c.m_9236_() instanceof ServerLevel level)) return null;
    BlockPos origin = c.m_20183_();
    for (BlockPos pos : BlockPos.m_121940_(
        origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 2, radius))) {
      // A copy is returned because the iterated position is mutable and changes each step.
      if (level.m_8055_(pos).m_60713_(Blocks.f_50094_)) return pos.m_7949_();
    }
    return null;
  }

  private static boolean isLog(String path) {
    // Stems and wood blocks are treated as logs as well.
    return path.endsWith("_log") || path.endsWith("_stem") || path.endsWith("_wood");
  }

  private static int count(Container inv, Item item) {
    // Null comes from byId when the id does not parse.
    if (item == null) return 0;
    int n = 0;
    for (int i = 0; i < inv.m_6643_(); i++) {
      if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_();
    }
    return n;
  }

  private static int countAnyLogs(Container inv) {
    int n = 0;
    for (int i = 0; i < inv.m_6643_(); i++) {
      String p = id(inv.m_8020_(i).m_41720_()).substring(
          id(inv.m_8020_(i).m_41720_()).indexOf(':') + 1);
      if (isLog(p)) n += inv.m_8020_(i).m_41613_();
    }
    return n;
  }

  private static int countAnyPlanks(Container inv) {
    int n = 0;
    for (int i = 0; i < inv.m_6643_(); i++) {
      String p = id(inv.m_8020_(i).m_41720_()).substring(
          id(inv.m_8020_(i).m_41720_()).indexOf(':') + 1);
      if (p.endsWith("_planks")) n += inv.m_8020_(i).m_41613_();
    }
    return n;
  }

  private static Item byId(String id) {
    ResourceLocation r = ResourceLocation.m_135820_(id);
    return r == null ? null : BuiltInRegistries.f_257033_.m_7745_(r);
  }

  private static String id(Item item) {
    // Unknown items become the string unknown so substring and describe never see null.
    if (item == null) return "unknown";
    ResourceLocation k = BuiltInRegistries.f_257033_.m_7981_(item);
    return k == null ? "unknown" : k.toString();
  }

  private static String describe(ItemStack[] stacks) {
    StringBuilder sb = new StringBuilder();
    // At most five ids are listed to keep the reason short.
    for (int i = 0; i < Math.min(stacks.length, 5); i++) {
      if (i > 0) sb.append('|');
      sb.append(id(stacks[i].m_41720_()));
    }
    return sb.toString();
  }
}
