/*
 * Places rides through the host and checks their layout, motion curves, room checks, boarding,
 * where riders step off, starting by redstone and removal of seats that have no ride. A ride is
 * placed by putting its control box on (0,0,0), so the box sits at (0,1,0). The box's RUNNING
 * state shows whether the ride runs. The ride entity carries its seats as passengers, each with an
 * index. placed waits two ticks before looking up the ride.
 */
package com.beldalio.cosyfair;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RideTest extends HostTest {
    private static final BlockPos BOX = new BlockPos(0, 1, 0);

    private RideEntity ride() {
        // Returns null when no ride lies in the box around the origin.
        return host.level.getEntitiesOfClass(RideEntity.class, new AABB(-20, -5, -20, 20, 20, 20)).stream().findFirst().orElse(null);
    }

    private SeatEntity seat(RideEntity ride, int i) {
        // Treats every passenger as a SeatEntity and picks the one with index i, and throws if
        // none has it.
        return ride.getPassengers().stream().map(e -> (SeatEntity) e).filter(s -> s.seat() == i).findFirst().orElseThrow();
    }

    private boolean running() {
        return host.level.getBlockState(BOX).getValue(ControlBoxBlock.RUNNING);
    }

    private RideEntity placed(String ride, String look) {
        run("give cosyfair:" + ride, "place 0 0 0 up look " + look, "tick 2");
        return ride();
    }

    @Test
    void carouselPlacedStartedRiddenStoppedAndPackedAway() {
        RideEntity ride = placed("carousel", "north");
        // The box faces back toward the player, who looks north.
        assertEquals(Direction.SOUTH, host.level.getBlockState(BOX).getValue(FairBlock.FACING));
        // The ride's centre lies 6 blocks north of the box's block centre.
        assertEquals(0, ride.position().distanceTo(new Vec3(0.5, 1, -5.5)), 1e-9);
        assertEquals(8, ride.getPassengers().size());

        SeatEntity seat = seat(ride, 2);
        run("interact " + seat.getId());
        assertSame(seat, host.player.getVehicle());
        String out = run("use 0 1 0 up");
        // Starting plays both the start sound and the carousel's tune.
        assertTrue(out.contains("sound cosyfair:ride.start") && out.contains("sound cosyfair:ride.carousel_tune"), out);
        assertTrue(running());
        assertTrue(run("use 0 1 0 up").contains("message: Already running!"));

        run("tick 100");
        assertTrue(host.player.position().distanceTo(seat.position()) < 0.01);
        // Seat 2 at angle 0 gives its resting spot, and after 100 ticks the seat is more than a
        // block away from it.
        assertTrue(seat.position().distanceTo(ride.toWorld(RideType.CAROUSEL.seat(2, 0).pos())) > 1);

        // After 100 + 710 ticks the cycle has ended and the stop sound plays.
        assertTrue(run("tick 710").contains("sound cosyfair:ride.stop"));
        assertFalse(running());

        // Restarts the ride so that the tune is playing when the box breaks.
        run("use 0 1 0 up", "tick 20");
        out = run("break 0 1 0");
        assertTrue(out.contains("packet: ClientboundStopSoundPacket[name=cosyfair:ride.carousel_tune"), out);
        assertTrue(ride.isRemoved() && seat.isRemoved());
        assertNull(host.player.getVehicle());
    }

    @Test
    void angleAndSpeedReachTheirEndsForEveryRide() {
        for (RideType t : RideType.values()) {
            // d is the full turn in radians, for example 4π for a type with 2 turns.
            double d = t.turns * 2 * Math.PI, r = t.rampTicks, end = t.cycleTicks;
            assertEquals(0, t.angle(-10), 1e-9, t.id);
            assertEquals(0, t.angle(0), 1e-9, t.id);
            assertEquals(d, t.angle(end), 1e-9, t.id);
            assertEquals(d, t.angle(end + 10), 1e-9, t.id);
            // No jump where the ramps end: the angle just before r and before end - r matches the
            // angle at those points within 1e-5.
            assertEquals(t.angle(r - 1e-6), t.angle(r), 1e-5, t.id);
            assertEquals(t.angle(end - r - 1e-6), t.angle(end - r), 1e-5, t.id);
            assertEquals(0, t.speed(0));
            assertEquals(0, t.speed(end));
            // Speed climbs from 0 to 1 over the first r ticks and falls over the last r, passing
            // 0.5 halfway through each ramp.
            assertEquals(0.5, t.speed(r / 2), 1e-9, t.id);
            assertEquals(1, t.speed(end / 2), 1e-9, t.id);
            assertEquals(0.5, t.speed(end - r / 2), 1e-9, t.id);
        }
    }

    @Test
    void shortOrOpenBlocksLeaveTheFootprintClearTallOnesInsideDoNot() {
        RideType t = RideType.CAROUSEL;
        // Facing south, the carousel needs a 9 by 9 area north of the box, x -4 to 4 and z -10 to
        // -2.
        assertTrue(RideEntity.isClear(host.level, t, BOX, Direction.SOUTH));
        // Track and string lights inside the area, stone at x 5 just outside it and stone high up
        // at y 8 all leave it clear.
        host.level.setBlock(new BlockPos(4, 1, -3), CosyFair.TRACK.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(new BlockPos(-4, 1, -9), CosyFair.STRING_LIGHTS.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(new BlockPos(5, 1, -5), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(new BlockPos(0, 8, -5), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(RideEntity.isClear(host.level, t, BOX, Direction.SOUTH));
        // An arch post inside the area blocks it, while the north-facing area on the other side
        // stays clear.
        host.level.setBlock(new BlockPos(-4, 1, -5), CosyFair.ARCH_POST.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(RideEntity.isClear(host.level, t, BOX, Direction.SOUTH));
        assertTrue(RideEntity.isClear(host.level, t, BOX, Direction.NORTH));

        String out = run("give cosyfair:carousel", "place 0 0 0 up look north");
        assertTrue(out.contains("message: Not enough room for this ride: it needs 9 by 9 blocks clear behind the control box"), out);
        assertTrue(host.level.getBlockState(BOX).isAir());
    }

    @Test
    void boardingTakesTheNearestFreeSeatAndRefusesWhenItCannot() {
        RideEntity ride = placed("ferris_wheel", "north");
        ServerPlayer first = new ServerPlayer(host.level);
        host.level.addFreshEntity(first);
        assertTrue(ride.board(first, 4));
        assertSame(seat(ride, 4), first.getVehicle());
        // Seat 4 is taken, so the host player gets seat 5, the nearest free one.
        assertTrue(ride.board(host.player, 4));
        assertSame(seat(ride, 5), host.player.getVehicle());

        host.player.stopRiding();
        host.player.setShiftKeyDown(true);
        assertFalse(ride.board(host.player, 0));
        host.player.setShiftKeyDown(false);
        // The first player holds one seat, so seats - 1 more players fill all of them.
        for (int i = 0; i < ride.rideType.seats - 1; i++) ride.board(new ServerPlayer(host.level), 0);
        assertFalse(ride.board(host.player, 0));
        assertEquals("message.cosyfair.ride_full", host.player.messages.getLast().key());
        first.stopRiding();
        // Freeing a seat does not help once the ride runs: boarding is refused while running.
        ride.start(null);
        assertFalse(ride.board(host.player, 0));
        assertEquals("message.cosyfair.wait_to_board", host.player.messages.getLast().key());
    }

    @Test
    void riderStepsOffBesideTheBoxOutsideTheFootprint() {
        RideEntity ride = placed("ferris_wheel", "west");
        AABB footprint = RideEntity.footprint(ride.rideType, BOX, ride.front());
        run("interact " + seat(ride, 0).getId(), "use 0 1 0 up", "tick 300", "dismount");
        Vec3 at = host.player.position();
        assertFalse(footprint.contains(at.add(0, 0.1, 0)), at.toString());
        // The rider lands within 3 blocks of the box centre, on a solid block.
        assertTrue(at.distanceTo(new Vec3(0.5, 1, 0.5)) < 3, at.toString());
        assertFalse(host.level.getBlockState(BlockPos.containing(at).below()).isAir());
    }

    @Test
    void redstoneHeldHighStartsOneCycleOnly() {
        RideEntity ride = placed("teacups", "north");
        assertTrue(run("power 0 1 1 on").contains("ride.start"));
        String out = run("tick 950");
        // The cycle ends within 950 ticks with no second start, though the power stays on.
        assertTrue(out.contains("ride.stop") && !out.contains("ride.start"), out);
        assertFalse(run("setblock 1 1 0 minecraft:stone").contains("ride.start"));
        assertFalse(ride.isRunning());
        // Only a change from off to on starts a new cycle.
        assertTrue(run("power 0 1 1 off", "power 0 1 1 on").contains("ride.start"));
        assertTrue(ride.isRunning());
    }

    @Test
    void seatWithoutItsRideGoesAwayAfterFortyTicks() {
        SeatEntity seat = new SeatEntity(CosyFair.SEAT, host.level);
        seat.setPos(3, 1, 3);
        host.level.addFreshEntity(seat);
        // A seat that has no ride survives 40 ticks and is removed on the 41st.
        run("tick 40");
        assertFalse(seat.isRemoved());
        run("tick");
        assertTrue(seat.isRemoved());
    }
}
