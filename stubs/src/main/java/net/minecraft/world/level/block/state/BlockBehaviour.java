// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    /** What a block needs below it to stay in place. */
    public enum Support { NONE, STURDY_FLOOR, SOIL, FARMLAND, SAND }

    public static class Properties {
        float hardness;
        boolean requiresTool;
        boolean collision = true;
        boolean solid = true;
        boolean replaceable;
        boolean leaves;
        double height = 1.0;
        int light;
        int maxAge;
        Fluid fluid;
        Support support = Support.NONE;
        List<String> drops;
        BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;

        public static Properties of() { return new Properties(); }

        public Properties strength(float hardness) { this.hardness = hardness; return this; }
        public Properties requiresTool() { requiresTool = true; return this; }
        public Properties noCollision() { collision = false; solid = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties leaves() { leaves = true; return this; }
        public Properties height(double height) { this.height = height; return this; }
        public Properties light(int light) { this.light = light; return this; }
        public Properties ages(int maxAge) { this.maxAge = maxAge; return this; }
        public Properties liquid(Fluid fluid) { this.fluid = fluid; return noCollision().replaceable().noDrops(); }
        public Properties needs(Support support) { this.support = support; return this; }
        /** Item ids dropped when broken, "id" or "id*count"; without this call the block drops its own item. */
        public Properties drops(String... ids) { drops = List.of(ids); return this; }
        public Properties noDrops() { drops = List.of(); return this; }
        public Properties blockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) { blockEntity = factory; return this; }

        public float hardness() { return hardness; }
        public int maxAge() { return maxAge; }
        public List<String> drops() { return drops; }
        public Support support() { return support; }
        public BiFunction<BlockPos, BlockState, BlockEntity> blockEntity() { return blockEntity; }
    }

    /**
     * A state here is just a block plus one age number; Minecraft's states hold a value for each
     * of the block's properties.
     */
    public abstract static class BlockStateBase {
        private final Block block;
        private final int age;

        protected BlockStateBase(Block block, int age) {
            this.block = block;
            this.age = age;
        }

        private Properties props() { return block.properties(); }

        public Block m_60734_() { return block; }
        public int getAge() { return age; }
        /**
         * Only Blocks.AIR counts as air in this stub; in Minecraft cave air and void air are air
         * too.
         */
        public boolean m_60795_() { return block == Blocks.AIR; }
        public boolean m_280296_() { return props().solid; }
        public boolean hasCollision() { return props().collision; }
        public boolean isLeaves() { return props().leaves; }
        public int lightEmission() { return props().light; }
        public boolean m_60713_(Block other) { return block == other; }

        public boolean m_204336_(TagKey<Block> tag) {
            return tag.contains(BuiltInRegistries.BLOCK.m_7981_(block));
        }

        public FluidState m_60819_() {
            Fluid fluid = props().fluid;
            return (fluid != null ? fluid : Fluids.EMPTY).defaultFluidState();
        }

        public float m_60800_(BlockGetter level, BlockPos pos) { return props().hardness; }
        public boolean m_60834_() { return props().requiresTool; }
        public boolean m_247087_() { return props().replaceable; }

        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return block.canSurvive((BlockState) this, level, pos);
        }

        /** A face is sturdy when the block is a full collidable cube. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            // Face, level and position are ignored here, unlike Minecraft, which tests the shape
            // of the given face, so a bottom slab is sturdy underneath but not on top.
            return props().collision && props().height >= 1.0;
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            if (!props().collision) return VoxelShape.empty();
            return props().height >= 1.0 ? VoxelShape.block() : new VoxelShape(List.of(new AABB(0, 0, 0, 1, props().height, 1)));
        }

        @Override
        public String toString() {
            return "Block{" + BuiltInRegistries.BLOCK.m_7981_(block) + "}" + (props().maxAge > 0 ? "[age=" + age + "]" : "");
        }
    }
}
