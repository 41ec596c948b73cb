// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    /**
     * Not registered here, unlike the real crafting type.
     */
    public static final MenuType<AbstractContainerMenu> f_39968_ = new MenuType<>("crafting");

    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
