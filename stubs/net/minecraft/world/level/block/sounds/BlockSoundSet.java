// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.block.sounds;

/** The sounds a block makes; only named by key here. */
public final class BlockSoundSet {
    private BlockSoundSet() {}
}
