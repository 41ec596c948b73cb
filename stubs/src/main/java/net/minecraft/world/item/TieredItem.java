// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;

public class TieredItem extends Item {
    /**
     * These are name-based UUIDs of this stub, not the fixed base attack damage and speed UUIDs
     * declared by Minecraft's Item class.
     */
    static final UUID ATTACK_DAMAGE_ID = UUID.nameUUIDFromBytes("standin:weapon_attack_damage".getBytes());
    static final UUID ATTACK_SPEED_ID = UUID.nameUUIDFromBytes("standin:weapon_attack_speed".getBytes());

    private final Tiers tier;
    private final Multimap<Attribute, AttributeModifier> mainHand;

    // attackDamage/attackSpeed: main-hand modifiers added to the holder's base values
    public TieredItem(Tiers tier, float attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.mainHand = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED_ID, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    public Tiers getTier() {
        return tier;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? mainHand : super.getDefaultAttributeModifiers(slot);
    }

    static String blockPath(BlockState state) {
        return state.m_60734_().m_204297_().m_205785_().m_135782_().m_135815_();
    }
}
