/*
 * Builds a whole fair, then reads the host's render and probe reports and saves the world to a
 * file and loads it back. fair() places the four rides at the four box spots, a bumper car and a
 * two-car coaster train. render() turns each drawn-entity line into renderer, vertex count and
 * pose. Tests compare these reports before and after the rides start, and after save and load.
 */
package com.beldalio.cosyfair.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.beldalio.cosyfair.BumperCarEntity;
import com.beldalio.cosyfair.CoasterCarEntity;
import com.beldalio.cosyfair.HostTest;
import com.beldalio.cosyfair.RideEntity;
import com.beldalio.cosyfair.RideType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientAndSaveTest extends HostTest {
    /**
     * Spans ±48 on x and z, so rides placed 20 blocks out and their footprints are inside it.
     */
    private static final AABB WORLD = new AABB(-48, -5, -48, 48, 20, 48);
    /**
     * Groups are entity type id, renderer name, vertex count and pose.
     */
    private static final Pattern RENDER = Pattern.compile("render #\\d+ (\\S+) (\\S+): (\\d+) vertices, pose (\\w+)");
    private static final List<String> RIDES = List.of("carousel", "ferris_wheel", "teacups", "swing_ride");
    private static final String[] BOXES = {"0 0 0", "20 0 0", "-20 0 0", "0 0 20"};

    private void fair() {
        // The ride at (0,0,20) is placed looking south, and the others look north.
        for (int i = 0; i < 4; i++) run("give cosyfair:" + RIDES.get(i), "place " + BOXES[i] + " up look " + (i < 3 ? "north" : "south"));
        // The coaster cars go onto the station while sneaking, with one track piece behind it so
        // that the second car fits.
        run("give cosyfair:bumper_car", "use 5 0 5 up",
                "setblock 8 1 2 cosyfair:coaster_station[facing=north]", "setblock 8 1 3 cosyfair:coaster_track[facing=north]",
                "sneak on", "give cosyfair:coaster_car 2", "use 8 1 2 up", "use 8 1 2 up", "sneak off", "tick 2");
    }

    private void startRides() {
        // Replacing " 0 " with " 1 " moves each spot up onto its box, so "20 0 0" becomes "20 1
        // 0".
        for (String box : BOXES) run("use " + box.replace(" 0 ", " 1 ") + " up");
    }

    /** Renderer, vertex count and pose of the first entity of each type drawn. */
    private Map<String, String[]> render() {
        Map<String, String[]> drawn = new HashMap<>();
        Matcher m = RENDER.matcher(run("render"));
        while (m.find()) drawn.putIfAbsent(m.group(1), new String[]{m.group(2), m.group(3), m.group(4)});
        return drawn;
    }

    @Test
    void everyKindIsDrawnAndRunningRidesTakeAnotherPose() {
        fair();
        Map<String, String[]> idle = render();
        // Seats use a renderer that draws nothing, so their vertex count is 0.
        assertEquals("NoopRenderer", idle.get("cosyfair:ride_seat")[0]);
        assertEquals("0", idle.get("cosyfair:ride_seat")[1]);
        assertEquals("BumperCarRenderer", idle.get("cosyfair:bumper_car")[0]);
        assertEquals("CoasterCarRenderer", idle.get("cosyfair:coaster_car")[0]);
        for (String kind : List.of("bumper_car", "coaster_car")) assertTrue(Integer.parseInt(idle.get("cosyfair:" + kind)[1]) > 0, kind);

        startRides();
        // 40 ticks give the running rides time to leave their idle pose.
        run("tick 40");
        Map<String, String[]> running = render();
        for (String ride : RIDES) {
            String[] a = idle.get("cosyfair:" + ride), b = running.get("cosyfair:" + ride);
            assertEquals("RideRenderer", a[0], ride);
            assertTrue(Integer.parseInt(a[1]) > 0, ride);
            // The models only change their pose and bulb colours while running, not their vertex count.
            assertEquals(a[1], b[1], ride);
            assertNotEquals(a[2], b[2], ride);
        }
    }

    @Test
    void seatedRiderSitsOnTheSeatTheModelDraws() {
        fair();
        for (RideEntity ride : host.level.getEntitiesOfClass(RideEntity.class, WORLD)) {
            // Mounts this ride's second passenger and starts every box, because the rider's ride
            // may be any of the four.
            run("dismount", "interact " + ride.getPassengers().get(1).getId(), "use 0 1 0 up", "use 20 1 0 up", "use -20 1 0 up", "use 0 1 20 up", "tick 60");
            Matcher m = Pattern.compile("probe (\\S+) seat (\\d+) offset ([\\d.]+)").matcher(run("probe"));
            assertTrue(m.find(), ride.rideType.id);
            assertEquals(ride.rideType.id, m.group(1));
            assertEquals("1", m.group(2));
            // The rider stays within 0.25 of the seat the model draws.
            assertTrue(Double.parseDouble(m.group(3)) < 0.25, ride.rideType.id + " " + m.group(3));
            // Lets the rides finish their cycles before the next boarding, because a running ride
            // refuses riders.
            run("tick 1200");
        }
    }

    @Test
    void rideAndTrainSurviveSaveAndLoad(@TempDir Path dir) {
        fair();
        BumperCarEntity car = host.level.getEntitiesOfClass(BumperCarEntity.class, WORLD).getFirst();
        int colour = car.colour();
        // Saves to a temporary file, loads it back into the host and ticks 20 times before the
        // checks.
        run("save " + dir.resolve("fair.properties"), "load " + dir.resolve("fair.properties"), "tick 20");

        assertEquals(4, host.level.getEntitiesOfClass(RideEntity.class, WORLD).size());
        assertEquals(colour, host.level.getEntitiesOfClass(BumperCarEntity.class, WORLD).getFirst().colour());
        RideEntity carousel = host.level.getEntitiesOfClass(RideEntity.class, WORLD).stream()
                .filter(r -> r.rideType == RideType.CAROUSEL).findFirst().orElseThrow();
        // After loading, the carousel is still tied to its box and its eight seats, and the box
        // can start it.
        assertEquals(new BlockPos(0, 1, 0), carousel.controlPos());
        assertEquals(8, carousel.getPassengers().size());
        assertTrue(run("use 0 1 0 up").contains("sound cosyfair:ride.start"));
        assertTrue(carousel.isRunning());

        List<CoasterCarEntity> train = host.level.getEntitiesOfClass(CoasterCarEntity.class, WORLD);
        assertEquals(2, train.size());
        CoasterCarEntity lead = train.stream().filter(CoasterCarEntity::isLead).findFirst().orElseThrow();
        // The lead still knows the train has two cars, and the station can dispatch it.
        assertEquals(2, lead.trainSize());
        assertTrue(run("use 8 1 2 up").contains("sound cosyfair:ride.start"));
        assertEquals(CoasterCarEntity.RUNNING, lead.trainState());
    }
}
