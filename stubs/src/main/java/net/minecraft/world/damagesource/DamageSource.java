// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType type() { return type; }

    // The entity responsible (shooter, attacker); the direct entity is the arrow or the attacker itself.
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    public boolean m_269533_(TagKey<DamageType> tag) { return tag.contains(type.id()); }

    public boolean bypassesArmor() { return type.bypassesArmor(); }
    public boolean bypassesShield() { return type.bypassesShield() || directEntity == null; }
    /**
     * Any distinct direct entity counts, explosions too; Minecraft tests the is_projectile tag.
     */
    public boolean isProjectile() { return directEntity != null && directEntity != causingEntity; }

    public Vec3 getSourcePosition() { return directEntity == null ? null : directEntity.m_20182_(); }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
