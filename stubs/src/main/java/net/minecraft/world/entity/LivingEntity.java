// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.Multimap;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, attributes, equipment, effects, item use, arm swing, damage and death for living
 * entities; baseTick and m_8119_ drive them each tick, and travel moves the entity.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private static final UUID SPRINTING_MODIFIER_ID = UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");
    private static final int DEATH_REMOVAL_TICKS = 20;

    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public boolean f_20911_;
    public int f_20913_;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    private float absorptionAmount;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean usingItem;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) throw new IllegalStateException("Entity " + type + " has no attributes (DefaultAttributes)");
        attributes = supplier.createInstances();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            lastEquipment.put(slot, ItemStack.f_41583_);
        }
        setHealth(m_21233_());
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge also adds its swim speed, name tag distance, gravity and step height attributes
        // here; this stub has only these five, so m_21133_ throws for any of the others.
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_)
                .add(Attributes.f_22284_).add(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_HEALTH_ID, 1.0f);
    }

    // ---- health ----

    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void setHealth(float health) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0f, Math.min(m_21233_(), health))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0.0f; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0f; }

    public void m_5634_(float amount) {
        float health = m_21223_();
        if (health > 0.0f) setHealth(health + amount);
    }

    public float m_6103_() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0f, amount); }

    // ---- attributes ----

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + Attributes.nameOf(attribute));
        return instance.m_22135_();
    }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    public float m_6113_() {
        AttributeInstance speed = attributes.get(Attributes.f_22279_);
        return speed == null ? 0.0f : (float) speed.m_22135_();
    }

    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        AttributeInstance speed = attributes.get(Attributes.f_22279_);
        if (speed == null) return;
        speed.removeModifier(SPRINTING_MODIFIER_ID);
        if (sprinting) speed.addTransientModifier(new AttributeModifier(SPRINTING_MODIFIER_ID, "Sprinting speed boost", 0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public MobType m_6336_() { return MobType.UNDEFINED; }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotOf(hand), stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    private static EquipmentSlot slotOf(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public void m_21166_(EquipmentSlot slot) {
        byte event = switch (slot) {
            case MAINHAND -> 47; case OFFHAND -> 48; case HEAD -> 49; case CHEST -> 50; case FEET -> 52; case LEGS -> 51;
        };
        m_9236_().m_7605_(this, event);
    }

    public void m_21190_(InteractionHand hand) { m_21166_(slotOf(hand)); }

    // Item attribute modifiers (sword damage, armour points ...) follow what is held and worn.
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot);
            ItemStack before = lastEquipment.get(slot);
            if (ItemStack.m_150942_(now, before) && now.m_41613_() == before.m_41613_()) continue;
            if (!before.m_41619_()) forEachModifier(before.m_41638_(slot), (instance, m) -> instance.removeModifier(m.getId()));
            if (!now.m_41619_()) forEachModifier(now.m_41638_(slot), (instance, m) -> {
                instance.removeModifier(m.getId());
                instance.addTransientModifier(m);
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    private void forEachModifier(Multimap<Attribute, AttributeModifier> modifiers, java.util.function.BiConsumer<AttributeInstance, AttributeModifier> action) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) action.accept(instance, modifier);
        });
    }

    // ---- arm swing ----

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The game resets once half of a swing duration has passed, and haste and mining fatigue
        // change that duration; this stub always uses 3. On a server the game also broadcasts the
        // swing animation, while this stub ignores updateSelf and sends nothing.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            swingingArm = hand;
        }
    }

    private void updateSwingTime() {
        if (f_20911_) {
            // Always six ticks in this stub; in the game the length follows haste and mining
            // fatigue.
            if (++f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
    }

    // ---- item use ----

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || usingItem || stack.m_41779_() <= 0) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
        usedHand = hand;
        usingItem = true;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
        usingItem = false;
    }

    public boolean m_6117_() { return usingItem; }
    public ItemStack m_21211_() { return useItem; }
    public InteractionHand m_7655_() { return usedHand; }
    public int m_21252_() { return usingItem ? useItem.m_41779_() - useItemRemaining : 0; }

    // Counts the use down only; the use is completed after aiStep (see m_8119_), so a subclass's aiStep sees the last tick first.
    private void updatingUsingItem() {
        if (!usingItem) return;
        ItemStack inHand = m_21120_(usedHand);
        if (inHand != useItem && !ItemStack.m_150942_(inHand, useItem)) {
            m_5810_();
            return;
        }
        useItem = inHand;
        if (useItemRemaining > 0) useItemRemaining--;
    }

    protected void completeUsingItem() {
        InteractionHand hand = usedHand;
        ItemStack used = useItem;
        ItemStack result = used.m_41671_(m_9236_(), this);
        if (result != used) m_21008_(hand, result);
        m_5810_();
    }

    // Eating: food effects by chance, then one item is consumed.
    public ItemStack eat(Level level, ItemStack stack) {
        if (stack.m_41614_()) {
            FoodProperties food = stack.getFoodProperties(this);
            if (food != null && !level.m_5776_())
                for (Pair<MobEffectInstance, Float> effect : food.m_38749_())
                    if (effect.getFirst() != null && random.m_188501_() < effect.getSecond()) addEffect(new MobEffectInstance(effect.getFirst()));
            stack.m_41774_(1);
        }
        return stack;
    }

    // The head's yaw, which judges what a raised shield faces; a living entity's head turns with its body (Mob overrides).
    public float m_6080_() { return m_146908_(); }

    public boolean isBlocking() {
        // This stub tests for ShieldItem, while Forge asks the item whether it can block with a
        // shield, so other blocking items never block here.
        return usingItem && useItem.m_41720_() instanceof ShieldItem && useItem.m_41779_() - useItemRemaining >= 5;
    }

    private boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (!isBlocking() || source.bypassesShield() || from == null) return false;
        Vec3 toMe = m_20182_().m_82546_(from).m_82541_();
        double yaw = -m_6080_() * (Math.PI / 180.0);
        return toMe.f_82479_ * Math.sin(yaw) + toMe.f_82481_ * Math.cos(yaw) < 0.0;
    }

    // ---- effects ----

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return Collections.unmodifiableCollection(activeEffects.values()); }

    /**
     * Unlike the game, this stub has no canBeAffected check and fires no Forge effect events, so
     * effects the game refuses, such as poison on undead, are applied here.
     */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        MobEffectInstance current = activeEffects.get(effect);
        if (current == null) {
            activeEffects.put(effect, new MobEffectInstance(instance));
            effect.addAttributeModifiers(this, instance.m_19564_());
            return true;
        }
        int oldAmplifier = current.m_19564_();
        if (!current.update(instance)) return false;
        effect.removeAttributeModifiers(this, oldAmplifier);
        effect.addAttributeModifiers(this, current.m_19564_());
        return true;
    }

    public boolean removeEffect(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.removeAttributeModifiers(this, removed.m_19564_());
        return removed != null;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        return true;
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values()))
            if (activeEffects.get(instance.m_19544_()) == instance && !instance.tick(this)) removeEffect(instance.m_19544_());
    }

    /**
     * In the game this is true for undead mobs, and water breathing is checked on its own; here
     * only the water breathing effect counts, so undead drown.
     */
    public boolean canBreatheUnderwater() { return m_21023_(MobEffects.WATER_BREATHING); }

    // ---- damage and death ----

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = f_19797_;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return m_213877_() || source.m_269533_(DamageTypeTags.f_268745_) && (m_5825_() || m_21023_(MobEffects.FIRE_RESISTANCE));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || isInvulnerableTo(source) || m_21224_()) return false;
        boolean blocked = false;
        if (amount > 0.0f && isDamageSourceBlocked(source)) {
            m_7909_(amount);
            amount = 0.0f;
            blocked = true;
            if (source.getDirectEntity() instanceof LivingEntity attacker && !source.isProjectile())
                attacker.m_147240_(0.5, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        }
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) setLastHurtByMob(attacker);
        if (fresh) {
            // The game sends an ordinary hit as a damage event packet rather than entity event 2;
            // the shield event 29 matches.
            m_9236_().m_7605_(this, (byte) (blocked ? 29 : 2));
            var direct = source.getDirectEntity();
            if (direct != null && !blocked) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_() && !checkTotemDeathProtection(source)) m_6667_(source);
        return !blocked || amount > 0.0f;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (amount <= 0.0f) return;
        if (!source.bypassesArmor()) {
            m_6472_(source, amount);
            float armor = m_21230_();
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float t = 2.0f + toughness / 4.0f;
            float effective = Math.max(armor * 0.2f, Math.min(armor - amount / t, 20.0f));
            amount = amount * (1.0f - effective / 25.0f);
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        // The game skips resistance for every damage type in its bypasses-resistance tag, not only
        // falling out of the world. It also cuts damage by armour enchantment protection, which
        // this stub leaves out.
        if (resistance != null && source.type() != net.minecraft.world.damagesource.DamageSources.OUT_OF_WORLD)
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0f, 0.0f);
        float afterAbsorption = Math.max(amount - absorptionAmount, 0.0f);
        setAbsorptionAmount(absorptionAmount - (amount - afterAbsorption));
        if (afterAbsorption > 0.0f) setHealth(m_21223_() - afterAbsorption);
    }

    protected void m_6472_(DamageSource source, float amount) {
    }

    protected void m_7909_(float amount) {
    }

    // A totem of undying in either hand is used up instead of dying.
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.type() == net.minecraft.world.damagesource.DamageSources.OUT_OF_WORLD) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            if (!stack.m_150930_(Items.f_42747_)) continue;
            stack.m_41774_(1);
            setHealth(1.0f);
            removeAllEffects();
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
            m_9236_().m_7605_(this, (byte) 35);
            return true;
        }
        return false;
    }

    // Melee hit on the target; a bare living entity has no attack (Mob overrides).
    public boolean m_7327_(Entity target) {
        return false;
    }

    public void m_147240_(double strength, double x, double z) {
        AttributeInstance resistance = attributes.get(Attributes.f_22278_);
        strength *= 1.0 - (resistance == null ? 0.0 : resistance.m_22135_());
        if (strength <= 0.0) return;
        Vec3 v = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_();
        push = new Vec3(push.f_82479_ * strength, 0.0, push.f_82481_ * strength);
        m_20256_(new Vec3(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_,
                v.f_82481_ / 2.0 - push.f_82481_));
    }

    @Override
    protected void causeFallDamage(float distance) {
        // The game also subtracts the jump boost level before rounding up, so a mob with jump
        // boost takes more fall damage here than in the game.
        int damage = (int) Math.ceil(distance - 3.0f);
        if (damage > 0) m_6469_(m_269291_().fall(), damage);
    }

    @Override
    protected void onBelowWorld() {
        m_6469_(m_269291_().outOfWorld(), 4.0f);
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        dead = true;
        if (!m_9236_().m_5776_()) {
            dropAllDeathLoot(source);
            m_9236_().m_7605_(this, (byte) 3);
        }
    }

    // Loot of the dying entity (mobs drop their kind of items); nothing for a bare living entity.
    protected void dropAllDeathLoot(DamageSource source) {
    }

    private void tickDeath() {
        // The game never calls m_6667_ from here. This stub does, so an entity whose health
        // reaches zero by setHealth alone still drops loot and broadcasts event 3.
        if (!dead) m_6667_(m_269291_().generic());
        if (++deathTime >= DEATH_REMOVAL_TICKS && !m_213877_()) m_146870_();
    }

    // ---- senses, movement ----

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82557_(from) > 128.0 * 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    public boolean m_6147_() {
        if (m_5833_()) return false;
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(m_9236_().m_8055_(m_20183_()).m_60734_());
        if (id == null) return false;
        String path = id.m_135815_();
        // This stub matches block path names instead of the game's climbable block tag, and it has
        // no case for an open trapdoor over a ladder.
        return path.equals("ladder") || path.equals("scaffolding") || path.endsWith("vine") || path.endsWith("vines");
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (m_9236_().m_5776_()) return;
        if (m_6084_()) {
            if (m_204029_(FluidTags.f_13131_) && !canBreatheUnderwater()) {
                setAirSupply(m_20146_() - 1);
                if (m_20146_() <= -20) {
                    setAirSupply(0);
                    m_6469_(m_269291_().drown(), 2.0f);
                }
            } else if (m_20146_() < getMaxAirSupply()) {
                setAirSupply(Math.min(m_20146_() + 4, getMaxAirSupply()));
            }
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        detectEquipmentUpdates();
        tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (m_21224_()) tickDeath();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        updatingUsingItem();
        updateSwingTime();
        m_8107_();
        if (!m_9236_().m_5776_() && usingItem && useItemRemaining <= 0) completeUsingItem();
    }

    public void m_8107_() {
        if (!m_21224_() && !m_9236_().m_5776_()) serverAiStep();
        travel();
    }

    // The mind of the entity (goals, navigation, controls); Mob overrides it.
    protected void serverAiStep() {
    }

    // Moves by deltaMovement with block collision, then gravity and friction for the next tick.
    protected void travel() {
        move(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        if (m_20069_() || m_20077_()) {
            double drag = m_20069_() ? 0.8 : 0.5;
            m_20256_(new Vec3(v.f_82479_ * drag, v.f_82480_ * drag - 0.02, v.f_82481_ * drag));
        } else {
            // The game multiplies 0.91 by the friction of the block underfoot, which is 0.6 for
            // most blocks but higher on ice, and it adds movement input. Here ground friction is
            // always 0.546 and input is ignored.
            double friction = m_20096_() ? 0.6 * 0.91 : 0.91;
            m_20256_(new Vec3(v.f_82479_ * friction, (v.f_82480_ - 0.08) * 0.98, v.f_82481_ * friction));
        }
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        tag.m_128405_("HurtTime", hurtTime);
        tag.m_128405_("DeathTime", deathTime);
        ListTag attributeList = new ListTag();
        for (AttributeInstance instance : attributes.values()) attributeList.add(instance.save());
        tag.m_128365_("Attributes", attributeList);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) effects.add(instance.save(new CompoundTag()));
            tag.m_128365_("ActiveEffects", effects);
        }
        ListTag hands = new ListTag();
        // The game saves HandItems and ArmorItems in Mob, not LivingEntity, so in this stub every
        // living entity writes them.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) hands.add(saveStack(m_6844_(slot)));
        tag.m_128365_("HandItems", hands);
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) armor.add(saveStack(m_6844_(slot)));
        tag.m_128365_("ArmorItems", armor);
    }

    private static CompoundTag saveStack(ItemStack stack) {
        return stack.m_41619_() ? new CompoundTag() : stack.m_41739_(new CompoundTag());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        setAbsorptionAmount(tag.m_128457_("AbsorptionAmount"));
        ListTag attributeList = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attributeList.size(); i++) {
            CompoundTag entry = attributeList.m_128728_(i);
            Attribute attribute = Attributes.byName(entry.m_128461_("Name"));
            AttributeInstance instance = attribute == null ? null : attributes.get(attribute);
            if (instance != null) instance.load(entry);
        }
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.load(effects.m_128728_(i));
            if (instance != null) addEffect(instance);
        }
        if (tag.m_128425_("Health", 99)) setHealth(tag.m_128457_("Health"));
        hurtTime = tag.m_128451_("HurtTime");
        deathTime = tag.m_128451_("DeathTime");
        loadStacks(tag.m_128437_("HandItems", 10), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        loadStacks(tag.m_128437_("ArmorItems", 10), EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    private void loadStacks(ListTag list, EquipmentSlot... slots) {
        if (list.size() != slots.length) return;
        for (int i = 0; i < slots.length; i++) {
            CompoundTag entry = list.m_128728_(i);
            m_8061_(slots[i], entry.isEmpty() ? ItemStack.f_41583_ : ItemStack.m_41712_(entry));
        }
    }
}
