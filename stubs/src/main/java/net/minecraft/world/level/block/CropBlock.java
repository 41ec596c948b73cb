// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A crop with ages 0..max (wheat, carrots, potatoes 7; beetroots 3); it drops its produce only when fully grown. */
public class CropBlock extends Block {
    private final List<String> youngDrops;
    private final List<String> ripeDrops;

    public CropBlock(Properties properties, String youngDrop, String... ripeDrops) {
        super(properties);
        this.youngDrops = List.of(youngDrop);
        this.ripeDrops = List.of(ripeDrops);
    }

    public int m_7419_() { return properties.maxAge(); }

    public BlockState m_52289_(int age) { return stateForAge(age); }

    public boolean m_52307_(BlockState state) { return state.getAge() >= m_7419_(); }

    @Override
    public List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        // Fixed lists, unlike Minecraft, which rolls crop drops from loot tables.
        return stacksOf(m_52307_(state) ? ripeDrops : youngDrops, this);
    }
}
