// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    /** A box of this size standing centred on pos. */
    public AABB makeBoundingBox(Vec3 pos) {
        double h = width / 2.0;
        return new AABB(pos.x - h, pos.y, pos.z - h, pos.x + h, pos.y + height, pos.z + h);
    }
}
