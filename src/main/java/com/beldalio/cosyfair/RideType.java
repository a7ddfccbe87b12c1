/*
 * Computes where each rider seat of four fairground rides sits, and which way its rider faces, as
 * a function of seat index and cycle tick. Each constant carries the cycle length, ramp length,
 * revolutions and seat count. angle() and speed() turn a tick into a rotation angle and a 0..1
 * speed. seat() combines these with the geometry constants and the per-ride wobble helpers (bob,
 * sway, tilt, lift, cup spin) into a Seat. Nothing is stored between calls, so client and server
 * get the same pose for the same tick.
 */
package com.beldalio.cosyfair;

import net.minecraft.world.phys.Vec3;

/**
 * Motion kinematics for the rides. Seat positions and yaws are pure functions of the seat index
 * and the cycle tick.
 */
public enum RideType {
    CAROUSEL("carousel", 800, 100, 4, 8, 4.5, 4.5, 7.0, 6.0),
    FERRIS_WHEEL("ferris_wheel", 1200, 160, 2, 16, 7.5, 2.5, 15.5, 4.0),
    TEACUPS("teacups", 900, 120, 2, 12, 5.0, 5.0, 3.0, 6.5),
    SWING_RIDE("swing_ride", 900, 140, 6, 12, 6.5, 6.5, 11.0, 8.0);

    public final String id;
    /**
     * Ticks in one ride cycle; angle(), speed() and swingTop() all treat the cycle as running from
     * 0 to this value.
     */
    public final int cycleTicks;
    /**
     * Ticks spent accelerating at the start of a cycle and braking at its end; angle() needs
     * cycleTicks greater than twice this value so the phases do not overlap.
     */
    public final int rampTicks;
    /**
     * Full revolutions completed over one cycle.
     */
    public final int turns;
    /**
     * Seat count; FERRIS_WHEEL and TEACUPS pair seats, two per gondola or cup, so they have seats
     * / 2 of those.
     */
    public final int seats;
    public final double halfX;
    public final double halfZ;
    public final double height;
    public final double distance;

    /** Hanger length of the swing chairs. */
    public static final double SWING_CHAIN = 4.0;

    /**
     * Radius of the circle the carousel horses travel on.
     */
    public static final double CAROUSEL_RADIUS = 2.75;
    public static final double CAROUSEL_DECK = 0.55;
    /**
     * Height of the wheel's hub above the mount point; the wheel turns in the x-y plane.
     */
    public static final double WHEEL_HUB = 8.2;
    public static final double WHEEL_RADIUS = 6.0;
    public static final double GONDOLA_DROP = 1.35;
    /**
     * Distance from the ride centre to each cup's centre; CUP_SEAT is the distance from a cup's
     * centre to each of its seats.
     */
    public static final double CUP_RADIUS = 2.9;
    public static final double CUP_SEAT = 0.42;
    /** Radius at which the swing chairs hang from the top. */
    public static final double SWING_RIM = 3.0;
    /** Height of the swing ride's top when parked. */
    public static final double SWING_LOW = 5.2;
    /** Height of the swing ride's top when fully raised. */
    public static final double SWING_HIGH = 9.2;
    /** Largest outward tilt of the swing chairs, in radians. */
    public static final double SWING_MAX_TILT = Math.toRadians(42.0);

    /** Seat offsets relative to each ride's mount point. */
    public static final double SADDLE_TOP = 0.02;
    public static final double SADDLE_Z = -0.02;
    public static final double GONDOLA_SEAT_X = 0.38;
    public static final double GONDOLA_SEAT_Y = 1.56;
    public static final double GONDOLA_SEAT_Z = -0.45;
    public static final double CUP_FLOOR = 0.32;
    public static final double CUP_BENCH = 0.3;
    public static final double SWING_SEAT_DROP = 0.3;
    public static final double SWING_SEAT_BACK = -0.06;

    RideType(String id, int cycleTicks, int rampTicks, int turns, int seats,
             double halfX, double halfZ, double height, double distance) {
        this.id = id; this.cycleTicks = cycleTicks; this.rampTicks = rampTicks;
        this.turns = turns; this.seats = seats; this.halfX = halfX; this.halfZ = halfZ;
        this.height = height; this.distance = distance;
    }

    /** Trapezoid velocity curve: accelerate, cruise, brake. */
    public double angle(double t) {
        // The speed v is chosen so that the area under the trapezoid (ramp up, cruise, ramp down)
        // equals D. For the carousel, D = 4 * 2π = 8π and v = 8π / 700 ≈ 0.036 rad per tick.
        double T = cycleTicks, r = rampTicks, D = turns * Math.PI * 2;
        // Ticks outside the cycle are clamped, so the angle is 0 before the cycle and D after it.
        t = Math.max(0, Math.min(T, t));
        double v = D / (T - r);
        // Accelerating: the integral of a speed rising linearly from 0 to v over r ticks reaches
        // v*r/2 at t = r.
        if (t < r) return v * t * t / (2 * r);
        // Cruising: the angle grows linearly from v*r/2, reaching D - v*r/2 at t = T - r, which is
        // where the braking branch starts.
        if (t < T - r) return v * r / 2 + v * (t - r);
        double left = T - t;
        // Braking mirrors the ramp-up, measured back from the end, so at t = T the angle is
        // exactly D.
        return D - v * left * left / (2 * r);
    }

    /** 0..1 speed envelope: 0 = stationary, 1 = full cruise speed. */
    public double speed(double t) {
        double T = cycleTicks, r = rampTicks;
        if (t <= 0 || t >= T) return 0;
        // Equals angle()'s slope divided by v. For the carousel, t = 50 gives 0.5, t = 400 gives
        // 1, and t = 750 gives 0.5.
        return Math.min(1.0, Math.min(t / r, (T - t) / r));
    }

    /** Smoothstep from 0 to 1 over the first 80 ticks of a cycle of length T, and back over the
     *  last 80. */
    public static double lift(double t, double T) {
        // k is the linear ramp, clamped to 0..1, and k*k*(3 - 2k) eases it; e.g. t = 40 gives k =
        // 0.5 and a lift of 0.5.
        double k = Math.max(0, Math.min(1, Math.min(t / 80, (T - t) / 80)));
        return k * k * (3 - 2 * k);
    }

    /** Up-down bob of a carousel horse; odd horses move in opposite phase to even ones. */
    public static double horseBob(int horse, double t) {
        // seat() passes the carousel angle, not the tick, as t, so horses bob three times per
        // radian of rotation and stop bobbing when the ride stops.
        return 0.32 * Math.sin(t * 3 + horse % 2 * Math.PI);
    }

    /** Gondola swing angle, scaled by the wheel's speed. */
    public static double gondolaSway(int gondola, double speed, double t) {
        // The amplitude is at most 0.06 rad at full speed and zero when parked; adding the gondola
        // index desynchronises neighbouring gondolas.
        return speed * 0.06 * Math.sin(t * 0.09 + gondola);
    }

    /** Swing chair tilt (rad): from 0 up to SWING_MAX_TILT, following the speed envelope. */
    public double swingTilt(double t) {
        double s = speed(t);
        // The speed is smoothstepped before scaling, so the tilt eases in and out. Half speed
        // gives 0.5 of SWING_MAX_TILT, and full cruise gives all 42 degrees.
        return SWING_MAX_TILT * s * s * (3.0 - 2.0 * s);
    }

    /** Height of the swing ride's top: rises from SWING_LOW to SWING_HIGH and back over a cycle. */
    public double swingTop(double t) {
        // Uses the fixed 80-tick lift over this ride's cycle, so the top climbs 4 blocks during
        // the first 80 ticks and descends during the last 80.
        return SWING_LOW + (SWING_HIGH - SWING_LOW) * lift(t, cycleTicks);
    }

    /** Yaw that makes a rider face along the direction of rotation at angle phi. */
    private static float tangentYaw(double phi) {
        // (-sin φ, cos φ) is the derivative of (cos φ, sin φ), so the rider faces the way the
        // angle increases.
        return yawOf(-Math.sin(phi), Math.cos(phi));
    }

    /** One seat mount: its position relative to the ride and the yaw its occupant should face. */
    public record Seat(Vec3 pos, float yaw) {}

    /** Point at angle phi, a radial distance out and offset by {@code along} in the turning direction. */
    private static Vec3 polar(double phi, double radial, double y, double along) {
        double c = Math.cos(phi), s = Math.sin(phi);
        // Rotates the local offset (radial, along) by phi in the x-z plane; phi = 0 puts radial
        // along +x and along along +z.
        return new Vec3(radial * c - along * s, y, radial * s + along * c);
    }

    /** Spin of a teacup: turns against the floor, with each cup offset by its index. */
    public static double cupSpin(int cup, double floorAngle) {
        // The cup turns three times faster than the floor and in the opposite direction; the 1.1
        // rad per-cup offset keeps cups from facing alike.
        return -3.0 * floorAngle + cup * 1.1;
    }

    /** Minecraft yaw in degrees facing the direction (dx, dz). */
    public static float yawOf(double dx, double dz) {
        // The atan2(-dx, dz) form gives 0 for +z, 90 for -x and -90 for +x.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Rider seat for boarding/dismount/rendering. */
    public Seat seat(int i, double t) {
        double a = angle(t);
        return switch (this) {
            case CAROUSEL -> {
                // Horses are spaced 2π/seats apart, 45 degrees for 8, and all advance by the ride
                // angle.
                double phi = i * Math.PI * 2 / seats + a;
                double yOut = 1.5 + horseBob(i, a) + SADDLE_TOP;
                yield new Seat(polar(phi, CAROUSEL_RADIUS, yOut, SADDLE_Z), tangentYaw(phi));
            }
            case FERRIS_WHEEL -> {
                // Two seats share each gondola g; the wheel has seats / 2 = 8 gondolas spaced 45
                // degrees apart.
                int g = i / 2;
                // Subtracting π/2 starts gondola 0 at the bottom of the wheel at angle 0, where px
                // = 0 and py = 8.2 - 6.0 = 2.2.
                double phi = g * Math.PI * 2 / (seats / 2) + a - Math.PI / 2, px = WHEEL_RADIUS * Math.cos(phi), py = WHEEL_HUB + WHEEL_RADIUS * Math.sin(phi);
                // Even seats sit on the -x side of the gondola and odd seats on +x. The seat
                // offset (side, -GONDOLA_SEAT_Y) is then rotated by the sway angle about the
                // gondola's pivot.
                double side = i % 2 == 0 ? -GONDOLA_SEAT_X : GONDOLA_SEAT_X, sway = gondolaSway(g, speed(t), t), c = Math.cos(sway), s = Math.sin(sway);
                // With no sway, seat 0 lands at (px - 0.38, py - 1.56, -0.45). The yaw is fixed at
                // 0, so riders face +z regardless of the wheel's angle.
                yield new Seat(new Vec3(px + side * c + GONDOLA_SEAT_Y * s, py + side * s - GONDOLA_SEAT_Y * c, GONDOLA_SEAT_Z), 0);
            }
            case TEACUPS -> {
                int c = i / 2;
                // Adding π for odd seats puts a cup's two seats on opposite sides of its centre,
                // each CUP_SEAT away along the spin angle.
                double phi = c * Math.PI * 2 / (seats / 2) + a, cx = CUP_RADIUS * Math.cos(phi), cz = CUP_RADIUS * Math.sin(phi), spin = cupSpin(c, a) + i % 2 * Math.PI, x = cx + CUP_SEAT * Math.cos(spin), z = cz + CUP_SEAT * Math.sin(spin);
                // The yaw is computed from the seat toward the cup centre, so the two riders in a
                // cup face each other.
                yield new Seat(new Vec3(x, CUP_FLOOR + CUP_BENCH, z), yawOf(cx - x, cz - z));
            }
            case SWING_RIDE -> {
                // The chain pivots at the rim and swings outward by the tilt. At rest, with tilt 0
                // and top 5.2, a seat hangs at radius 3.0 and height 5.2 - 4.3 = 0.9.
                double phi = i * Math.PI * 2 / seats + a, tip = swingTilt(t), hang = SWING_CHAIN + SWING_SEAT_DROP, rAt = SWING_RIM + hang * Math.sin(tip), yAt = swingTop(t) - hang * Math.cos(tip);
                yield new Seat(polar(phi, rAt, yAt, SWING_SEAT_BACK), tangentYaw(phi));
            }
        };
    }

}
