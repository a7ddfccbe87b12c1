// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes quaternions. */
@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
