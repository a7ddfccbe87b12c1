// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.redstone;

/** Which way a neighbour update travels; the stand-in always passes null. */
public final class Orientation {
    private Orientation() {}
}
