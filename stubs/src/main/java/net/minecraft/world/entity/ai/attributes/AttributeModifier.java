// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * Equality here is object identity, while Minecraft's class compares modifiers by UUID.
 */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public double m_22218_() { return amount; }
    public Operation getOperation() { return operation; }

    @Override
    public String toString() { return "AttributeModifier{" + name + " " + operation + " " + amount + ", id=" + id + "}"; }
}
