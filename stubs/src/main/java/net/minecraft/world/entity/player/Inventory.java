// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0..35 main (0..8 hotbar), 36..39 armour (feet, legs, chest, head), 40 offhand. */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(MAIN_SIZE, ItemStack.f_41583_));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Adds as much of the stack as fits (first onto equal stacks, then into empty main slots); shrinks the argument. */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // This fills matching stacks in slot order only; the real Inventory tries the selected
        // slot and the offhand first.
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack slot = items.get(i);
            if (slot.m_41619_() || !ItemStack.m_150942_(slot, stack)) continue;
            int room = Math.min(slot.m_41741_(), m_6893_()) - slot.m_41613_();
            if (room <= 0) continue;
            int n = Math.min(room, stack.m_41613_());
            slot.m_41769_(n);
            stack.m_41774_(n);
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (!items.get(i).m_41619_()) continue;
            items.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
        }
        return stack.m_41613_() < before;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < MAIN_SIZE) return items;
        if (slot < MAIN_SIZE + 4) return armor;
        return offhand;
    }

    private int indexFor(int slot) {
        if (slot < MAIN_SIZE) return slot;
        if (slot < MAIN_SIZE + 4) return slot - MAIN_SIZE;
        return slot - MAIN_SIZE - 4;
    }

    @Override
    public int m_6643_() {
        return MAIN_SIZE + 4 + 1;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= m_6643_()) return;
        listFor(slot).set(indexFor(slot), stack == null ? ItemStack.f_41583_ : stack);
    }

    @Override
    public void m_6596_() {
    }
}
