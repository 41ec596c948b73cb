// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final String name;

    public Player(Level level, UUID id, String name) {
        super(EntityType.PLAYER, level);
        m_20084_(id);
        this.name = name;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /**
     * Always false in this stub; in Minecraft this method is abstract and each concrete player
     * reports its own game mode.
     */
    public boolean isCreative() {
        return false;
    }

    /** Chat line (actionBar false) or action-bar text; a plain Player shows nothing. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (inventory == null) return ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND: return inventory.getSelected();
            case OFFHAND: return inventory.offhand.get(0);
            case FEET: return inventory.armor.get(0);
            case LEGS: return inventory.armor.get(1);
            case CHEST: return inventory.armor.get(2);
            case HEAD: return inventory.armor.get(3);
            default: return ItemStack.f_41583_;
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (inventory == null) return;
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND: inventory.items.set(inventory.selected, value); break;
            case OFFHAND: inventory.offhand.set(0, value); break;
            case FEET: inventory.armor.set(0, value); break;
            case LEGS: inventory.armor.set(1, value); break;
            case CHEST: inventory.armor.set(2, value); break;
            case HEAD: inventory.armor.set(3, value); break;
            default: break;
        }
    }

    /** Throws the stack forward from the eyes (pickup delay 40); null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.m_32052_(m_20148_());
        Vec3 look = m_20154_();
        // The throw has a fixed speed and direction, unlike Minecraft's, which adds a small random
        // offset to both.
        item.m_20256_(new Vec3(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D));
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    protected void dropAllDeathLoot(DamageSource source) {
        // Neither the keepInventory rule nor curse of vanishing is checked; Minecraft drops
        // nothing under keepInventory and destroys vanishing items first.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8016_(i);
            if (!stack.m_41619_()) m_19983_(stack);
        }
    }

    /** Host wiring for a right click on an entity. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        if (entity instanceof Mob mob) return mob.interact(this, hand);
        return InteractionResult.PASS;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().m_5776_() || !m_6084_()) return;
        foodData.tick(this);
        if (m_5833_()) return;
        for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> e.m_6084_())) {
            item.playerTouch(this);
        }
    }
}
