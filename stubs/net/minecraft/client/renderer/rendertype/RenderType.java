// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How geometry is drawn, and with which texture. */
public record RenderType(String name, Identifier texture) {
    /** Where the texture lies among the mod's resources. */
    public String texturePath() {
        return "/assets/" + texture.namespace() + "/" + texture.path();
    }
}
