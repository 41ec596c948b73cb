// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    // filled by BlockItem's constructor
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();
    private static final Map<String, String> NAMES = Map.of("beef", "Raw Beef", "porkchop", "Raw Porkchop",
            "chicken", "Raw Chicken", "mutton", "Raw Mutton", "cod", "Raw Cod", "salmon", "Raw Salmon");
    private static final Set<String> SMALL_WORDS = Set.of("of", "and", "the", "on", "with", "a");

    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
        this.fireResistant = properties.fireResistant;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /**
     * Each call looks the holder up in the item registry and throws if this item is not
     * registered, unlike Minecraft, where every item makes its own intrusive holder in its
     * constructor and returns that.
     */
    public Holder.Reference<Item> m_204114_() {
        return BuiltInRegistries.f_257033_.holderOf(this)
                .orElseThrow(() -> new IllegalStateException("Item not registered: " + getClass().getSimpleName()));
    }

    // English display name from the registry id, e.g. oak_planks -> Oak Planks
    public Component m_41466_() {
        // This stub returns a literal English name built from the registry path. Minecraft instead
        // returns a translatable component keyed by the item's description id. For example,
        // golden_apple gives "Golden Apple", and beef gives "Raw Beef" from the table above.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        String path = id.m_135815_();
        if (NAMES.containsKey(path)) return Component.m_237113_(NAMES.get(path));
        StringBuilder b = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(b.length() > 0 && SMALL_WORDS.contains(word) ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return Component.m_237113_(b.toString());
    }

    public boolean m_41475_() {
        return fireResistant;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean isEdible() {
        return food != null;
    }

    public FoodProperties getFoodProperties() {
        return food;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return false;
    }

    // ticks a use lasts (eating, drawing a bow, raising a shield); 0 = not usable over time
    public int getUseDuration(ItemStack stack) {
        if (food != null) return food.isFastFood() ? 16 : 32;
        return 0;
    }

    // eating: the entity applies the food (effects, hunger for players) and consumes one item
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return isEdible() ? entity.eat(level, stack) : stack;
    }

    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;
        boolean fireResistant;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties properties) {
            food = properties;
            return this;
        }

        public Properties fireResistant() {
            fireResistant = true;
            return this;
        }
    }
}
