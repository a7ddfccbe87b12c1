/*
 * Drives coaster track, cars and trains through the host's text commands and checks both the
 * printed output and the live entities. Track is laid with setblock. Cars go onto the station when
 * it is used while sneaking, and the same use without sneaking dispatches the train. Helpers find
 * cars in a fixed box, pick the lead car and count the car items left, so each step can compare
 * entities with inventory.
 */
package com.beldalio.cosyfair;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CoasterTest extends HostTest {
    private static final BlockPos STATION = new BlockPos(0, 1, 2);

    private void set(int x, int y, int z, String block, String facing) {
        run("setblock " + x + " " + y + " " + z + " cosyfair:" + block + "[facing=" + facing + "]");
    }

    /**
     * Closed circuit from the station: north to a curve, east up the chain lift to a raised curve
     * at y 2, down a slope, then south and west round two curves back to the station's south side.
     */
    private void loop() {
        set(0, 1, 2, "coaster_station", "north");
        set(0, 1, 1, "coaster_track", "north");
        set(0, 1, 0, "coaster_curve", "north");
        set(1, 1, 0, "coaster_chain_lift", "east");
        set(2, 2, 0, "coaster_curve", "east");
        set(2, 1, 1, "coaster_slope", "north");
        set(2, 1, 2, "coaster_track", "south");
        set(2, 1, 3, "coaster_curve", "south");
        set(1, 1, 3, "coaster_track", "west");
        set(0, 1, 3, "coaster_curve", "west");
    }

    private String addCars(int n) {
        return run("give cosyfair:coaster_car " + n) + addMore(n);
    }

    /**
     * Sneaking makes each use of the station place one car instead of dispatching, and sneak is
     * switched off afterwards so later uses dispatch again.
     */
    private String addMore(int n) {
        StringBuilder out = new StringBuilder(run("sneak on"));
        for (int i = 0; i < n; i++) out.append(run("use 0 1 2 up"));
        return out.append(run("sneak off")).toString();
    }

    private List<CoasterCarEntity> cars() {
        return host.level.getEntitiesOfClass(CoasterCarEntity.class, new AABB(-10, -5, -10, 10, 10, 10));
    }

    private CoasterCarEntity lead() {
        // Throws if no car is the lead, which fails the test at once.
        return cars().stream().filter(CoasterCarEntity::isLead).findFirst().orElseThrow();
    }

    private int carItems() {
        return host.player.getInventory().items.stream().filter(s -> s.is(CosyFair.COASTER_CAR_ITEM)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void trainRunsTheLoopAndParksAgain() {
        loop();
        addCars(2);
        assertEquals(2, cars().size());
        assertEquals(0, carItems());
        CoasterCarEntity lead = lead();
        Vec3 home = lead.position();
        run("interact " + lead.getId());
        assertSame(lead, host.player.getVehicle());

        assertTrue(run("use 0 1 2 up").contains("sound cosyfair:ride.start"));
        assertEquals(CoasterCarEntity.RUNNING, lead.trainState());
        assertTrue(run("hit " + lead.getId()).contains("message: Wait for the train to stop"));
        double top = 0;
        int ticks = 0;
        // Because ticks++ counts before each tick runs, parking after k ticks leaves ticks at k
        // and reaching the cap leaves 601, so the check below needs parking within 599 ticks.
        while (lead.trainState() != CoasterCarEntity.PARKED && ticks++ < 600) {
            run("tick");
            top = Math.max(top, lead.getY());
            // The rider must be carried with the lead car on every tick.
            assertTrue(host.player.position().distanceTo(lead.position()) < 1.5);
        }
        assertTrue(ticks < 600);
        assertTrue(top > 2, "never climbed the lift: " + top);
        assertTrue(lead.position().distanceTo(home) < 1e-6);

        // One hit on a parked car after dismounting breaks the whole train and drops both car
        // items in a single stack.
        String out = run("dismount", "hit " + cars().getLast().getId());
        assertTrue(out.contains("drop 2 cosyfair:coaster_car"), out);
        assertTrue(cars().isEmpty());
    }

    @Test
    void trackLinksAcrossASlopeAndCursorsStopAtDeadEnds() {
        set(0, 1, 1, "coaster_track", "north");
        set(0, 1, 0, "coaster_slope", "north");
        set(0, 2, -1, "coaster_track", "north");
        // next(level, piece, end) gives the neighbouring piece and which of its ends joins, or
        // null when nothing joins.
        var lower = Track.at(host.level, new BlockPos(0, 1, 1));
        var slope = Track.at(host.level, new BlockPos(0, 1, 0));
        var upper = Track.at(host.level, new BlockPos(0, 2, -1));
        assertEquals(new Track.Link(slope, 0), Track.next(host.level, lower, 1));
        assertEquals(new Track.Link(upper, 0), Track.next(host.level, slope, 1));
        assertEquals(new Track.Link(slope, 1), Track.next(host.level, upper, 0));
        assertEquals(new Track.Link(lower, 1), Track.next(host.level, slope, 0));
        // Nothing lies beyond the upper track, so its far end has no link.
        assertNull(Track.next(host.level, upper, 1));

        // Starts on the lower piece, halfway along it, with s running from 0 to 1 along the piece.
        Track.Cursor c = new Track.Cursor(lower.pos(), 0, 0.5);
        // move returns the distance actually travelled, cut short at the dead end: 0.5 left on the
        // lower piece, sqrt 2 ≈ 1.414 across the slope, 1 along the upper piece, about 2.914 of
        // the 10 asked.
        assertEquals(0.5 + Math.sqrt(2) + 1, c.move(host.level, 10), 1e-9);
        assertEquals(upper.pos(), c.pos);
        assertEquals(1, c.s, 1e-9);
        // Going back from s 1 covers 1 + 1.414 + 1 ≈ 3.414 and stops at s 0 on the lower piece.
        assertEquals(-1 - Math.sqrt(2) - 1, c.move(host.level, -10), 1e-9);
        assertEquals(lower.pos(), c.pos);
        assertEquals(0, c.s, 1e-9);
    }

    @Test
    void curveTurnsTowardTheClickedSideAndFlipsWhenUsed() {
        host.player.setYRot(Direction.NORTH.toYRot());
        // The last three numbers are the hit point: x 0.2 is on the west part of block 0 and x 2.8
        // on the east part of block 2, so with the player facing north the first curve turns left
        // and the second turns right.
        run("give cosyfair:coaster_curve 2", "use 0 0 2 up 0.2 1 2.5", "use 2 0 2 up 2.8 1 2.5");
        BlockPos left = new BlockPos(0, 1, 2), right = new BlockPos(2, 1, 2);
        assertTrue(host.level.getBlockState(left).getValue(TrackBlock.LEFT));
        assertFalse(host.level.getBlockState(right).getValue(TrackBlock.LEFT));
        assertEquals(Direction.NORTH, host.level.getBlockState(right).getValue(TrackBlock.FACING));
        // Using a placed curve flips its turn.
        run("use 2 1 2 up");
        assertTrue(host.level.getBlockState(right).getValue(TrackBlock.LEFT));
    }

    @Test
    void carsAreRefusedOffStationsPastFourAndWithoutTrackBehind() {
        run("give cosyfair:coaster_car 4");
        assertTrue(run("sneak on", "use 0 0 0 up").contains("message: Coaster cars go on a coaster station"));
        set(0, 1, 2, "coaster_station", "north");
        // The first car fits on the lone station, but the second needs track behind and is
        // refused, leaving 3 of the 4 items.
        String out = addMore(2);
        assertTrue(out.contains("message: Not enough track behind the train"), out);
        assertEquals(1, cars().size());
        assertEquals(3, carItems());

        set(0, 1, 3, "coaster_track", "north");
        set(0, 1, 4, "coaster_track", "north");
        set(0, 1, 5, "coaster_track", "north");
        set(0, 1, 6, "coaster_track", "north");
        addMore(3);
        out = run("give cosyfair:coaster_car") + addMore(1);
        assertTrue(out.contains("message: This train already has 4 cars"), out);
        assertEquals(4, cars().size());
        assertEquals(1, carItems());
    }

    @Test
    void poweringTheStationDispatchesOnTheRisingEdgeOnly() {
        loop();
        assertTrue(run("use 0 1 2 up").contains("message: No train is parked at this station"));
        addCars(1);
        assertTrue(run("power 0 1 3 on").contains("ride.start"));
        CoasterCarEntity lead = lead();
        run("tick 500");
        assertEquals(CoasterCarEntity.PARKED, lead.trainState());
        // The power stays on while the train parks and a neighbour changes, yet nothing starts:
        // only a change from off to on dispatches.
        assertFalse(run("tick 100", "setblock -1 1 2 minecraft:stone").contains("ride.start"));
        assertEquals(CoasterCarEntity.PARKED, lead.trainState());
        assertTrue(run("power 0 1 3 off", "power 0 1 3 on").contains("ride.start"));
    }

    @Test
    void stalledTrainIsSentHomeAndItsRidersAreTold() {
        set(0, 1, 2, "coaster_station", "north");
        set(0, 1, 1, "coaster_track", "north");
        set(0, 1, 0, "coaster_track", "north");
        addCars(1);
        CoasterCarEntity lead = lead();
        Vec3 home = lead.position();
        run("interact " + lead.getId(), "use 0 1 2 up", "tick 60");
        assertTrue(lead.position().distanceTo(home) > 1);
        StringBuilder out = new StringBuilder();
        // Collects up to 200 ticks of output so the message is caught on whichever tick the
        // stalled train is returned.
        for (int i = 0; i < 200 && lead.trainState() != CoasterCarEntity.PARKED; i++) out.append(run("tick"));
        assertTrue(out.toString().contains("message: The train was sent back to the station"), out.toString());
        assertTrue(lead.position().distanceTo(home) < 1e-6);
    }
}
