// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the mod-bus event in which mods add key bindings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
