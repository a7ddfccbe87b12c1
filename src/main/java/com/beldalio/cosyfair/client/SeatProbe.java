/*
 * Measures how far each seated player sits from the seat position the ride model draws. measure()
 * replays the model draw into a capturing Mesh, offsets each captured mark by the ride's
 * interpolated position, and pairs it with the player's position on that seat, appending results
 * to the shared SAMPLES list.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.RideEntity;
import com.beldalio.cosyfair.SeatEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Seat probe: when on, records the placement of every occupied seat alongside
 * the rider's actual spot, so the offset between them can be measured.
 *
 * The seat positions come from re-running the model's draw() on a throwaway
 * Mesh that captures the per-seat transforms the draw applies.
 */
public final class SeatProbe {

    public static volatile boolean on = false;
    private SeatProbe() {
    }

    /**
     * One measurement: the seat's world position (chair origin + captured
     * per-seat offset) beside the occupant's actual world position.
     */
    public record Sample(String ride, double time, float partial, int seat, Vec3 chair, Vec3 rider) {
        /**
         * Straight-line distance in world units; chair (0,1,0) and rider (0,1.5,0) give 0.5.
         */
        public double offset() {
            return chair.distanceTo(rider);
        }
    }

    /**
     * An ArrayList shared across calls, so every append below locks on it.
     */
    public static final List<Sample> SAMPLES = new ArrayList<>();

    /**
     * Re-runs the draw on a capture-only Mesh, then pairs each occupied seat's
     * captured world position with its occupant's real position.
     */
    static void measure(RideEntity ride, double time, float partial) {
        // One slot per seat; slots the draw never fills stay null and are skipped below.
        Vector3f[] marks = new Vector3f[ride.rideType.seats];
        Mesh probe = new Mesh(marks);
        // Turns the capture to the ride's facing before drawing; a front with stepX 1 and stepZ 0
        // gives atan2(1,0) = π/2.
        probe.rotY(Math.atan2(ride.front().getStepX(), ride.front().getStepZ()));
        RideModels.draw(probe, ride.rideType, time, ride.isRunning(), 0f);

        // Interpolated at the same partial tick as the rider, so both positions describe one
        // frame.
        Vec3 origin = ride.getPosition(partial);
        for (Entity e : ride.getPassengers()) {
            if (!(e instanceof SeatEntity seat)) continue;
            if (seat.seat() < 0 || seat.seat() >= marks.length || marks[seat.seat()] == null) continue;
            for (Entity p : seat.getPassengers()) {
                if (!(p instanceof Player player)) continue;
                Vector3f m = marks[seat.seat()];
                Vec3 chair = origin.add(m.x, m.y, m.z);
                Vec3 rider = player.getPosition(partial).add(
                    player.getVehicleAttachmentPoint(seat));
                synchronized (SAMPLES) {
                    // Caps the list at 100000 entries; later samples are dropped without notice.
                    if (SAMPLES.size() < 100000) {
                        SAMPLES.add(new Sample(ride.rideType.id, time, partial,
                            seat.seat(), chair, rider));
                    }
                }
            }
        }
    }
}
