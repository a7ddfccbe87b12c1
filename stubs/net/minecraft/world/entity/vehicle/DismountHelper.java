// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DismountHelper {
    private DismountHelper() {}

    /** A spot in pos standing on something solid, with room for the entity; null when there is none. */
    public static @Nullable Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean checkDangerous) {
        double floor = top(level, pos);
        if (Double.isInfinite(floor)) floor = top(level, pos.below()) - 1;
        if (Double.isInfinite(floor) || floor >= 1) return null;
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY() + floor, pos.getZ() + 0.5);
        return level.noCollision(null, type.getDimensions().makeBoundingBox(at)) ? at : null;
    }

    private static double top(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).max(Direction.Axis.Y);
    }
}
