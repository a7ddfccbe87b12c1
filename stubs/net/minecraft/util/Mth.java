// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float delta, float a, float b) {
        return a + delta * (b - a);
    }

    /** Lerp between two angles in degrees the short way round. */
    public static float rotLerp(float delta, float a, float b) {
        float d = (b - a) % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return a + delta * d;
    }
}
