/*
 * Inserts an item stack into a container in two passes: first it tops up occupied slots that hold
 * a matching stack, then it fills empty slots. canAdd runs those passes on counts alone and
 * changes nothing. addAndReturnRemainder inserts what fits and returns the rest, while add checks
 * canAdd first so that it inserts only when the whole stack fits.
 */
package com.eldetix.npcmind.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Inventory insertion helpers. */
public final class InventoryOps {
  private InventoryOps() {}

  public static boolean canAdd(Container inv, ItemStack incoming) {
    // An empty stack always counts as fitting.
    if (incoming.m_41619_()) return true;
    int remaining = incoming.m_41613_();
    for (int i = 0; i < inv.m_6643_(); i++) {
      ItemStack s = inv.m_8020_(i);
      if (s.m_41619_()) continue;
      if (ItemStack.m_150942_(s, incoming)) {
        // Each matching slot takes up to the incoming limit minus what it holds: with a limit of
        // 64, a slot holding 60 and 10 incoming, 6 are left for the empty-slot pass.
        remaining -= Math.min(incoming.m_41741_() - s.m_41613_(), remaining);
        if (remaining <= 0) return true;
      }
    }
    for (int i = 0; i < inv.m_6643_(); i++) {
      if (inv.m_8020_(i).m_41619_()) {
        // Each empty slot takes up to one full stack limit.
        remaining -= Math.min(incoming.m_41741_(), remaining);
        if (remaining <= 0) return true;
      }
    }
    return false;
  }

  /** Adds as much as fits; returns the leftover (empty if everything fit). */
  public static ItemStack addAndReturnRemainder(Container inv, ItemStack incoming) {
    // Works on a copy, so the caller's stack is never shrunk; the leftover returned is this copy.
    ItemStack remaining = incoming.m_41777_();
    for (int i = 0; i < inv.m_6643_() && !remaining.m_41619_(); i++) {
      ItemStack s = inv.m_8020_(i);
      if (s.m_41619_() || !ItemStack.m_150942_(s, remaining)) continue;
      // Room uses the smaller of the two stack limits, so neither stack goes past its own limit.
      int room = Math.min(s.m_41741_(), remaining.m_41741_()) - s.m_41613_();
      if (room <= 0) continue;
      int moved = Math.min(room, remaining.m_41613_());
      s.m_41769_(moved);
      remaining.m_41774_(moved);
    }
    for (int i = 0; i < inv.m_6643_() && !remaining.m_41619_(); i++) {
      if (inv.m_8020_(i).m_41619_()) {
        // Splits off at most one stack limit per empty slot, and the remainder shrinks by that
        // amount.
        inv.m_6836_(i, remaining.m_41620_(Math.min(remaining.m_41613_(), remaining.m_41741_())));
      }
    }
    return remaining.m_41619_() ? ItemStack.f_41583_ : remaining;
  }

  /** All-or-nothing: adds only if the whole stack fits. Returns success. */
  public static boolean add(Container inv, ItemStack incoming) {
    // The check runs first so the inventory is left untouched when the stack cannot fully fit.
    if (!canAdd(inv, incoming)) return false;
    ItemStack remaining = incoming.m_41777_();
    for (int i = 0; i < inv.m_6643_() && !remaining.m_41619_(); i++) {
      ItemStack s = inv.m_8020_(i);
      if (s.m_41619_() || !ItemStack.m_150942_(s, remaining)) continue;
      int room = Math.min(s.m_41741_(), remaining.m_41741_()) - s.m_41613_();
      if (room <= 0) continue;
      int moved = Math.min(room, remaining.m_41613_());
      s.m_41769_(moved);
      remaining.m_41774_(moved);
    }
    for (int i = 0; i < inv.m_6643_() && !remaining.m_41619_(); i++) {
      if (inv.m_8020_(i).m_41619_()) {
        inv.m_6836_(i, remaining.m_41620_(Math.min(remaining.m_41613_(), remaining.m_41741_())));
      }
    }
    return remaining.m_41619_();
  }
}
