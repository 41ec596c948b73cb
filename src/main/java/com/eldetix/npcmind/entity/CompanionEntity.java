/*
 * Runs a player-like companion mob on the server with its own hunger model, a 36-slot bag,
 * equipment and a set of memory and state objects. The living tick finishes or cancels meals and
 * applies hunger regeneration and starvation, while the entity tick records moves, counts down
 * animations, picks up drops, collects furnace output and then hands control to the inventory,
 * kernel, state and skill tickers. The owner's UUID gates following, item hand-over and speech,
 * and owner chat is normalized and passed to an asynchronous planner. Saving and loading use
 * matching tag keys, store equipment and inventory as slot-keyed lists, and call each state
 * object's save and load in the same order.
 */
package com.eldetix.npcmind.entity;

import com.mojang.datafixers.util.Pair;
import com.eldetix.npcmind.advanced.AdaptiveCombatController;
import com.eldetix.npcmind.advanced.CombatLearning;
import com.eldetix.npcmind.advanced.CompanionMeleeGoal;
import com.eldetix.npcmind.advanced.CompanionRangedGoal;
import com.eldetix.npcmind.advanced.ExperimentJournal;
import com.eldetix.npcmind.advanced.PlayerCombatParity;
import com.eldetix.npcmind.advanced.SurvivalGuard;
import com.eldetix.npcmind.agent.PlanExecutionController;
import com.eldetix.npcmind.autonomy.AutonomyState;
import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.CompanionState;
import com.eldetix.npcmind.state.CraftingKnowledge;
import com.eldetix.npcmind.state.DecisionJournal;
import com.eldetix.npcmind.state.LongTermGoal;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.state.TeachingMemory;
import com.eldetix.npcmind.state.WorldMemory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public class CompanionEntity extends PathfinderMob {
    /**
     * Shared by every companion; when no sink is set, say() falls back to a plain chat line sent
     * to the owner.
     */
    private static volatile CompanionSpeech speechSink;
    private static final Map<UUID, Long> PICKUP_READY_AT = new ConcurrentHashMap<>();
    private static final String OWNER_TAG = "Owner";
    /**
     * Synced food points; setFoodLevel clamps them to 0..MAX_FOOD.
     */
    private static final EntityDataAccessor<Integer> FOOD_LEVEL = SynchedEntityData.m_135353_(CompanionEntity.class, EntityDataSerializers.f_135028_);
    private static final int MAX_FOOD = 20;
    /**
     * Synced saturation; setFoodSaturation keeps it between 0 and the current food level.
     */
    private static final EntityDataAccessor<Float> FOOD_SATURATION = SynchedEntityData.m_135353_(CompanionEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Unsynced buffer: each full 4 points drains one saturation point, or one food point when
     * saturation is zero. It is persisted as FoodExhaustion.
     */
    private float foodExhaustion = 0.0f;
    /**
     * Hotbar index, clamped to 0..8 by setSelectedSlot.
     */
    private static final EntityDataAccessor<Integer> SELECTED_SLOT = SynchedEntityData.m_135353_(CompanionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current animation code, reset to 0 by the entity tick once animationActionTicks runs out.
     */
    private static final EntityDataAccessor<Byte> ANIMATION_ACTION = SynchedEntityData.m_135353_(CompanionEntity.class, EntityDataSerializers.f_135027_);
    private byte animationActionTicks = 0;
    private int eatingTicks = 0;
    /**
     * A non-empty eatingStack means a meal is in progress; eatingRestore holds the main-hand item
     * to put back when the meal ends or is cut short.
     */
    private ItemStack eatingStack = ItemStack.f_41583_;
    private ItemStack eatingRestore = ItemStack.f_41583_;
    private UUID owner;
    private boolean followEnabled = false;
    private boolean friendlyCombat = false;
    private static final String CANONICAL_NAME = "Steve";
    /**
     * The constructor and load both reset this to CANONICAL_NAME, so the saved DisplayName is
     * never read back.
     */
    private String displayName = CANONICAL_NAME;
    /**
     * Saved and loaded by slot index; loading ignores indices outside 0..35.
     */
    private final SimpleContainer inventory = new SimpleContainer(36);
    private final CombatLearning combatLearning = new CombatLearning(this);
    private final SurvivalGuard.State survivalState = new SurvivalGuard.State();
    private final CompanionState companionState = new CompanionState();
    private final SkillProgression skills = new SkillProgression();
    private final TeachingMemory teaching = new TeachingMemory();
    private final CraftingKnowledge craftingKnowledge = new CraftingKnowledge();
    private final WorldMemory worldMemory = new WorldMemory();
    private final LongTermGoal goal = new LongTermGoal();
    private final ActionPermissions permissions = new ActionPermissions();
    private final DecisionJournal decisions = new DecisionJournal();
    private final ExperimentJournal experiments = new ExperimentJournal();
    private final AutonomyState autonomy = new AutonomyState();
    private final com.eldetix.npcmind.team.CompanionTeam team = new com.eldetix.npcmind.team.CompanionTeam();
    /**
     * A null position means no smelt job; the output id may be blank and the start tick is -1
     * while idle.
     */
    private BlockPos smeltJobPos;
    private String smeltJobOutput = "";
    private long smeltJobStartedTick = -1L;

    // Totem tracking: a shield put aside for a totem is kept in displacedShield.
    // Both fields are persisted to NBT.
    private boolean shieldDisplacedByTotem = false;
    private ItemStack displacedShield = ItemStack.f_41583_;

    /** Whether a shield is currently displaced because the companion is holding a totem. */
    public boolean isShieldDisplacedByTotem() { return shieldDisplacedByTotem; }
    /** The shield saved when it was unequipped to hold a totem. Empty slot when no shield displaced. */
    public ItemStack getDisplacedShield() { return displacedShield; }
    /** Stores a copy of the displaced shield (empty when null). */
    public void rememberDisplacedShield(ItemStack shield) {
        this.displacedShield = shield == null ? ItemStack.f_41583_ : shield.m_41777_();
    }
    public void clearDisplacedShield() {
        this.displacedShield = ItemStack.f_41583_;
    }
    public void setShieldDisplacedByTotem(boolean value) {
        this.shieldDisplacedByTotem = value;
    }

    public CompanionEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21530_();
        this.displayName = CANONICAL_NAME;
        m_6593_(Component.m_237113_(CANONICAL_NAME));
        m_20340_(true);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence; ranged and melee share priority 1, and following comes
        // next with a start distance of 3 and a limit of 24.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CompanionRangedGoal(this));
        this.f_21345_.m_25352_(1, new CompanionMeleeGoal(this, 1.2D));
        this.f_21345_.m_25352_(2, new FollowOwnerGoal(this, 1.05D, 3.0F, 24.0F));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starting values: full food (20), saturation 5, slot 0, no animation.
        this.f_19804_.m_135372_(FOOD_LEVEL, MAX_FOOD);
        this.f_19804_.m_135372_(FOOD_SATURATION, 5f);
        this.f_19804_.m_135372_(SELECTED_SLOT, 0);
        this.f_19804_.m_135372_(ANIMATION_ACTION, (byte) 0);
    }

    public boolean isEating() { return !eatingStack.m_41619_(); }

    private boolean rangedMode = false;
    public boolean isRangedMode() { return rangedMode; }
    public void setRangedMode(boolean v) { this.rangedMode = v; }

    public int getFoodLevel() { return this.f_19804_.m_135370_(FOOD_LEVEL); }
    public void setFoodLevel(int value) { this.f_19804_.m_135381_(FOOD_LEVEL, Math.max(0, Math.min(MAX_FOOD, value))); }
    public int getMaxFoodLevel() { return MAX_FOOD; }
    public float getFoodSaturation() { return this.f_19804_.m_135370_(FOOD_SATURATION); }
    /**
     * The cap tracks food level, so with 6 food a request for 10 saturation stores 6.
     */
    public void setFoodSaturation(float value) { this.f_19804_.m_135381_(FOOD_SATURATION, Math.max(0f, Math.min(getFoodLevel(), Math.min(MAX_FOOD, value)))); }
    /**
     * Example: with 3.5 buffered, adding 3 gives 6.5, which drains one point and leaves 2.5.
     * Non-positive amounts are ignored.
     */
    public void addFoodExhaustion(float amount) {
        if (amount <= 0f) return;
        foodExhaustion += amount;
        while (foodExhaustion >= 4f) {
            foodExhaustion -= 4f;
            if (getFoodSaturation() > 0f) setFoodSaturation(Math.max(0f, getFoodSaturation() - 1f));
            else if (getFoodLevel() > 0) setFoodLevel(getFoodLevel() - 1);
        }
    }

    public int getSelectedSlot() { return this.f_19804_.m_135370_(SELECTED_SLOT); }
    public void setSelectedSlot(int slot) { this.f_19804_.m_135381_(SELECTED_SLOT, Math.max(0, Math.min(8, slot))); }
    public byte getAnimationAction() { return this.f_19804_.m_135370_(ANIMATION_ACTION); }
    /**
     * Ticks are clamped to 0..20 so they fit the byte counter; actions 1 and 2 also swing the main
     * hand on the server.
     */
    public void playAnimationAction(byte action, int ticks) {
        this.f_19804_.m_135381_(ANIMATION_ACTION, action);
        this.animationActionTicks = (byte) Math.max(0, Math.min(20, ticks));
        if ((action == 1 || action == 2) && !this.m_9236_().m_5776_()) this.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Needs real hunger and never picks golden food.
     */
    public boolean startEatingFromInventory() { return eat(false, false); }
    /**
     * Also lets a full but hurt companion eat; golden food is allowed only when emergency is true.
     */
    public boolean startEating(boolean emergency) { return eat(true, emergency); }

    /**
     * Picks the best harmless food in the bag, moves one item into the main hand and starts using
     * it; aiStep then counts down and finishes the meal.
     */
    private boolean eat(boolean allowHurtEating, boolean allowGolden) {
        if (m_6117_() || this.m_9236_().m_5776_()) return false;
        boolean hungry = getFoodLevel() < MAX_FOOD;
        boolean hurt = m_21223_() < m_21233_() - 1f;
        // Refuses when food is full, unless hurt eating is allowed and health is more than 1 below
        // max.
        if (!hungry && (!allowHurtEating || !hurt)) return false;
        int best = -1; double bestScore = -1;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !stack.m_41614_()) continue;
            boolean enchanted = stack.m_150930_(Items.f_42437_);
            boolean golden = enchanted || stack.m_150930_(Items.f_42436_);
            if (golden && !allowGolden) continue;
            FoodProperties fp = stack.getFoodProperties(this); if (fp == null) continue;
            boolean harmful = false;
            for (Pair<MobEffectInstance, Float> effect : fp.m_38749_()) if (effect.getFirst().m_19544_().m_19483_() == MobEffectCategory.HARMFUL) { harmful = true; break; }
            if (harmful) continue;
            // Score is nutrition plus nutrition times saturation modifier, e.g. 8 and 0.8 give
            // 14.4. The +100 and +200 bonuses make allowed golden food outrank ordinary food, and
            // the strict > keeps the first slot on ties.
            double score = fp.m_38744_() + fp.m_38744_() * fp.m_38745_();
            if (golden) score += enchanted ? 200 : 100;
            if (score > bestScore) { bestScore = score; best = i; }
        }
        if (best < 0) return false;
        // Takes a single item out of the chosen slot; the rest stays in the bag.
        ItemStack one = inventory.m_8020_(best).m_41620_(1); if (one.m_41619_()) return false;
        eatingRestore = m_21205_().m_41777_(); eatingStack = one.m_41777_(); m_8061_(EquipmentSlot.MAINHAND, one);
        // Duration is the item's use time, at least 1 tick; the animation is capped at 20 ticks
        // while the countdown can run longer.
        eatingTicks = Math.max(1, one.m_41779_()); playAnimationAction((byte)3, Math.min(20, eatingTicks)); this.m_6672_(InteractionHand.MAIN_HAND); inventory.m_6596_();
        return true;
    }

    /**
     * Each worn armor piece loses amount/4 rounded down, at least 1, so a hit of 10 costs 2. A
     * piece is skipped for the tagged damage type when its item passes the item check.
     */
    @Override protected void m_6472_(DamageSource source, float amount) {
        if (amount <= 0f) return; int damage = Math.max(1, (int) Math.floor(amount / 4f));
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = m_6844_(slot); if (!stack.m_41619_() && stack.m_41763_()) {
                if (stack.m_41720_().m_41475_() && source.m_269533_(DamageTypeTags.f_268745_)) continue;
                stack.m_41622_(damage, this, e -> e.m_21166_(slot));
            }
        }
    }

    /**
     * Melee goes through PlayerCombatParity with a computed delay; non-living targets are never
     * hit.
     */
    @Override public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity living) {
            return PlayerCombatParity.attack(this, living, PlayerCombatParity.attackDelayTicks(this));
        }
        return false;
    }

    /**
     * Only blocks of 3 or more wear the shield, by 1 + floor(amount), so 5.5 costs 6. A broken
     * shield empties its hand slot, stops use and plays a sound pitched 0.8 to 1.2.
     */
    @Override protected void m_7909_(float amount) {
        ItemStack shield = m_21211_(); if (this.m_9236_().m_5776_() || !(shield.m_41720_() instanceof ShieldItem) || amount < 3f) return;
        int wear = 1 + (int) Math.floor(amount); InteractionHand hand = this.m_7655_();
        shield.m_41622_(wear, this, e -> e.m_21190_(hand));
        if (shield.m_41619_()) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, ItemStack.f_41583_); m_5810_(); this.m_5496_(SoundEvents.f_12347_, 0.8f, 0.8f + this.m_217043_().m_188501_() * 0.4f); }
    }

    @Override public void m_8107_() {
        // A meal is recorded but the hand is no longer in use, so the meal was interrupted: the
        // food goes back to the bag and the previous item is held again.
        if (!this.m_9236_().m_5776_() && !eatingStack.m_41619_() && !m_6117_()) { inventory.m_19173_(eatingStack.m_41777_()); m_8061_(EquipmentSlot.MAINHAND, eatingRestore); eatingRestore = ItemStack.f_41583_; eatingStack = ItemStack.f_41583_; }
        if (!this.m_9236_().m_5776_() && m_6117_() && m_7655_() == InteractionHand.MAIN_HAND && !eatingStack.m_41619_()) {
            if (eatingTicks > 0) eatingTicks--;
            // Finishes the meal once the countdown reaches zero.
            if (eatingTicks <= 0) {
                ItemStack food = m_21211_().m_41777_();
                try { if (!food.m_41619_() && food.m_41614_()) {
                    // Nutrition gain is at least 1 even without properties; saturation gain is
                    // nutrition times modifier times 2, e.g. 6 and 0.6 give 7.2, capped at the new
                    // food level.
                    FoodProperties props = food.getFoodProperties(this); ItemStack result = food.m_41671_(this.m_9236_(), this);
                    int nutrition = (props == null ? 0 : props.m_38744_());
                    int gain = Math.max(1, nutrition); setFoodLevel(getFoodLevel() + gain);
                    float saturationGain = props == null ? 0f : props.m_38744_() * props.m_38745_() * 2f; setFoodSaturation(Math.min(getFoodLevel(), getFoodSaturation() + saturationGain));
                    this.getCompanionState().eatEvent();
                    // Any leftover item from eating goes back into the bag.
                    if (!result.m_41619_()) inventory.m_19173_(result.m_41777_());
                } } catch (Throwable ignored) { if (!food.m_41619_()) inventory.m_19173_(food.m_41777_()); }
                finally { m_5810_(); this.m_8061_(EquipmentSlot.MAINHAND, eatingRestore); eatingRestore = ItemStack.f_41583_; eatingStack = ItemStack.f_41583_; }
            }
        }
        super.m_8107_();
        if (!this.m_9236_().m_5776_()) {
            // Two movement conditions each add 0.01 exhaustion per tick; the second needs vertical
            // speed below -0.08.
            if (this.m_20142_()) addFoodExhaustion(0.01f);
            if (!this.m_20159_() && !this.m_20096_() && this.m_20184_().f_82480_ < -0.08) addFoodExhaustion(0.01f);
            // With food at 18 or more, a hurt companion heals 1 every 80 ticks for 3 exhaustion;
            // since the tick check is part of the condition, other ticks fall through to the
            // saturation branch, which heals every 10 ticks. At 0 food and outside Peaceful, it
            // takes 1 damage every 80 ticks while health is above 10 on Easy or above 1 on other
            // difficulties.
            if (getFoodLevel() >= MAX_FOOD - 2 && this.m_21223_() < this.m_21233_() && this.f_19797_ % 80 == 0) { this.m_5634_(1f); addFoodExhaustion(3f); }
            else if (getFoodSaturation() > 0f && this.m_21223_() < this.m_21233_() && this.f_19797_ % 10 == 0) { this.m_5634_(1f); addFoodExhaustion(3f); }
            else if (getFoodLevel() == 0 && this.f_19797_ % 80 == 0) { net.minecraft.world.Difficulty difficulty = this.m_9236_().m_46791_(); if (difficulty != net.minecraft.world.Difficulty.PEACEFUL) { float floor = difficulty == net.minecraft.world.Difficulty.EASY ? 10f : 1f; if (this.m_21223_() > floor) this.m_6469_(this.m_269291_().m_269064_(), 1f); } }
            // Outside combat, it checks every second for food at 6 or below, and every 5 seconds
            // for health below 70%, the second check allowing hurt eating without golden food.
            if (this.f_19797_ % 20 == 0 && getFoodLevel() <= 6 && !this.isFriendlyCombat() && this.m_5448_() == null) startEatingFromInventory();
            if (this.f_19797_ % 100 == 0 && this.m_5448_() == null && !this.isFriendlyCombat() && this.m_21223_() < this.m_21233_() * 0.7f) startEating(false);
        }
    }
    public void setOwner(UUID id) { this.owner = id; }
    public void setFollowEnabled(boolean enabled) { this.followEnabled = enabled; }
    public boolean isFollowEnabled() { return followEnabled; }
    public void setFriendlyCombat(boolean enabled) { this.friendlyCombat = enabled; }
    public boolean isFriendlyCombat() { return friendlyCombat; }
    public UUID getOwner() { return owner; }

    /**
     * Lets only the owner hand over the held stack by sneaking and right-clicking, and only when a
     * subclass enables allowDirectItemTransfer.
     */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (!allowDirectItemTransfer()) return InteractionResult.PASS;
        if (player == null || owner == null || !owner.equals(player.m_20148_())) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_()) return InteractionResult.PASS;
        if (!player.m_6144_()) {
            // Without sneaking, shows the action-bar hint once, for the main hand on the server.
            if (!this.m_9236_().m_5776_() && hand == InteractionHand.MAIN_HAND) player.m_5661_(Component.m_237113_("Shift + كليك يمين لإعطائي الغرض"), true);
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; the server does the transfer.
        if (this.m_9236_().m_5776_()) return InteractionResult.m_19078_(true);
        int before = held.m_41613_();
        // Returns whatever the companion did not take; the player's hand is replaced by that
        // remainder only when something was taken.
        ItemStack remainder = CompanionItemHandler.accept(this, held, player, true);
        int consumed = before - remainder.m_41613_();
        if (consumed <= 0) return InteractionResult.PASS;
        player.m_21008_(hand, remainder);
        return InteractionResult.CONSUME;
    }

    protected boolean allowDirectItemTransfer() { return false; }

    public Container getCompanionInventory() { return inventory; }
    public CombatLearning getCombatLearning() { return combatLearning; }
    public SurvivalGuard.State survivalState() { return survivalState; }
    public CompanionState getCompanionState() { return companionState; }
    public SkillProgression getSkills() { return skills; }
    public TeachingMemory getTeachingMemory() { return teaching; }
    public CraftingKnowledge getCraftingKnowledge() { return craftingKnowledge; }
    public WorldMemory getWorldMemory() { return worldMemory; }
    public LongTermGoal getGoal() { return goal; }
    public ActionPermissions getPermissions() { return permissions; }
    public DecisionJournal getDecisions() { return decisions; }
    public ExperimentJournal getExperiments() { return experiments; }
    public AutonomyState getAutonomy() { return autonomy; }
    public com.eldetix.npcmind.team.CompanionTeam getTeamState() { return team; }
    /**
     * Records the furnace position, output id (blank when null) and start tick for tickSmeltJob to
     * poll.
     */
    public void startSmeltJob(BlockPos pos, String outputId) { smeltJobPos = pos.m_7949_(); smeltJobOutput = outputId == null ? "" : outputId; smeltJobStartedTick = this.f_19797_; }
    private int pickupTicks;
    /**
     * Keeps the longer of the current and requested windows, so a shorter request never cuts an
     * active one.
     */
    public void enablePickup(int ticks) { pickupTicks = Math.max(pickupTicks, ticks); }

    /**
     * Runs on even ticks while alive and absorbs drops within 2.25 blocks (squared distance up to
     * 5.0625) through CompanionItemHandler.
     */
    private void collectNearbyDrops() {
        if (this.m_9236_().m_5776_() || this.f_19797_ % 2 != 0 || !this.m_6084_()) return;
        double pickupRadius = 2.25D;
        for (ItemEntity drop : this.m_9236_().m_6443_(ItemEntity.class, this.m_20191_().m_82377_(pickupRadius, 1.25D, pickupRadius), e -> collectable(e) && !e.m_32063_() && e.m_20280_(this) <= 5.0625D)) {
            ItemStack before = drop.m_32055_().m_41777_();
            ItemStack remainder = CompanionItemHandler.accept(this, before, null, false);
            int consumed = before.m_41613_() - remainder.m_41613_();
            if (consumed <= 0) continue; // full inventory (or rejected): keep item on ground
            // A drop that was fully taken is removed; otherwise it keeps only the remainder.
            if (remainder.m_41619_()) drop.m_146870_(); else drop.m_32045_(remainder);
            inventory.m_6596_();
            this.m_9236_().m_7605_(this, (byte)7);
        }
        // While pickup is enabled and no task moves the body, it walks to the nearest drop within 8 blocks.
        if (pickupTicks > 0 && (pickupTicks -= 2) > 0 && !com.eldetix.npcmind.task.TaskManager.isActive(this)) this.m_9236_().m_6443_(ItemEntity.class, this.m_20191_().m_82400_(8.0D), this::collectable).stream().min(java.util.Comparator.comparingDouble(e -> e.m_20280_(this))).ifPresent(e -> NavigationArbiter.request(this, e.m_20183_(), "pickup", 400, 1.0D));
    }

    /** A live, non-empty drop that the companion did not throw itself. */
    private boolean collectable(ItemEntity e) { return e.m_6084_() && !e.m_32055_().m_41619_() && e.m_19749_() != this; }

    /**
     * Casts 12 blocks from the player's view and returns the UUID text of a living entity other
     * than this companion; returns null on a miss, a non-living hit or on the client.
     */
    public String findLookTargetUuid(net.minecraft.server.level.ServerPlayer player) {
        if (player == null || this.m_9236_().m_5776_()) return null;
        net.minecraft.world.phys.HitResult hit = player.m_19907_(12.0D, 1.0F, false);
        if (hit instanceof net.minecraft.world.phys.EntityHitResult ehr) { var e = ehr.m_82443_(); if (e != null && e != this && e.m_6084_() && e instanceof LivingEntity) return e.m_20148_().toString(); }
        return null;
    }

    @Override public Component m_5446_() { return Component.m_237113_(displayName); }
    /**
     * Returns null with no owner, with no server (client side) or when the owner is not in the
     * player list.
     */
    public Player getOwnerPlayer() { return owner == null || this.m_9236_().m_7654_() == null ? null : this.m_9236_().m_7654_().m_6846_().m_11259_(owner); }
    public static void setSpeechSink(CompanionSpeech sink) { speechSink = sink; }
    /**
     * Speaks only to an online owner, styled by CompanionState; blank or null text is dropped.
     */
    public void say(String text) {
        if (text == null || text.isBlank()) return;
        if (this.getOwnerPlayer() instanceof net.minecraft.server.level.ServerPlayer player) {
            String styled = this.getCompanionState().styleSpeech(text);
            CompanionSpeech sink = speechSink;
            if (sink != null) sink.speak(this, player, styled);
            else player.m_213846_(Component.m_237113_("<" + this.displayName + "> " + styled));
        }
    }
    /** Owner-to-companion chat → AI planner. */
    public void ask(String message) {
        if (this.m_9236_().m_5776_()) return;
        message = com.eldetix.npcmind.ai.InputNormalizer.normalize(message);
        com.eldetix.npcmind.NPCMind.LOG.debug("[NPCMind] companion.ask owner={} msg={}",
                this.getOwnerPlayer() != null, message);
        if (this.getOwnerPlayer() instanceof net.minecraft.server.level.ServerPlayer player) {
            com.eldetix.npcmind.debug.Trace.log(this.m_20148_(), "CHAT",
                    "owner message = \"" + message + "\"");
            com.eldetix.npcmind.debug.AuditLog.chat(this.m_20148_(), "OWNER_TO_COMPANION", message);
            player.m_5661_(Component.m_237113_("Thinking..."), true);
            // A phrase the owner taught resolves to a stored shortcut, which is sent to the
            // planner in place of the raw message.
            String learned = teaching.resolve(message);
            com.eldetix.npcmind.debug.Trace.log("CHAT",
                    "-> routed to LLM AgentEngine (model will choose tools); learnedShortcut={}",
                    learned != null);
            com.eldetix.npcmind.ai.GroqBrain.askAsync(this, player,
                    learned == null ? message : "Execute this learned shortcut: " + learned);
        }
    }

    // MOVE events are written only when the block position changes.
    private BlockPos auditLastMovePos;

    /**
     * The order matters: movement audit, animation countdown, step jump, drop pickup, furnace
     * collection, and then the external tickers that may read what these steps changed.
     */
    @Override public void m_8119_() {
        super.m_8119_();

        // Write one MOVE event whenever the integer block position changes.
        if (!this.m_9236_().m_5776_()) {
            BlockPos pos = this.m_20183_();
            // The first tick only records a baseline, so spawning or loading writes no MOVE event.
            if (auditLastMovePos == null) {
                auditLastMovePos = pos;
            } else if (!auditLastMovePos.equals(pos)) {
                com.eldetix.npcmind.debug.AuditLog.event(
                        "MOVEMENT",
                        "MOVE",
                        this.m_20148_(),
                        "from=" + auditLastMovePos.m_123341_() + "," + auditLastMovePos.m_123342_() + "," + auditLastMovePos.m_123343_() +
                                " | to=" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_() +
                                " | tick=" + this.f_19797_);
                auditLastMovePos = pos;
            }
        }

        // Resets the synced action to 0 when the countdown reaches zero, ending the animation for
        // clients.
        if (animationActionTicks > 0) { animationActionTicks--; if (animationActionTicks == 0) this.f_19804_.m_135381_(ANIMATION_ACTION, (byte)0); }
        // On the server, triggers the jump control while the ground and collision checks hold and
        // navigation still has a path.
        if (!this.m_9236_().m_5776_() && this.m_20096_() && this.f_19862_ && !this.m_21573_().m_26571_()) this.m_21569_().m_24901_();
        collectNearbyDrops();
        tickSmeltJob();
        com.eldetix.npcmind.advanced.InventoryIntelligence.tick(this);
        com.eldetix.npcmind.core.CompanionKernel.tick(this);
        companionState.tick(this);
        skills.applyAttributes(this);
        // Every 40 ticks, speaks any autonomy notice that CompanionState produces.
        if (!this.m_9236_().m_5776_() && this.f_19797_ % 40 == 0) { String notice = this.companionState.autonomyMessage(this); if (notice != null) say(notice); }
    }

    /**
     * Polls furnace output slot 2 for the active job; if the block is no longer a furnace, the job
     * stays pending and nothing happens.
     */
    private void tickSmeltJob() {
        if (this.m_9236_().m_5776_() || smeltJobPos == null || !(this.m_9236_().m_7702_(smeltJobPos) instanceof AbstractFurnaceBlockEntity furnace)) return;
        if (this.f_19797_ - smeltJobStartedTick < 5L) return; // wait a few ticks after the job started before checking the output
        ItemStack out = furnace.m_8020_(2);
        if (out.m_41619_()) return;
        // A different item in the output slot fails the task, leaves the item in place and clears
        // the job.
        if (!smeltJobOutput.isBlank() && !out.m_41720_().m_204114_().m_205785_().m_135782_().toString().equals(smeltJobOutput)) {
            com.eldetix.npcmind.task.TaskManager.finish(this, "smelt_item", "FAILED different_output_left_in_furnace=" + out.m_41720_().m_204114_().m_205785_().m_135782_() + " expected=" + smeltJobOutput);
            say("وجدت ناتجًا مختلفًا في الفرن، لذلك لم آخذه."); smeltJobPos = null; smeltJobOutput = ""; smeltJobStartedTick = -1L; return;
        }
        ItemStack moving = out.m_41777_();
        // Example: with 10 items and room for 6, six move, four stay in the furnace, the task
        // reports count=6 and the job is cleared. When nothing fits, the job stays and is retried
        // next tick.
        ItemStack left = com.eldetix.npcmind.crafting.InventoryOps.addAndReturnRemainder(inventory, moving);
        int moved = moving.m_41613_() - left.m_41613_();
        if (moved > 0) {
            out.m_41774_(moved);
            if (out.m_41619_()) furnace.m_6836_(2, ItemStack.f_41583_);
            com.eldetix.npcmind.task.TaskManager.finish(this, "smelt_item", "SUCCESS took_from_furnace=" + moving.m_41720_().m_204114_().m_205785_().m_135782_() + " count=" + moved);
            furnace.m_6596_(); inventory.m_6596_(); say("أخذت الناتج من الفرن إلى حقيبتي."); smeltJobPos = null; smeltJobOutput = ""; smeltJobStartedTick = -1L;
        }
    }
    @Override public void m_6667_(DamageSource source) {
        // Drop everything the companion carries on death.
        if (!this.m_9236_().m_5776_()) {
            // Runs before the controllers are cleared and before the base death handling.
            dropCompanionContents();
        }
        AdaptiveCombatController.clear(m_20148_());
        PlanExecutionController.clear(m_20148_());
        super.m_6667_(source);
    }

    /**
     * Drops every item in the companion's SimpleContainer inventory (36 slots) and
     * all equipped items (hand slots + armor) as world item entities.
     * Called on death so the player does not lose anything.
     */
    private void dropCompanionContents() {
        // Drop container slots
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                // The copy is dropped before the slot is emptied, so the item is not dropped
                // twice.
                this.m_19983_(stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
        // Drop hand and armor equipment
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Covers both hand slots and all armor slots.
            if (slot.m_20743_() == EquipmentSlot.Type.HAND || slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                ItemStack stack = m_6844_(slot);
                if (!stack.m_41619_()) {
                    this.m_19983_(stack.m_41777_());
                    m_8061_(slot, ItemStack.f_41583_);
                }
            }
        }
        inventory.m_6596_();
    }
    /**
     * Owner and smelt-job keys are written only when set; the food values come from the synced
     * data.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_(OWNER_TAG, owner); tag.m_128379_("FollowEnabled", followEnabled); tag.m_128379_("FriendlyCombat", friendlyCombat); tag.m_128405_("FoodLevel", getFoodLevel()); tag.m_128350_("FoodSaturation", getFoodSaturation()); tag.m_128350_("FoodExhaustion", foodExhaustion); tag.m_128405_("SelectedSlot", getSelectedSlot()); tag.m_128359_("DisplayName", displayName);
        // Stores only non-empty equipment, keyed by slot name.
        ListTag equipment = new ListTag(); for (EquipmentSlot slot : EquipmentSlot.values()) { ItemStack stack = m_6844_(slot); if (!stack.m_41619_()) { CompoundTag entry = new CompoundTag(); entry.m_128359_("Slot", slot.m_20751_()); entry.m_128365_("Item", stack.m_41739_(new CompoundTag())); equipment.add(entry); } } tag.m_128365_("Equipment", equipment);
        // Stores only non-empty inventory slots, keyed by index; the three smelt keys are written
        // only while a job exists.
        ListTag list = new ListTag(); for (int i = 0; i < inventory.m_6643_(); i++) { ItemStack stack = inventory.m_8020_(i); if (!stack.m_41619_()) { CompoundTag slot = new CompoundTag(); slot.m_128405_("Slot", i); slot.m_128365_("Item", stack.m_41739_(new CompoundTag())); list.add(slot); } } tag.m_128365_("Inventory", list); if (smeltJobPos != null) { tag.m_128356_("SmeltJobPos", smeltJobPos.m_121878_()); tag.m_128359_("SmeltJobOutput", smeltJobOutput); tag.m_128356_("SmeltJobStarted", smeltJobStartedTick); }
        tag.m_128379_("ShieldDisplacedByTotem", shieldDisplacedByTotem);
        if (!displacedShield.m_41619_()) { tag.m_128365_("DisplacedShield", displacedShield.m_41739_(new CompoundTag())); }
        // The delegate order here mirrors the one in load.
        PlanExecutionController.save(m_20148_(), tag); combatLearning.save(tag); companionState.save(tag); skills.save(tag); teaching.save(tag); craftingKnowledge.save(tag); worldMemory.save(tag); goal.save(tag); permissions.save(tag); decisions.save(tag); experiments.save(tag); autonomy.save(tag); team.save(tag); }

    /**
     * Type checks (3 int, 5 float, 4 long, 9 list, 10 compound) skip missing or mistyped keys.
     * Food level is set before saturation, because the saturation clamp reads the current food
     * level. FollowEnabled stays off unless the key is present.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128403_(OWNER_TAG)) owner = tag.m_128342_(OWNER_TAG); followEnabled = tag.m_128441_("FollowEnabled") && tag.m_128471_("FollowEnabled"); friendlyCombat = tag.m_128471_("FriendlyCombat"); if (tag.m_128425_("FoodLevel", 3)) setFoodLevel(tag.m_128451_("FoodLevel")); if (tag.m_128425_("FoodSaturation", 5)) setFoodSaturation(tag.m_128457_("FoodSaturation")); if (tag.m_128425_("FoodExhaustion", 5)) foodExhaustion = Math.max(0f, tag.m_128457_("FoodExhaustion")); if (tag.m_128425_("SelectedSlot", 3)) setSelectedSlot(tag.m_128451_("SelectedSlot")); displayName = CANONICAL_NAME; this.m_6593_(Component.m_237113_(CANONICAL_NAME)); this.m_20340_(true);
        // Restore totem state.
        shieldDisplacedByTotem = tag.m_128471_("ShieldDisplacedByTotem");
        // Restores the shield saved while a totem was held; it is empty when the key is missing.
        displacedShield = tag.m_128425_("DisplacedShield", 10) ? ItemStack.m_41712_(tag.m_128469_("DisplacedShield")) : ItemStack.f_41583_;
        // All equipment slots are emptied first and then filled from entries whose slot name
        // matches; unknown names are skipped. The bag is cleared before slots are restored, and
        // the smelt job comes back only when its position is stored as a long.
        PlanExecutionController.load(m_20148_(), tag); combatLearning.load(tag); companionState.load(tag); skills.load(tag); teaching.load(tag); craftingKnowledge.load(tag); worldMemory.load(tag); goal.load(tag); permissions.load(tag); decisions.load(tag); experiments.load(tag); autonomy.load(tag); team.load(tag); for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, ItemStack.f_41583_); if (tag.m_128425_("Equipment", 9)) { ListTag equipment = tag.m_128437_("Equipment", 10); for (int i=0;i<equipment.size();i++) { CompoundTag entry = equipment.m_128728_(i); EquipmentSlot slot = null; String name = entry.m_128461_("Slot"); for (EquipmentSlot candidate : EquipmentSlot.values()) if (candidate.m_20751_().equals(name)) { slot = candidate; break; } if (slot != null && entry.m_128425_("Item", 10)) m_8061_(slot, ItemStack.m_41712_(entry.m_128469_("Item"))); } } inventory.m_6211_(); if (tag.m_128425_("SmeltJobPos", 4)) { smeltJobPos = BlockPos.m_122022_(tag.m_128454_("SmeltJobPos")); smeltJobOutput = tag.m_128461_("SmeltJobOutput"); smeltJobStartedTick = tag.m_128454_("SmeltJobStarted"); } if (tag.m_128425_("Inventory", 9)) { ListTag list = tag.m_128437_("Inventory", 10); for (int i=0;i<list.size();i++) { CompoundTag slot = list.m_128728_(i); int index = slot.m_128451_("Slot"); if (index>=0 && index<inventory.m_6643_()) inventory.m_6836_(index, ItemStack.m_41712_(slot.m_128469_("Item"))); } } }

    /**
     * Walks or sprints toward the owner while following is on, no task runs and there is no
     * target.
     */
    public static class FollowOwnerGoal extends Goal {
        private final CompanionEntity mob; private final double speed; private final float min; private final float max;
        public FollowOwnerGoal(CompanionEntity mob, double speed, float min, float max) { this.mob = mob; this.speed = speed; this.min = min; this.max = max; }
        /**
         * Starts only when the owner is online and more than min (3) blocks away.
         */
        @Override public boolean m_8036_() { Player p = this.mob.getOwnerPlayer(); return this.mob.followEnabled && !com.eldetix.npcmind.task.TaskManager.isActive(mob) && this.mob.m_5448_() == null && p != null && this.mob.m_20270_(p) > this.min; }
        /**
         * Keeps running while the owner is more than min and less than twice max (48) blocks away.
         */
        @Override public boolean m_8045_() { Player p = this.mob.getOwnerPlayer(); return this.mob.followEnabled && !com.eldetix.npcmind.task.TaskManager.isActive(mob) && this.mob.m_5448_() == null && p != null && this.mob.m_20270_(p) > this.min && this.mob.m_20270_(p) < this.max * 2f; }
        /**
         * Sprints beyond 6 blocks (squared distance over 36) at max(1.3, speed + 0.2), which is
         * 1.3 for a speed of 1.05. Following uses priority 300, below pickup's 400. While
         * sprinting on the ground it jumps every 11 to 17 ticks, and it also jumps on collision.
         */
        private int jumpTimer = 10; @Override public void m_8037_() { Player p = this.mob.getOwnerPlayer(); if (p == null) return; double distanceSq = this.mob.m_20280_(p); boolean sprint = distanceSq > 36.0; this.mob.m_6858_(sprint); NavigationArbiter.request(this.mob, p, "follow", 300, sprint ? Math.max(1.3,this.speed+0.2) : this.speed); if (sprint && this.mob.m_20096_() && --this.jumpTimer <= 0) { this.jumpTimer = 11 + this.mob.m_217043_().m_188503_(7); this.mob.m_21569_().m_24901_(); } if (this.mob.f_19862_ && this.mob.m_20096_()) this.mob.m_21569_().m_24901_(); }
    }
}
