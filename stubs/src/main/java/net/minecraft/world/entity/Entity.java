// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final double EPS = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private boolean onGround;
    public boolean f_19862_;
    public boolean verticalCollision;
    public float f_19789_;
    public int f_19797_;
    public int invulnerableTime;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = RandomSource.create();
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    protected boolean wasTouchingWater;
    protected boolean wasInLava;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_6034_(0.0, 0.0, 0.0);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity, level ----

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, rotation, motion ----

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + getBbHeight() * scale; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public double m_20188_() { return y + getEyeHeight(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public AABB m_20191_() { return bb; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = getBbWidth() / 2.0;
        this.bb = new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float m_146908_() { return yRot; }
    /**
     * The host keeps a finite yRot as given and ignores a non-finite one; here yRot wraps by 360
     * (370 gives 10, -370 gives -10) and a non-finite value gives 0.
     */
    public void m_146922_(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot % 360.0f : 0.0f; }
    public float m_146909_() { return xRot; }
    /**
     * The host stores a finite xRot unclamped; here it is clamped to -90..90 (120 gives 90) and a
     * non-finite value gives 0.
     */
    public void m_146926_(float xRot) { this.xRot = Float.isFinite(xRot) ? Math.max(-90.0f, Math.min(90.0f, xRot)) : 0.0f; }
    public Direction m_6350_() { return Direction.fromYRot(yRot); }

    public Vec3 m_20154_() {
        double pitch = xRot * (Math.PI / 180.0);
        double yaw = -yRot * (Math.PI / 180.0);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public boolean m_20096_() { return onGround; }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    // Moves by delta with block collision (full cubes where Level.isSolidAt), y first, then x and z.
    public void move(MoverType moverType, Vec3 delta) {
        // There is no step-up here, and the axes always run y, x, z, while the host moves along
        // the larger horizontal axis first.
        double half = getBbWidth() / 2.0;
        double[] box = {x - half, y, z - half, x + half, y + getBbHeight(), z + half};
        double dy = collide(1, delta.f_82480_, box);
        box[1] += dy; box[4] += dy;
        double dx = collide(0, delta.f_82479_, box);
        box[0] += dx; box[3] += dx;
        double dz = collide(2, delta.f_82481_, box);
        m_6034_(x + dx, y + dy, z + dz);
        boolean hitX = Math.abs(dx - delta.f_82479_) > EPS, hitZ = Math.abs(dz - delta.f_82481_) > EPS;
        f_19862_ = hitX || hitZ;
        verticalCollision = Math.abs(dy - delta.f_82480_) > EPS;
        onGround = verticalCollision && delta.f_82480_ < 0.0;
        if (onGround) {
            if (f_19789_ > 0.0f) causeFallDamage(f_19789_);
            f_19789_ = 0.0f;
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
        if (hitX || hitZ || verticalCollision)
            deltaMovement = new Vec3(hitX ? 0.0 : deltaMovement.f_82479_, verticalCollision ? 0.0 : deltaMovement.f_82480_, hitZ ? 0.0 : deltaMovement.f_82481_);
    }

    private double collide(int axis, double d, double[] box) {
        if (d == 0.0) return 0.0;
        double[] sweep = box.clone();
        if (d > 0) sweep[3 + axis] += d; else sweep[axis] += d;
        int x0 = (int) Math.floor(sweep[0]), x1 = (int) Math.floor(sweep[3] - EPS);
        int y0 = (int) Math.floor(sweep[1]), y1 = (int) Math.floor(sweep[4] - EPS);
        int z0 = (int) Math.floor(sweep[2]), z1 = (int) Math.floor(sweep[5] - EPS);
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++) {
                    int[] b = {bx, by, bz};
                    boolean overlaps = true;
                    for (int o = 0; o < 3; o++)
                        if (o != axis && !(box[o] < b[o] + 1 - EPS && box[3 + o] > b[o] + EPS)) overlaps = false;
                    if (!overlaps || !level.isSolidAt(new BlockPos(bx, by, bz))) continue;
                    if (d > 0 && b[axis] >= box[3 + axis] - EPS) d = Math.min(d, b[axis] - box[3 + axis]);
                    else if (d < 0 && b[axis] + 1 <= box[axis] + EPS) d = Math.max(d, b[axis] + 1 - box[axis]);
                }
        return d;
    }

    protected void causeFallDamage(float distance) {
    }

    // ---- ticking ----

    public void m_8119_() {
        baseTick();
    }

    public void baseTick() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19797_++;
        wasTouchingWater = touchingFluid(FluidTags.f_13131_);
        wasInLava = touchingFluid(FluidTags.f_13132_);
        // Only water puts fire out here; the host also does so in rain, bubble columns and powder
        // snow.
        if (wasTouchingWater) {
            remainingFireTicks = 0;
            f_19789_ = 0.0f;
        }
        if (level.m_5776_()) return;
        if (wasInLava && !m_5825_()) {
            m_20254_(15);
            m_6469_(m_269291_().lava(), 4.0f);
        }
        // Soul fire burns for 1.0 here, like fire; the host's soul fire deals 2.0.
        if (!wasTouchingWater && touchingFireBlock()) {
            if (!m_5825_()) {
                remainingFireTicks++;
                if (remainingFireTicks <= 1) m_20254_(8);
            }
            m_6469_(m_269291_().inFire(), 1.0f);
        }
        if (remainingFireTicks > 0) {
            if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !wasInLava) m_6469_(m_269291_().onFire(), 1.0f);
                remainingFireTicks--;
            }
        }
        if (y < level.m_141937_() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        m_146870_();
    }

    private boolean touchingFluid(TagKey<Fluid> tag) {
        AABB b = bb;
        for (int bx = (int) Math.floor(b.f_82288_ + 0.001); bx <= (int) Math.floor(b.f_82291_ - 0.001); bx++)
            for (int by = (int) Math.floor(b.f_82289_ + 0.001); by <= (int) Math.floor(b.f_82292_ - 0.001); by++)
                for (int bz = (int) Math.floor(b.f_82290_ + 0.001); bz <= (int) Math.floor(b.f_82293_ - 0.001); bz++)
                    if (level.m_6425_(new BlockPos(bx, by, bz)).m_205070_(tag)) return true;
        return false;
    }

    private boolean touchingFireBlock() {
        AABB b = bb;
        for (int bx = (int) Math.floor(b.f_82288_ + 0.001); bx <= (int) Math.floor(b.f_82291_ - 0.001); bx++)
            for (int by = (int) Math.floor(b.f_82289_ + 0.001); by <= (int) Math.floor(b.f_82292_ - 0.001); by++)
                for (int bz = (int) Math.floor(b.f_82290_ + 0.001); bz <= (int) Math.floor(b.f_82293_ - 0.001); bz++)
                    if (level.m_8055_(new BlockPos(bx, by, bz)).m_204336_(BlockTags.f_13076_)) return true;
        return false;
    }

    // ---- fluids, fire, air ----

    public boolean m_20069_() { return wasTouchingWater; }
    public boolean m_20072_() { return wasTouchingWater; }
    public boolean m_20077_() { return wasInLava; }

    public boolean m_204029_(TagKey<Fluid> tag) {
        return level.m_6425_(BlockPos.containing(x, m_20188_() - 0.11111111, z)).m_205070_(tag);
    }

    public boolean m_5825_() { return type.fireImmune(); }
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }

    public void m_20254_(int seconds) {
        // The host shortens this for living entities by their fire protection; this stub does not,
        // so 3 seconds sets 60 ticks unless more remain.
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public int m_20146_() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- state ----

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }

    public void m_146870_() {
        removed = true;
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean m_5833_() { return false; }
    public boolean m_20159_() { return false; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_7307_(Entity other) { return false; }

    // ---- names, messages, sounds ----

    public Component m_7755_() {
        // The host returns translatable text keyed by the description id; here it is literal
        // English, e.g. entity.minecraft.cave_spider gives Cave Spider.
        if (customName != null) return customName;
        // the English name the language file gives the type, e.g. entity.minecraft.cow -> Cow
        StringBuilder b = new StringBuilder();
        for (String word : type.getDescriptionId().substring(type.getDescriptionId().lastIndexOf('.') + 1).split("_")) {
            if (!word.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(b.toString());
    }

    public Component m_5446_() { return m_7755_(); }
    public void m_6593_(Component name) { this.customName = name; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public void m_213846_(Component message) {
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // ---- world interaction ----

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        // partialTick is ignored: the ray uses the current eye position and look, while the host
        // interpolates both between ticks.
        Vec3 eye = m_146892_();
        Vec3 look = m_20154_();
        Vec3 end = eye.m_82520_(look.f_82479_ * distance, look.f_82480_ * distance, look.f_82481_ * distance);
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0f); }

    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        ItemEntity drop = new ItemEntity(level, x, y + yOffset, z, stack);
        drop.setDefaultPickUpDelay();
        // Forge in the host adds the drop to an active captured-drops list instead of the level;
        // here it always enters the level.
        level.m_7967_(drop);
        return drop;
    }

    // ---- saving ----

    public CompoundTag m_20240_(CompoundTag tag) {
        // Here Fire and Air are ints and CustomName is plain text; the host writes shorts and JSON
        // text and saves more, such as Silent, NoGravity and Tags.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.f_82479_));
        motion.add(DoubleTag.valueOf(deltaMovement.f_82480_));
        motion.add(DoubleTag.valueOf(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    // Like saveWithoutId plus the type id, so the entity can be created again with EntityType.create.
    public boolean save(CompoundTag tag) {
        // Any removal stops saving here; the host still saves entities removed with a reason that
        // allows it, such as unloading with their chunk.
        if (removed || type.getKey() == null) return false;
        tag.m_128359_("id", type.getKey().toString());
        m_20240_(tag);
        return true;
    }

    private static double number(ListTag list, int i) {
        return ((net.minecraft.nbt.NumericTag) list.get(i)).getAsDouble();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "', x=" + String.format("%.2f", x) + ", y=" + String.format("%.2f", y)
                + ", z=" + String.format("%.2f", z) + (removed ? ", removed" : "") + "]";
    }
}
