/*
 * Builds the geometry of each ride into a Mesh for one frame. draw picks a builder by RideType,
 * and each builder emits boxes, cubes, bars and glowing bulbs placed from the ride's animation
 * values for time t. Moving parts sit inside a push/pop pair after a rotation by the ride angle,
 * so everything drawn there turns together while the fixed base stays put. Seats are reported
 * through seatMark at each seat's spot after the same transforms as the geometry, so they follow
 * the motion. The running flag and age only change bulb colours, through bulb.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.RideType;

/**
 * The four rides as blocky models built on {@link Mesh}.
 *
 * <p>Colours are baked per part; the last argument of each part is its atlas tile.</p>
 */
public final class RideModels {

    private RideModels() {
    }

    static final int CREAM = 0xFFF4DE, RED = 0xD8343A, DEEP_RED = 0x9E1E2C;
    static final int WHITE = 0xFFFFFF, GOLD_C = 0xFFD566, NAVY = 0x283C78;
    static final int SKY = 0x7EC8F0, PINK = 0xF7A6C8, MINT = 0x9EE6C4;
    static final int LEMON = 0xFFE680, LILAC = 0xC4A6F0, PEACH = 0xFFB98A;
    static final int TEAL = 0x3AA6A0, STEEL = 0xC9CED6, DARK = 0x3A3A44;
    static final int WOOD_C = 0xC08A5A, BULB_ON = 0xFFF2B0, BULB_OFF = 0x8C7A50;

    static final int[] PASTELS = { PINK, SKY, MINT, LEMON, LILAC, PEACH, 0xA6E0F7, 0xF7C6A6 };
    static final int[] BULBS = { BULB_ON, 0xFFB0B0, 0xB0E0FF, 0xC8FFB0, 0xFFD0F0 };

    /**
     * Dispatches on the ride type; a type without a case here draws nothing.
     */
    public static void draw(Mesh m, RideType type, double t, boolean running, float age) {
        switch (type) {
            case CAROUSEL:
                carousel(m, type, t, running, age);
                break;
            case FERRIS_WHEEL:
                ferrisWheel(m, type, t, running, age);
                break;
            case TEACUPS:
                teacups(m, type, t, running, age);
                break;
            case SWING_RIDE:
                swingRide(m, type, t, running, age);
                break;
            default:
                break;
        }
    }

    /** Bulb colour: while running, every third bulb flashes white in a chase that advances with age. */
    private static int bulb(int i, boolean running, float age, int base) {
        if (!running) {
            return base;
        }
        // age / 3 is truncated, so the lit set shifts by one index every 3 units of age; e.g. at
        // age 7 the offset is 2, so bulbs 1, 4, 7 and so on are white. When stopped, every bulb
        // keeps its base colour.
        return (i + (int) (age / 3.0F)) % 3 == 0 ? WHITE : base;
    }

    private static void carousel(Mesh m, RideType ride, double t, boolean running, float age) {
        // a is the deck's current angle from the ride type; the deck below turns by -a while the
        // floor ring does not.
        double a = ride.angle(t);
        // Fixed floor ring around the base.
        for (int i = 0; i < 16; i++) {
            m.push();
            // Sixteen panels at 22.5° steps, each running from the centre out to radius 4.3.
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.85, 0, 0, 0.85, 0.22, 4.3, 0xB8B0A0, Mesh.PLAIN);
            m.pop();
        }
        m.push();
        m.rotY(-a);
        double deck = RideType.CAROUSEL_DECK;
        // Turning deck panels with a gold edge.
        for (int i = 0; i < 16; i++) {
            m.push();
            // Offset by half a step (π/16) from the floor ring, so deck seams fall midway between
            // floor seams.
            m.rotY(i * Math.PI / 8.0 + Math.PI / 16.0);
            m.box(-0.82, 0.22, 0, 0.82, deck, 4.05, (i % 2 == 0) ? 0xE2B482 : 0xC98E5E, Mesh.WOOD);
            m.box(-0.82, deck - 0.18, 3.95, 0.82, deck + 0.06, 4.12, GOLD_C, Mesh.GOLD);
            m.pop();
        }
        // Eight centre poles holding up the roof.
        for (int i = 0; i < 8; i++) {
            m.push();
            m.rotY(i * Math.PI / 4.0);
            m.box(-0.36, deck, 0.62, 0.36, 4.9, 0.8, WHITE, Mesh.MIRROR);
            m.box(-0.08, deck, 0.78, 0.08, 4.9, 0.94, GOLD_C, Mesh.GOLD);
            m.box(-0.42, 4.6, 0.6, 0.42, 4.95, 0.98, RED, Mesh.PAINT);
            m.pop();
        }
        double cy0 = 5.05, cy1 = 6.55, r0 = 4.5, r1 = 0.4;
        // slope and len describe the line from the apex ring (radius r1, height cy1) to the eave
        // (radius r0, height cy0): rise 1.5 over run 4.1, so len is about 4.37, and each panel
        // gets 0.05 extra to close the gap at the eave.
        double slope = Math.atan2(cy1 - cy0, r0 - r1), len = Math.hypot(cy1 - cy0, r0 - r1);
        for (int i = 0; i < 16; i++) {
            m.push();                                      // sloped roof panel
            m.rotY(i * Math.PI / 8.0);
            // Each panel starts at the apex ring and is tipped by slope about its own x axis
            // before extending along z.
            m.move(0, cy1, r1);
            m.rotX(slope);
            m.box(-0.92, -0.09, 0, 0.92, 0.05, len + 0.05, (i % 2 == 0) ? RED : CREAM, Mesh.PAINT);
            m.pop();
            m.push();                                      // valance boards with bulbs at the roof edge
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.9, cy0 - 0.55, r0 - 0.06, 0.9, cy0 + 0.02, r0 + 0.04,
                    (i % 2 == 0) ? RED : CREAM, Mesh.SCALLOP);
            m.box(-0.9, cy0 - 0.02, r0 - 0.1, 0.9, cy0 + 0.1, r0 + 0.08, GOLD_C, Mesh.GOLD);
            for (int j = 0; j < 3; j++) {
                // i * 3 + j numbers the 48 valance bulbs consecutively around the roof, so the
                // three-step chase in bulb carries on across panel boundaries.
                m.glow(-0.6 + j * 0.6, cy0 - 0.16, r0 + 0.08, 0.12,
                        bulb(i * 3 + j, running, age, BULB_ON));
            }
            m.pop();
        }
        // Crown, spire and flag on top of the roof.
        m.cube(0, cy1 + 0.1, 0, 0.9, 0.25, 0.9, GOLD_C, Mesh.GOLD);
        m.cube(0, cy1 + 0.45, 0, 0.35, 0.45, 0.35, GOLD_C, Mesh.GOLD);
        m.box(-0.03, cy1 + 0.6, -0.03, 0.03, cy1 + 1.4, 0.03, GOLD_C, Mesh.GOLD);
        m.box(0.03, cy1 + 1.05, -0.02, 0.5, cy1 + 1.35, 0.02, RED, Mesh.PAINT);
        // Ring of bulbs near the pole tops.
        for (int i = 0; i < 16; i++) {
            m.push();
            m.rotY(i * Math.PI / 8.0);
            m.glow(0, 4.98, 1.2, 0.10, bulb(i, running, age, 0xFFE0A0));
            m.pop();
        }
        // Eight horses on poles, bobbing as the deck turns; two are dappled.
        int[] coats = { WHITE, 0xF0DCC0, 0x8A5A3A, WHITE,
                0x3A3036, 0xD8D2CC, 0xB0704A, 0xFFF4E8 };
        int[] saddles = { RED, NAVY, PINK, TEAL, GOLD_C, LILAC, SKY, RED };
        for (int i = 0; i < 8; i++) {
            double phi = i * Math.PI * 2 / 8;
            double x = RideType.CAROUSEL_RADIUS * Math.cos(phi), z = RideType.CAROUSEL_RADIUS * Math.sin(phi);
            // Height is the deck top plus 0.95 plus an offset horseBob derives from the horse
            // index and the deck angle, so horses rise and fall with the deck's turn rather than
            // with time directly.
            double seat = deck + 0.95 + RideType.horseBob(i, a);
            m.push();                                      // pole, then the horse at seat height
            // Horses are drawn inside the deck's rotation, so their spots at radius 2.75 turn with
            // the deck; the pole runs from the deck to just below the valance (cy0 - 0.1).
            m.move(x, 0, z);
            m.box(-0.045, deck, -0.045, 0.045, cy0 - 0.1, 0.045, GOLD_C, Mesh.GOLD);
            m.move(0, seat, 0);
            m.rotY(-phi);
            // Placed after the move and turn, so the reported seat follows the horse's bob and
            // heading.
            m.seatMark(i, 0, RideType.SADDLE_TOP, RideType.SADDLE_Z);
            // Horses 2 and 5 use the DAPPLE tile instead of PLAIN for a dappled coat; coats and
            // saddles hold exactly eight entries, one per horse.
            horse(m, coats[i], saddles[i], i == 2 || i == 5);
            m.pop();
        }
        m.pop();
    }

    /** One carousel horse, centred on its seat. */
    private static void horse(Mesh m, int coat, int saddle, boolean dapple) {
        int tile = dapple ? Mesh.DAPPLE : Mesh.PLAIN;
        // Mane and tail colour: the coat passed through Mesh.mix with black (0) at 0.35.
        int dark = Mesh.mix(coat, 0, 0.35);
        m.box(-0.20, -0.50, -0.52, 0.20, -0.08, 0.46, coat, tile);          // barrel
        m.box(-0.22, -0.10, -0.22, 0.22, 0.02, 0.18, saddle, Mesh.CUSHION);           // saddle blanket
        m.box(-0.23, -0.40, -0.12, 0.23, -0.10, 0.08, GOLD_C, Mesh.GOLD);           // girth band
        m.push();                                          // neck
        m.move(0, -0.18, 0.36);
        m.rotX(-0.75);
        m.box(-0.13, 0, -0.14, 0.13, 0.60, 0.14, coat, tile);
        m.box(-0.06, 0.05, -0.20, 0.06, 0.62, -0.12, dark, Mesh.PLAIN);              // mane
        m.pop();
        m.push();                                          // head
        m.move(0, 0.30, 0.68);
        m.rotX(0.5);
        m.box(-0.12, -0.14, -0.12, 0.12, 0.12, 0.38, coat, tile);
        m.box(-0.10, 0.10, -0.08, -0.04, 0.24, 0.00, coat, tile);           // ears
        m.box(0.04, 0.10, -0.08, 0.10, 0.24, 0.00, coat, tile);
        m.box(-0.125, -0.06, 0.08, 0.125, 0.00, 0.14, saddle, Mesh.PAINT);          // bridle
        m.pop();
        // Front legs sit at z 0.36 and hind legs at z -0.42, tipped by negative and positive swing
        // angles respectively for a galloping pose.
        leg(m, -0.12, 0.36, -1.0, coat, tile);             // the four legs in mid-gallop
        leg(m, 0.12, 0.36, -0.55, coat, tile);
        leg(m, -0.12, -0.42, 0.90, coat, tile);
        leg(m, 0.12, -0.42, 0.50, coat, tile);
        m.push();                                          // tail
        m.move(0, -0.18, -0.50);
        m.rotX(0.6);
        m.box(-0.05, -0.05, -0.42, 0.05, 0.05, 0.00, dark, Mesh.PLAIN);
        m.pop();
    }

    private static void leg(Mesh m, double x, double z, double swing, int coat, int tile) {
        m.push();
        // The hinge is at the barrel's underside (y -0.42); the leg hangs 0.5 below it and the
        // hoof overlaps its end by 0.02, so no gap shows as it swings.
        m.move(x, -0.42, z);
        m.rotX(swing);
        m.box(-0.055, -0.50, -0.055, 0.055, 0.00, 0.055, coat, tile);
        m.box(-0.06, -0.56, -0.06, 0.06, -0.48, 0.06, GOLD_C, Mesh.GOLD);           // hoof
        m.pop();
    }

    private static void ferrisWheel(Mesh m, RideType ride, double t, boolean running, float age) {
        double a = ride.angle(t);
        // The axle sits at height hub and the rim at radius R, so the rim reaches from 2.2 up to
        // 14.2.
        double hub = RideType.WHEEL_HUB, R = RideType.WHEEL_RADIUS;
        m.box(-1.9, 0, -1.3, 1.9, 0.3, 1.7, 0xC9A27A, Mesh.WOOD);                   // machinery deck
        m.box(-1.0, 0, 1.7, 1.0, 0.15, 2.2, 0xC9A27A, Mesh.WOOD);                   // landing
        for (double z : new double[] { -1.55, 1.55 }) {
            // Each leg runs from a foot 3.4 either side of centre up to the hub, its top pulled in
            // to 0.7 of the foot's z, so each side frame leans toward the wheel.
            m.bar(-3.4, 0, z, 0, hub, z * 0.7, 0.32, WHITE, Mesh.METAL);
            m.bar(3.4, 0, z, 0, hub, z * 0.7, 0.32, WHITE, Mesh.METAL);
            m.bar(-2.2, 3.0, z * 0.9, 2.2, 3.0, z * 0.9, 0.18, WHITE, Mesh.METAL);
            m.cube(-3.4, 0.15, z, 0.8, 0.3, 0.8, 0xA8A39A, Mesh.PLAIN);              // foot plates
            m.cube(3.4, 0.15, z, 0.8, 0.3, 0.8, 0xA8A39A, Mesh.PLAIN);
        }
        m.box(-0.3, hub - 0.3, -1.4, 0.3, hub + 0.3, 1.4, STEEL, Mesh.METAL);        // hub
        m.push();
        m.move(0, hub, 0);
        // Everything until the matching pop turns with the wheel angle a about the z axis.
        m.rotZ(a);
        for (double z : new double[] { -0.95, 0.95 }) {
            int seg = 32;
            // With R = 6 this is about 1.178 × 1.04, roughly 1.225 per segment.
            double segLen = 2 * Math.PI * R / seg * 1.04;   // slightly long so segments overlap
            for (int i = 0; i < seg; i++) {
                double th = i * Math.PI * 2 / seg;
                m.push();                                  // rim segment, inner ring segment and a bulb
                m.rotZ(th);
                m.box(R - 0.1, -segLen / 2, z - 0.09, R + 0.1, segLen / 2, z + 0.09, WHITE, Mesh.METAL);
                // The inner ring sits at 0.62R (3.72) with segments 0.64 of segLen, slightly more
                // than its smaller circumference needs, so it also overlaps.
                m.box(R * 0.62 - 0.06, -segLen * 0.32, z - 0.06, R * 0.62 + 0.06, segLen * 0.32,
                        z + 0.06, WHITE, Mesh.METAL);
                // Bulb colours cycle through the five BULBS by index, and the same index drives
                // the chase.
                m.glow(R + 0.16, 0, z, 0.13, bulb(i, running, age, BULBS[i % BULBS.length]));
                m.pop();
            }
            for (int i = 0; i < 16; i++) {                   // spokes
                double th = i * Math.PI * 2 / 16;
                m.bar(0, 0, z, R * Math.cos(th), R * Math.sin(th), z, 0.10, WHITE, Mesh.METAL);
            }
            m.cube(0, 0, z, 0.9, 0.9, 0.2, RED, Mesh.PAINT);
            // signum(z) pushes the hub light outward on each face, in front of the red cap.
            m.glow(0, 0, z + Math.signum(z) * 0.12, 0.3, bulb(0, running, age, GOLD_C));
        }
        for (int i = 0; i < 8; i++) {                      // cross bars
            // Eight bars span both rims; the -π/2 offset matches the gondola loop below, where
            // angle -π/2 is the bottom of the wheel, so each gondola hangs from a bar.
            double th = i * Math.PI * 2 / 8 - Math.PI / 2;
            m.push();
            m.rotZ(th);
            m.box(R - 0.07, -0.07, -0.95, R + 0.07, 0.07, 0.95, STEEL, Mesh.METAL);
            m.pop();
        }
        m.pop();
        // Gondolas hang from the rim and sway with the wheel's speed.
        double speed = ride.speed(t);
        for (int i = 0; i < 8; i++) {
            // Gondolas are drawn after the wheel's pop, so they don't inherit its rotation and
            // stay upright; their pivot is computed by hand at the bar angle plus a, e.g. gondola
            // 0 at a = 0 hangs at (0, hub - R) = (0, 2.2).
            double phi = i * Math.PI * 2 / 8 + a - Math.PI / 2;
            double x = R * Math.cos(phi), y = hub + R * Math.sin(phi);
            m.push();
            m.move(x, y, 0);
            // Sway depends on index, wheel speed and time, so each car swings on its own.
            m.rotZ(RideType.gondolaSway(i, speed, t));
            // Two seats per gondola, indices 2i and 2i+1, either side of the bench; placed after
            // the sway so they move with the car.
            m.seatMark(i * 2, -RideType.GONDOLA_SEAT_X, -RideType.GONDOLA_SEAT_Y, RideType.GONDOLA_SEAT_Z);
            m.seatMark(i * 2 + 1, RideType.GONDOLA_SEAT_X, -RideType.GONDOLA_SEAT_Y, RideType.GONDOLA_SEAT_Z);
            gondola(m, PASTELS[i % PASTELS.length]);
            m.pop();
        }
    }

    /** One ferris gondola hanging below its pivot. */
    private static void gondola(Mesh m, int colour) {
        // Built downward from the pivot at y 0: hangers, roof, posts, then the cabin floor near
        // -1.9.
        m.box(-0.06, -0.55, -0.85, 0.06, 0.05, -0.75, STEEL, Mesh.METAL);            // hangers
        m.box(-0.06, -0.55, 0.75, 0.06, 0.05, 0.85, STEEL, Mesh.METAL);
        m.box(-0.85, -0.62, -0.8, 0.85, -0.5, 0.8, colour, Mesh.PAINT);             // roof
        m.box(-0.7, -0.5, -0.65, 0.7, -0.42, 0.65, WHITE, Mesh.PAINT);              // roof top
        for (double x : new double[] { -0.78, 0.78 }) {                     // posts
            for (double z : new double[] { -0.72, 0.72 }) {
                m.box(x - 0.04, -1.85, z - 0.04, x + 0.04, -0.60, z + 0.04, WHITE, Mesh.METAL);
            }
        }
        m.box(-0.85, -1.95, -0.8, 0.85, -1.83, 0.8, colour, Mesh.PAINT);            // floor
        m.box(-0.85, -1.83, -0.8, 0.85, -1.40, -0.7, colour, Mesh.PAINT);           // walls
        m.box(-0.85, -1.83, -0.8, -0.75, -1.40, 0.8, colour, Mesh.PAINT);
        m.box(0.75, -1.83, -0.8, 0.85, -1.40, 0.8, colour, Mesh.PAINT);
        // The front wall leaves a 0.6-wide gap between x -0.3 and 0.3 as the entrance.
        m.box(-0.85, -1.83, 0.7, -0.30, -1.40, 0.8, colour, Mesh.PAINT);            // front wall either side of the entrance
        m.box(0.30, -1.83, 0.7, 0.85, -1.40, 0.8, colour, Mesh.PAINT);
        m.box(-0.85, -1.42, -0.82, 0.85, -1.36, 0.82, WHITE, Mesh.PAINT);           // trim rail
        m.box(-0.75, -1.83, -0.7, 0.75, -1.56, -0.25, CREAM, Mesh.CUSHION);           // bench seat
        m.box(-0.75, -1.56, -0.7, 0.75, -1.0, -0.6, CREAM, Mesh.CUSHION);             // backrest
    }

    private static void teacups(Mesh m, RideType ride, double t, boolean running, float age) {
        double a = ride.angle(t);
        // Fixed floor ring with bulbs at the edge.
        for (int i = 0; i < 16; i++) {
            m.push();
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.98, 0, 0, 0.98, 0.18, 4.95, 0xE8E0F0, Mesh.PLAIN);
            m.glow(0, 0.12, 4.98, 0.10, bulb(i, running, age, 0xFFD0F0));
            m.pop();
        }
        m.push();
        // The platform and everything on it turns by -a; the floor ring above stays still.
        m.rotY(-a);
        // Turning platform.
        for (int i = 0; i < 16; i++) {
            m.push();
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.95, 0.18, 0, 0.95, 0.32, 4.7, (i % 2 == 0) ? 0xF7C6DA : 0xFFF4FA, Mesh.CHECKER);
            m.pop();
        }
        teapot(m);
        // Six cups on the platform, each with its own spin on top of the platform's turn.
        for (int c = 0; c < 6; c++) {
            double phi = c * Math.PI * 2 / 6;
            double cx = RideType.CUP_RADIUS * Math.cos(phi), cz = RideType.CUP_RADIUS * Math.sin(phi);
            double spin = RideType.cupSpin(c, a);
            m.push();
            m.move(cx, RideType.CUP_FLOOR, cz);
            // Adding a cancels the platform's -a, so each cup's facing comes from -spin alone, the
            // value cupSpin derives from cup index and platform angle, while its position still
            // travels with the platform.
            m.rotY(a - spin);
            // Two seats per cup, indices 2c and 2c+1, either side of centre at 0.3, the top of the
            // bench in teacup.
            m.seatMark(c * 2, RideType.CUP_SEAT, RideType.CUP_BENCH, 0.0);
            m.seatMark(c * 2 + 1, -RideType.CUP_SEAT, RideType.CUP_BENCH, 0.0);
            teacup(m, PASTELS[c % PASTELS.length]);
            m.pop();
        }
        m.pop();
    }

    /** The teapot in the middle of the platform. */
    private static void teapot(Mesh m) {
        int pot = WHITE, trim = 0x6A8FE0;
        m.cube(0, 0.42, 0, 1.4, 0.2, 1.4, trim, Mesh.PORCELAIN);          // base foot
        m.cube(0, 1.1, 0, 1.6, 1.2, 1.6, pot, Mesh.PORCELAIN);                           // body
        m.cube(0, 1.1, 0, 1.75, 0.9, 1.4, pot, Mesh.PORCELAIN);                          // bulges rounding
        m.cube(0, 1.1, 0, 1.4, 0.9, 1.75, pot, Mesh.PORCELAIN);                          // out the body
        m.cube(0, 1.75, 0, 1.2, 0.12, 1.2, trim, Mesh.PORCELAIN);                        // lid rim
        m.cube(0, 1.9, 0, 0.8, 0.2, 0.8, pot, Mesh.PORCELAIN);                           // lid
        m.cube(0, 2.08, 0, 0.25, 0.2, 0.25, trim, Mesh.PORCELAIN);                       // lid knob
        m.bar(0.8, 0.9, 0, 1.45, 1.6, 0, 0.22, pot, Mesh.PORCELAIN);                     // spout
        m.box(-1.25, 0.8, -0.08, -0.85, 0.95, 0.08, pot, Mesh.PORCELAIN);                // handle
        m.box(-1.25, 0.8, -0.08, -1.1, 1.5, 0.08, pot, Mesh.PORCELAIN);
        m.box(-1.25, 1.35, -0.08, -0.85, 1.5, 0.08, pot, Mesh.PORCELAIN);
    }

    /** One teacup: twelve-sided wall, a handle, a bench and the centre wheel. */
    private static void teacup(Mesh m, int colour) {
        // Twelve facets of base, wall, rim and floor.
        for (int i = 0; i < 12; i++) {
            m.push();
            // Twelve facets at 30° steps, each box a little wider than its slice at that radius,
            // so neighbours meet around the circle.
            m.rotY(i * Math.PI / 6.0);
            m.box(-0.33, 0, 0, 0.33, 0.1, 1.2, WHITE, Mesh.PORCELAIN);                   // base
            m.box(-0.29, 0.1, 0.86, 0.29, 0.95, 0.98, colour, Mesh.PORCELAIN);           // wall
            m.box(-0.29, 0.95, 0.84, 0.29, 1.03, 1.0, WHITE, Mesh.PORCELAIN);            // rim
            m.box(-0.29, 0.1, 0, 0.29, 0.16, 0.9, colour, Mesh.PORCELAIN);               // floor
            m.pop();
        }
        // Handle on the outside of the wall.
        m.box(-0.08, 0.45, 0.98, 0.08, 0.85, 1.28, colour, Mesh.PORCELAIN);
        m.box(-0.08, 0.45, 1.2, 0.08, 0.53, 1.3, colour, Mesh.PORCELAIN);
        m.box(-0.08, 0.77, 1.2, 0.08, 0.85, 1.3, colour, Mesh.PORCELAIN);
        // Bench, wheel post and wheel.
        m.box(-0.6, 0.16, -0.32, 0.6, 0.3, 0.32, CREAM, Mesh.CUSHION);
        m.cube(0, 0.5, 0, 0.12, 0.5, 0.12, STEEL, Mesh.METAL);
        m.cube(0, 0.78, 0, 0.5, 0.05, 0.5, colour, Mesh.PAINT);
    }

    private static void swingRide(Mesh m, RideType ride, double t, boolean running, float age) {
        double a = ride.angle(t);
        // top is the current height of the turning top and tilt the current outward angle of the
        // chairs, both from the ride type for time t.
        double top = ride.swingTop(t), tilt = ride.swingTilt(t);
        // Fixed floor ring.
        for (int i = 0; i < 16; i++) {
            m.push();
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.45, 0, 0, 0.45, 0.25, 2.3, 0xCFC6B8, Mesh.PLAIN);
            m.pop();
        }
        // Striped centre tower, with a bulb strand on each face.
        for (int i = 0; i < 8; i++) {
            m.push();
            m.rotY(i * Math.PI / 4.0);
            m.box(-0.22, 0.25, 0.42, 0.22, 9.5, 0.55, (i % 2 == 0) ? NAVY : 0x4A64B0, Mesh.PAINT);
            m.box(-0.05, 0.25, 0.53, 0.05, 9.5, 0.6, GOLD_C, Mesh.GOLD);            // light strand
            for (int j = 1; j < 9; j++) {
                // Bulbs sit every 1.05 up the tower, from 1.05 to 8.4; using i + j as the chase
                // index shifts each face by one, so the lit bulbs step diagonally around the
                // tower.
                m.glow(0, j * 1.05, 0.60, 0.10, bulb(i + j, running, age, BULB_ON));
            }
            m.pop();
        }
        // Top assembly, raised to its current height and turning.
        m.push();
        // The whole top, chairs included, is raised to top and then turned, so lifting and turning
        // combine.
        m.move(0, top, 0);
        m.rotY(-a);
        // Sixteen top panels with valance, bulbs and a sloped roof.
        for (int i = 0; i < 16; i++) {
            m.push();
            m.rotY(i * Math.PI / 8.0);
            m.box(-0.66, 0, 0, 0.66, 0.22, 3.4, (i % 2 == 0) ? LEMON : WHITE, Mesh.PAINT);
            m.box(-0.66, -0.35, 3.30, 0.66, 0.22, 3.42, (i % 2 == 0) ? RED : WHITE, Mesh.SCALLOP);
            for (int j = 0; j < 2; j++) {
                m.glow(-0.3 + j * 0.6, -0.1, 3.46, 0.11, bulb(i * 2 + j, running, age, BULBS[(i + j) % BULBS.length]));
            }
            // Sloped roof panel.
            double slope = Math.atan2(1.4, 3.3), len = Math.hypot(1.4, 3.3);
            m.push();
            m.move(0, 1.62, 0.1);
            m.rotX(slope);
            m.box(-0.68, -0.07, 0, 0.68, 0.05, len, (i % 2 == 0) ? RED : CREAM, Mesh.PAINT);
            m.pop();
            m.pop();
        }
        // Crown block, spire and flag.
        m.cube(0, 1.85, 0, 0.6, 0.4, 0.6, GOLD_C, Mesh.GOLD);
        m.box(-0.03, 2.0, -0.03, 0.03, 2.8, 0.03, GOLD_C, Mesh.GOLD);
        m.box(0.03, 2.45, -0.02, 0.45, 2.75, 0.02, SKY, Mesh.PAINT);
        // Twelve chairs on chains, tilting outward.
        for (int c = 0; c < 12; c++) {
            double phi = c * Math.PI * 2 / 12;
            m.push();
            // Each chair's frame is turned to its 30° slot and moved out 3.0 to its hook; the tilt
            // is applied at the hook, so chains of length L and the chair swing outward as one
            // piece.
            m.rotY(-phi);
            m.move(RideType.SWING_RIM, 0, 0);
            m.rotZ(tilt);
            double L = RideType.SWING_CHAIN;
            // Seat mark 0.3 below the chain ends, placed after the tilt so reported seats follow
            // the swing.
            m.seatMark(c, 0, -L - RideType.SWING_SEAT_DROP, RideType.SWING_SEAT_BACK);
            // Two chains at z about ±0.245 hang from the hook at y 0 down to y = -L.
            m.box(-0.025, -L, -0.27, 0.025, 0, -0.22, 0x5A5A60, Mesh.CHAIN);
            m.box(-0.025, -L, 0.22, 0.025, 0, 0.27, 0x5A5A60, Mesh.CHAIN);
            swingChair(m, -L, PASTELS[c % PASTELS.length]);
            m.pop();
        }
        m.pop();
    }

    /** A swing chair hanging from its chains at height y. */
    private static void swingChair(Mesh m, double y, int colour) {
        // Parts are offset from y, the lower end of the chains, so the seat hangs 0.33 to 0.40
        // below it and the back rises 0.15 above.
        m.box(-0.28, y - 0.40, -0.30, 0.28, y - 0.33, 0.30, colour, Mesh.PAINT);  // seat
        m.box(-0.26, y - 0.36, -0.24, 0.26, y - 0.30, 0.24, CREAM, Mesh.CUSHION);   // cushion
        m.box(-0.28, y - 0.40, -0.32, 0.28, y + 0.15, -0.26, colour, Mesh.PAINT); // back
        m.box(-0.30, y - 0.20, -0.30, -0.25, y, 0.30, colour, Mesh.PAINT);        // side arms
        m.box(0.25, y - 0.20, -0.30, 0.30, y, 0.30, colour, Mesh.PAINT);
        m.box(-0.30, y - 0.02, 0.25, 0.30, y + 0.03, 0.30, STEEL, Mesh.METAL);     // front bar
        m.box(-0.20, y - 0.75, 0.22, 0.20, y - 0.70, 0.38, colour, Mesh.PAINT);   // foot rest
    }
}
