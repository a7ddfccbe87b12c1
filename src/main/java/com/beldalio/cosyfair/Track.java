/*
 * Defines coaster track geometry and traversal. Each track block becomes a Piece with two ports,
 * and at() maps a distance along the piece to a world point. next() finds the neighbouring piece
 * that connects across a port, including slopes one block up or down. Cursor keeps a position as a
 * block, a reference port and a distance, and move() steps it through linked pieces, clamping
 * where the track ends.
 */
package com.beldalio.cosyfair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Track piece geometry and traversal. Every piece has two ports; the canonical layout (facing
 * north) enters from the south, and each piece is rotated by {@code (facing + 2) mod 4} quarter
 * turns. Curves turn to the west or east depending on {@code left}; slopes rise one block.
 */
public final class Track {
    private Track() {}

    /** A connection side of a piece and how many blocks above {@code pos.y} it sits. */
    public record Port(Direction side, int dy) {}

    /** Rail height above a piece's foot. */
    public static final double H = 3.0 / 16.0;

    /**
     * One track block: where it is, its kind, its facing, and which way a curve turns.
     */
    public record Piece(BlockPos pos, TrackKind kind, Direction facing, boolean left) {

        /** Side and rise of port i (0 = entry, 1 = exit), rotated to the piece's facing. */
        public Port port(int i) {
            // Ports are first built for the north-facing layout and then rotated, so every facing
            // shares the same canonical rules.
            Port u;
            if (i == 0) u = new Port(Direction.SOUTH, 0);
            else u = kind == TrackKind.CURVE ? new Port(left ? Direction.WEST : Direction.EAST, 0)
                    : (kind.sloped() ? new Port(Direction.NORTH, 1) : new Port(Direction.NORTH, 0));
            // Example: facing EAST gives turns() = 1, so the entry rotates from SOUTH to WEST and
            // a straight's exit rotates from NORTH to EAST.
            return new Port(turn(u.side(), turns()), u.dy());
        }

        private int turns() { return (facing.get2DDataValue() + 2) & 3; } // MC: S0 W1 N2 E3

        public double length() {
            // A curve is a quarter circle of radius 0.5, so its length is π/2 * 0.5 = π/4. A slope
            // climbs one block over one block, so its length is √2.
            return switch (kind) { case CURVE -> Math.PI / 4; case SLOPE, CHAIN_LIFT -> Math.sqrt(2); default -> 1; };
        }

        /** World point at distance u along the piece, measured from port 0. */
        public Vec3 at(double u) {
            // Distances outside the piece are clamped to its ends.
            u = Math.max(0, Math.min(length(), u));
            double x, z, y = H;
            switch (kind) {
                case CURVE -> {
                    // Quarter circle of radius 0.5 from the south edge to the side edge.
                    double phi = u / 0.5;
                    x = left ? 0.5 * Math.cos(phi) : 1 - 0.5 * Math.cos(phi); z = 1 - 0.5 * Math.sin(phi);
                }
                case SLOPE, CHAIN_LIFT -> { double q = u / length(); x = 0.5; y = H + q; z = 1 - q; }    // straight ramp rising one block
                default -> { x = 0.5; z = 1 - u; } // straight: south edge to north edge
            }
            // Each pass rotates (x, z) a quarter turn clockwise about the block's centre, matching
            // turn(); e.g. the entry point (0.5, 1) becomes (0, 0.5), the west edge.
            for (int i = turns(); i > 0; i--) { double nx = 1 - z; z = x; x = nx; }
            return new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
        }
    }

    /**
     * Rotates d clockwise n quarter turns.
     */
    private static Direction turn(Direction d, int n) {
        for (int i = 0; i < n; i++) d = d.getClockWise();
        return d;
    }

    /** The track piece at {@code pos}, or null if that block isn't track. */
    public static @Nullable Piece at(BlockGetter level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // pos is made immutable so a mutable position passed in cannot later change the stored
        // piece.
        if (s.getBlock() instanceof TrackBlock b)
            return new Piece(pos.immutable(), b.kind, s.getValue(TrackBlock.FACING), s.getValue(TrackBlock.LEFT));
        return null;
    }

    public record Link(Piece piece, int port) {}

    /** The piece across {@code port} of {@code piece}, and which port the car enters through. */
    public static @Nullable Link next(BlockGetter level, Piece piece, int port) {
        Port p = piece.port(port);
        BlockPos base = piece.pos().relative(p.side()).above(p.dy());
        Direction back = p.side().getOpposite();
        Piece same = at(level, base);
        if (same != null)
            for (int i = 0; i < 2; i++) { Port q = same.port(i); if (q.side() == back && q.dy() == 0) return new Link(same, i); }
        Piece lower = at(level, base.below()); // a slope one block lower whose upper end reaches here
        if (lower != null)
            for (int i = 0; i < 2; i++) { Port q = lower.port(i); if (q.side() == back && q.dy() == 1) return new Link(lower, i); }
        return null;
    }

    /** A position on the track: which piece, the port it measures from, and the distance in from
     *  that port. */
    public static final class Cursor {
        /**
         * Block of the current piece; from is the port that s is measured from, 0 or 1.
         */
        public BlockPos pos;
        public int from;
        public double s;

        public Cursor(BlockPos pos, int from, double s) { this.pos = pos.immutable(); this.from = from; this.s = s; }

        public Cursor copy() { return new Cursor(pos, from, s); }

        /**
         * Copies all three fields; pos is immutable, so sharing it between cursors is harmless.
         */
        public void set(Cursor o) { this.pos = o.pos; this.from = o.from; this.s = o.s; }

        public @Nullable Piece piece(BlockGetter level) { return Track.at(level, pos); }

        public @Nullable Vec3 point(BlockGetter level) {
            Piece p = piece(level);
            // Piece.at() measures from port 0, so a cursor measuring from port 1 is converted with
            // length - s.
            return p == null ? null : p.at(from == 0 ? s : p.length() - s);
        }

        /** Advance (or retreat with a negative {@code d}) across linked pieces until the distance
         *  is spent or the track ends. Returns the signed distance actually travelled. */
        public double move(BlockGetter level, double d) {
            // Without a piece at pos, the cursor stays where it is and 0 is returned.
            Piece p = piece(level);
            if (p == null) return 0;
            double start = s, travelled = 0;
            s += d;
            int guard = 0;
            while (s > p.length() && guard++ < 64) {
                // Moving forward leaves through the port opposite from. The port entered on the
                // next piece becomes the new from, and start = 0 because travel there begins at
                // that port.
                Link l = next(level, p, 1 - from);
                // At a dead end the cursor stops at the piece's far end, and only the distance
                // actually covered is returned.
                if (l == null) { travelled += p.length() - start; s = p.length(); return travelled; }
                travelled += p.length() - start;
                s -= p.length();
                // Example: on a piece of length 1 with s = 0.8 and d = 0.5, s becomes 1.3.
                // Crossing adds 0.2, and s becomes 0.3 on the next piece, so 0.5 is returned.
                p = l.piece(); pos = p.pos(); from = l.port(); start = 0;
            }
            // guard is shared with the forward loop and caps how many piece crossings one call
            // makes.
            while (s < 0 && guard++ < 64) {
                Link l = next(level, p, from);
                if (l == null) { travelled -= start; s = 0; return travelled; }
                travelled -= start;
                // Moving backward enters the previous piece through l.port(). Distance is then
                // measured from its other port, so s is shifted by that piece's full length.
                p = l.piece(); pos = p.pos(); from = 1 - l.port(); s += p.length(); start = p.length();
            }
            return travelled + (s - start);
        }
    }
}
