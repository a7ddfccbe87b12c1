// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Blends a client copy toward the last position the server sent, over a number of ticks. */
public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private int left;
    private Vec3 target = Vec3.ZERO;
    private float yRot, xRot;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        target = pos;
        this.yRot = yRot;
        this.xRot = xRot;
        left = steps;
    }

    /** One tick's share of the way to the target. */
    public void interpolate() {
        if (left <= 0) return;
        float f = 1f / left--;
        Vec3 p = entity.position();
        entity.setPos(p.x + (target.x - p.x) * f, p.y + (target.y - p.y) * f, p.z + (target.z - p.z) * f);
        entity.setYRot(Mth.rotLerp(f, entity.getYRot(), yRot));
        entity.setXRot(Mth.lerp(f, entity.getXRot(), xRot));
    }
}
