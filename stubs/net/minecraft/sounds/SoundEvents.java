// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent IRON_TRAPDOOR_CLOSE =
            SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.iron_trapdoor.close"));
}
