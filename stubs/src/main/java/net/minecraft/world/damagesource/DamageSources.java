// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public static final DamageType IN_FIRE = new DamageType("in_fire", "inFire", 0.1f, false, false);
    public static final DamageType ON_FIRE = new DamageType("on_fire", "onFire", 0.0f, true, true);
    public static final DamageType LAVA = new DamageType("lava", "lava", 0.1f, false, false);
    public static final DamageType FALL = new DamageType("fall", "fall", 0.0f, true, true);
    public static final DamageType DROWN = new DamageType("drown", "drown", 0.0f, true, true);
    public static final DamageType STARVE = new DamageType("starve", "starve", 0.0f, true, true);
    /**
     * Generic damage bypasses neither armor nor shields here; in the host it is in the
     * bypasses-armor tag, so armor does not reduce it.
     */
    public static final DamageType GENERIC = new DamageType("generic", "generic", 0.0f, false, false);
    public static final DamageType MAGIC = new DamageType("magic", "magic", 0.0f, true, true);
    public static final DamageType OUT_OF_WORLD = new DamageType("out_of_world", "outOfWorld", 0.0f, true, true);
    public static final DamageType MOB_ATTACK = new DamageType("mob_attack", "mob", 0.1f, false, false);
    public static final DamageType PLAYER_ATTACK = new DamageType("player_attack", "player", 0.1f, false, false);
    public static final DamageType ARROW = new DamageType("arrow", "arrow", 0.1f, false, false);
    public static final DamageType EXPLOSION = new DamageType("explosion", "explosion", 0.1f, false, false);

    public DamageSources() {
    }

    // Damage types are fixed constants in the stand-in; the registry access is not needed to build them.
    public DamageSources(RegistryAccess registries) {
    }

    private final DamageSource inFire = new DamageSource(IN_FIRE);
    private final DamageSource onFire = new DamageSource(ON_FIRE);
    private final DamageSource lava = new DamageSource(LAVA);
    private final DamageSource fall = new DamageSource(FALL);
    private final DamageSource drown = new DamageSource(DROWN);
    private final DamageSource starve = new DamageSource(STARVE);
    private final DamageSource generic = new DamageSource(GENERIC);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource outOfWorld = new DamageSource(OUT_OF_WORLD);

    public DamageSource inFire() { return inFire; }
    public DamageSource onFire() { return onFire; }
    public DamageSource lava() { return lava; }
    public DamageSource fall() { return fall; }
    public DamageSource drown() { return drown; }
    public DamageSource m_269064_() { return starve; }
    public DamageSource generic() { return generic; }
    public DamageSource magic() { return magic; }
    public DamageSource outOfWorld() { return outOfWorld; }

    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource(MOB_ATTACK, attacker); }
    public DamageSource m_269418_(Entity arrow, Entity shooter) { return new DamageSource(ARROW, arrow, shooter); }
    /**
     * Always the explosion type here; the host picks the player-explosion type when both entities
     * are given.
     */
    public DamageSource m_269093_(Entity source, Entity cause) { return new DamageSource(EXPLOSION, source, cause); }
}
