// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final Type type;
    private final int defense;
    private final float toughness;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterials material, Type type, Properties properties) {
        super(properties.durability(material.getDurabilityForType(type)));
        this.type = type;
        this.defense = material.getDefenseForType(type);
        this.toughness = material.getToughness();
        UUID id = UUID.nameUUIDFromBytes(("standin:armor_" + type.name()).getBytes());
        // Only armor and toughness modifiers are built; Minecraft also adds knockback resistance
        // for materials that have it, such as netherite.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        this.modifiers = b.build();
    }

    public EquipmentSlot m_40402_() {
        return type.slot;
    }

    public int m_40404_() {
        return defense;
    }

    public float m_40405_() {
        return toughness;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == type.slot ? modifiers : super.getDefaultAttributeModifiers(slot);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 3, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 2, 16),
        LEGGINGS(EquipmentSlot.LEGS, 1, 15),
        BOOTS(EquipmentSlot.FEET, 0, 13);

        final EquipmentSlot slot;
        final int index;
        final int baseDurability;

        Type(EquipmentSlot slot, int index, int baseDurability) {
            this.slot = slot;
            this.index = index;
            this.baseDurability = baseDurability;
        }
    }
}
