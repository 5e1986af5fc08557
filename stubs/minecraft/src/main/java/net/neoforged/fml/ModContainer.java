// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: a loaded mod: its id and event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public final class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }
}
