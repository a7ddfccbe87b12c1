// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }
}
