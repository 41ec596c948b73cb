/*
 * Returns the companion's attribute builder: it starts from Mob.m_21552_() and chains eight
 * m_22268_ calls, each pairing one Attributes field with a fixed value. Callers get the unbuilt
 * builder.
 */
package com.eldetix.npcmind.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Builds the companion's default attribute supplier. */
public final class CompanionAttributes {

    private CompanionAttributes() {}

    public static AttributeSupplier.Builder create() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22283_, 4.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0)
                .m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }
}
