// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // Ids are numbered per entity class, continuing after the ids of its superclasses.
    private static final Map<Class<? extends Entity>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Set<Integer> dirty = new HashSet<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner);
        } else {
            Class<?> c = owner.getSuperclass();
            while (c != null && !NEXT_ID.containsKey(c)) c = c.getSuperclass();
            id = c == null ? 0 : NEXT_ID.get(c);
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.getId())) throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        values.put(key.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.getId())) throw new IllegalStateException("Unknown data id " + key.getId() + " for " + entity.getClass().getSimpleName());
        return (T) values.get(key.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.getId())) throw new IllegalStateException("Unknown data id " + key.getId() + " for " + entity.getClass().getSimpleName());
        if (!java.util.Objects.equals(values.get(key.getId()), value)) {
            // Unlike Minecraft, no onSyncedDataUpdated callback reaches the entity on a change;
            // the value is only stored and marked dirty.
            values.put(key.getId(), key.getSerializer().copy(value));
            dirty.add(key.getId());
        }
    }
}
