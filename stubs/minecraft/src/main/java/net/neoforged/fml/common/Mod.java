// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: marks a mod's entry class.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as neoforge.mods.toml gives it. */
    String value();
}
