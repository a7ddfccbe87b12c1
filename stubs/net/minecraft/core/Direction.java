// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }

    private final int stepX, stepY, stepZ, data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; this.data2d = data2d;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** Horizontal index: south 0, west 1, north 2, east 3. */
    public int get2DDataValue() { return data2d; }

    public int get3DDataValue() { return ordinal(); }

    public static Direction from3DDataValue(int value) {
        return values()[Math.floorMod(value, 6)];
    }

    /**
     * Negative values wrap by bits here, so -1 gives EAST, where the game gives WEST.
     */
    public static Direction from2DDataValue(int value) {
        return switch (value & 3) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5));
    }

    public float toYRot() {
        return data2d * 90f;
    }

    /**
     * UP or DOWN gives SOUTH here, and NORTH counter-clockwise, where the game throws.
     */
    public Direction getClockWise() {
        return from2DDataValue(data2d + 1);
    }

    public Direction getCounterClockWise() {
        return from2DDataValue(data2d + 3);
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
