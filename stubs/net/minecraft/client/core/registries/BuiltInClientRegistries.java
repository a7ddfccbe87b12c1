// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.client.core.registries;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;

public final class BuiltInClientRegistries {
    private BuiltInClientRegistries() {}

    /** Renderer providers by entity type id. */
    public static final Registry<EntityRendererProvider<?>> ENTITY_RENDERER = new Registry<>();
}
