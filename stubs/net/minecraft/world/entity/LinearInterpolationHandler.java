// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity;

public final class LinearInterpolationHandler {
    private LinearInterpolationHandler() {}

    public static InterpolationHandler create(Entity entity, int steps) {
        return new InterpolationHandler(entity, steps);
    }
}
