// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.block.sounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockSoundSets {
    private BlockSoundSets() {}

    public static final ResourceKey<BlockSoundSet> IRON = key("iron");
    public static final ResourceKey<BlockSoundSet> WOOD = key("wood");
    public static final ResourceKey<BlockSoundSet> WOOL = key("wool");
    public static final ResourceKey<BlockSoundSet> GLASS = key("glass");

    private static ResourceKey<BlockSoundSet> key(String name) {
        return ResourceKey.create(Registries.BLOCK_SOUND_SET, Identifier.withDefaultNamespace(name));
    }
}
