// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.damagesource;

/** A kind of damage; only named by key here. */
public final class DamageType {
    private DamageType() {}
}
