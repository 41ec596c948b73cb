// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod: its id (from mods.toml), its @Mod class and instance, its mod event bus and configs. */
public class ModContainer implements IModInfo {
    private final String modId;
    private final Class<?> modClass;
    private final IEventBus eventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private Object mod;

    public ModContainer(String modId, Class<?> modClass) {
        this.modId = modId;
        this.modClass = modClass;
    }

    @Override
    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return this;
    }

    public Class<?> getModClass() {
        return modClass;
    }

    void setMod(Object mod) {
        this.mod = mod;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void addConfig(ModConfig config) {
        // Every config added is kept; Forge keeps one per type, and a later one replaces the
        // earlier.
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
