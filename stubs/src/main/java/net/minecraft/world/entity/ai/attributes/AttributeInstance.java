// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }
    public void m_22100_(double value) { this.baseValue = value; }

    public void addTransientModifier(AttributeModifier modifier) { add(modifier, false); }
    public void addPermanentModifier(AttributeModifier modifier) { add(modifier, true); }

    private void add(AttributeModifier modifier, boolean keep) {
        if (modifiers.containsKey(modifier.getId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getId(), modifier);
        permanent.put(modifier.getId(), keep);
    }

    public void removeModifier(UUID id) { modifiers.remove(id); permanent.remove(id); }
    public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.getId()); }

    // base + additions, then scaled by the sum of MULTIPLY_BASE, then by each MULTIPLY_TOTAL; clamped to the attribute range.
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
        double total = value;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) total += value * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) total *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(total);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", Attributes.nameOf(attribute));
        tag.m_128347_("Base", baseValue);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeModifier m : modifiers.values()) {
            if (!permanent.getOrDefault(m.getId(), false)) continue;
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("Name", m.getName());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.getOperation().ordinal());
            mt.m_128362_("UUID", m.getId());
            list.add(mt);
        }
        if (!list.isEmpty()) tag.m_128365_("Modifiers", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        List<UUID> stale = new ArrayList<>();
        permanent.forEach((id, keep) -> { if (keep) stale.add(id); });
        stale.forEach(this::removeModifier);
        net.minecraft.nbt.ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.m_128728_(i);
            if (!mt.m_128403_("UUID")) continue;
            // An out-of-range operation is clamped here, while Minecraft drops a saved modifier
            // whose operation cannot be read.
            int op = Math.max(0, Math.min(2, mt.m_128451_("Operation")));
            UUID id = mt.m_128342_("UUID");
            if (!modifiers.containsKey(id))
                addPermanentModifier(new AttributeModifier(id, mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.values()[op]));
        }
    }
}
