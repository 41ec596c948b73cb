// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls onto solid blocks, can be picked up once its delay is over, despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_32045_(stack);
        m_20256_(new Vec3(m_217043_().m_188501_() * 0.2D - 0.1D, 0.2D, m_217043_().m_188501_() * 0.2D - 0.1D));
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        item = stack == null ? ItemStack.f_41583_ : stack;
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void m_32052_(UUID thrower) {
        this.thrower = thrower;
    }

    /** The entity that threw this item, while it is in the same level. */
    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(thrower) : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        fall();
        // Unlike vanilla, nearby equal stacks never merge.
        if (!m_9236_().m_5776_() && ++age >= LIFETIME) m_146870_();
    }

    private void fall() {
        Vec3 v = m_20184_();
        if (m_20069_()) v = new Vec3(v.f_82479_ * 0.99D, v.f_82480_ + (v.f_82480_ < 0.06D ? 5.0E-4D : 0.0D), v.f_82481_ * 0.99D);
        else v = v.m_82520_(0.0D, -0.04D, 0.0D);
        m_20256_(v);
        move(MoverType.SELF, v);
        // Ground friction is fixed at the default block value; vanilla reads the block below, so
        // ice slides further, and halves and reverses downward speed on landing.
        double friction = m_20096_() ? 0.6D * 0.98D : 0.98D;
        v = m_20184_();
        m_20256_(new Vec3(v.f_82479_ * friction, v.f_82480_ * 0.98D, v.f_82481_ * friction));
    }

    /** A player standing on the item takes as much as fits into the inventory. */
    public void playerTouch(Player player) {
        if (m_9236_().m_5776_() || pickupDelay != 0 || item.m_41619_() || !m_6084_()) return;
        // Any player may take it; vanilla can limit pickup to one owner, counts a stat and plays
        // the take animation.
        player.m_150109_().add(item);
        if (item.m_41619_()) m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        m_32045_(tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_);
        if (item.m_41619_()) m_146870_();
    }
}
