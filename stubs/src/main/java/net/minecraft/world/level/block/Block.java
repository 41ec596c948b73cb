// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState[] states;

    public Block(Properties properties) {
        super(properties);
        states = new BlockState[properties.maxAge() + 1];
        for (int age = 0; age < states.length; age++) states[age] = new BlockState(this, age);
    }

    public final BlockState m_49966_() { return states[0]; }

    public BlockState stateForAge(int age) {
        return states[Math.max(0, Math.min(states.length - 1, age))];
    }

    @Override
    public Item m_5456_() { return Item.byBlock(this); }

    public Holder.Reference<Block> m_204297_() {
        return BuiltInRegistries.BLOCK.holderOf(this).orElseThrow(() -> new IllegalStateException("Block not registered: " + this));
    }

    /** The block an item places; air for items that are no block item. */
    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** The English display name, made from the id (oak_log -> Oak Log). */
    public MutableComponent m_49954_() {
        // Minecraft returns a translatable component of the description id; this stub builds fixed
        // English text from the id path, so oak_log gives Oak Log in any language.
        StringBuilder b = new StringBuilder();
        for (String word : BuiltInRegistries.BLOCK.m_7981_(this).m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(b.toString());
    }

    /** The stacks the block leaves when broken: the listed drops, or its own item. */
    public List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        // Minecraft rolls the block's loot table, which weighs the tool (stone mined by hand drops
        // nothing, silk touch keeps the block); this stub ignores state and tool and always gives
        // the listed drops or the block's own item.
        return stacksOf(properties.drops(), this);
    }

    protected static List<ItemStack> stacksOf(List<String> ids, ItemLike fallback) {
        List<ItemStack> out = new ArrayList<>();
        if (ids == null) {
            Item own = fallback.m_5456_();
            ItemStack stack = own == null ? ItemStack.f_41583_ : new ItemStack(own);
            if (!stack.m_41619_()) out.add(stack);
            return out;
        }
        for (String spec : ids) {
            int star = spec.indexOf('*');
            String id = star < 0 ? spec : spec.substring(0, star);
            int count = star < 0 ? 1 : Integer.parseInt(spec.substring(star + 1));
            ResourceLocation rl = new ResourceLocation(id);
            if (BuiltInRegistries.f_257033_.m_7804_(rl)) out.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(rl), count));
        }
        return out;
    }

    /** Spawns the block's drops as item entities at the block's centre (server side only). */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (level.m_5776_()) return;
        for (ItemStack stack : state.m_60734_().getDrops(state, tool)) {
            if (stack.m_41619_()) continue;
            double x = pos.m_123341_() + 0.5 + (level.f_46441_.nextDouble() - 0.5) * 0.5;
            double y = pos.m_123342_() + 0.5 + (level.f_46441_.nextDouble() - 0.5) * 0.5;
            double z = pos.m_123343_() + 0.5 + (level.f_46441_.nextDouble() - 0.5) * 0.5;
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            item.setDefaultPickUpDelay();
            level.m_7967_(item);
        }
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return properties.blockEntity() == null ? null : properties.blockEntity().apply(pos, state);
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState ground = level.m_8055_(below);
        return switch (properties.support()) {
            case NONE -> true;
            case STURDY_FLOOR -> ground.m_60783_(level, below, Direction.UP);
            case SOIL -> ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50493_) || ground.m_60713_(Blocks.f_50546_)
                    || ground.m_60713_(Blocks.f_152549_) || ground.m_60713_(Blocks.f_50093_);
            case FARMLAND -> ground.m_60713_(Blocks.f_50093_);
            case SAND -> (ground.m_60713_(Blocks.f_49992_) || ground.m_60713_(Blocks.f_49993_) || ground.m_60713_(Blocks.f_50128_))
                    && !level.m_8055_(pos.north()).m_280296_() && !level.m_8055_(pos.south()).m_280296_()
                    && !level.m_8055_(pos.west()).m_280296_() && !level.m_8055_(pos.east()).m_280296_();
        };
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.m_7981_(this) + "}";
    }
}
