// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.network.syncher;

/** The kind of a synced value; the stand-in copies values as they are. */
public final class EntityDataSerializer<T> {
    EntityDataSerializer() {}
}
