// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: marks the events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
