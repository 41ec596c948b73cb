// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MobEffect {
    // What an effect does on its ticks (plain host wiring); NONE effects are read by the entity itself (resistance, fire resistance ...).
    public enum Kind { NONE, REGENERATION, POISON, HUNGER, ABSORPTION }

    private final MobEffectCategory category;
    private final int color;
    private final Kind kind;
    String descriptionId;

    public MobEffect(MobEffectCategory category, int color) { this(category, color, Kind.NONE); }

    public MobEffect(MobEffectCategory category, int color, Kind kind) {
        this.category = category;
        this.color = color;
        this.kind = kind;
    }

    public String m_19481_() { return descriptionId == null ? "effect.unregistered" : descriptionId; }
    public MobEffectCategory m_19483_() { return category; }

    public boolean isDurationEffectTick(int duration, int amplifier) {
        int interval = switch (kind) {
            case REGENERATION -> 50 >> amplifier;
            case POISON -> 25 >> amplifier;
            case HUNGER -> 1;
            default -> -1;
        };
        return interval == 0 || interval > 0 && duration % interval == 0;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) {
        switch (kind) {
            case REGENERATION -> { if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0f); }
            case POISON -> { if (entity.m_21223_() > 1.0f) entity.m_6469_(entity.m_269291_().magic(), 1.0f); }
            case HUNGER -> { if (entity instanceof Player p) p.m_36324_().addExhaustion(0.005f * (amplifier + 1)); }
            default -> { }
        }
    }

    /**
     * The host also applies each effect's attribute modifiers, such as speed or attack damage
     * changes; here only absorption changes anything.
     */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        if (kind == Kind.ABSORPTION) entity.setAbsorptionAmount(entity.m_6103_() + 4 * (amplifier + 1));
    }

    public void removeAttributeModifiers(LivingEntity entity, int amplifier) {
        if (kind == Kind.ABSORPTION) entity.setAbsorptionAmount(Math.max(0f, entity.m_6103_() - 4 * (amplifier + 1)));
    }

    @Override
    public String toString() { return m_19481_(); }
}
