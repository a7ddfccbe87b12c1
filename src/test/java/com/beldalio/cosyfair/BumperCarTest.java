/*
 * Drives bumper cars both through the host's typed commands and by calling the entity directly:
 * placing and mounting one, a control-box session from start to its end, speeds on and off the
 * rink floor, bouncing off a block and off another car, the reach of a session, and mounting
 * versus picking up. Results are checked in the printed output, such as messages and sound lines,
 * and in the entities' state.
 */
package com.beldalio.cosyfair;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BumperCarTest extends HostTest {
    /**
     * Replaces the floor at y 0 with rink floor across the inclusive rectangle, with flags 0.
     */
    private void rink(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) host.level.setBlock(new BlockPos(x, 0, z), CosyFair.RINK_FLOOR.defaultBlockState(), 0);
    }

    /**
     * A car at block (x, 1, z) with yaw 0 and colour 0, whose centre is (x + 0.5, 1, z + 0.5).
     */
    private BumperCarEntity car(int x, int z) {
        return BumperCarEntity.place(host.level, new BlockPos(x, 1, z), 0f, 0);
    }

    /**
     * Reads RUNNING from the control box that "place 2 0 0 up" puts at (2, 1, 0).
     */
    private boolean running() {
        return host.level.getBlockState(new BlockPos(2, 1, 0)).getValue(ControlBoxBlock.RUNNING);
    }

    @Test
    void sessionPowersRiddenCarOnRinkThenEnds() {
        rink(-4, 2, 4, 14);
        // Two cars given and one placed on the rink leaves one in the inventory.
        run("give cosyfair:bumper_car 2", "use 0 0 3 up");
        assertEquals(1, host.player.getInventory().items.stream().filter(i -> i.is(CosyFair.BUMPER_CAR_ITEM)).mapToInt(i -> i.getCount()).sum());
        BumperCarEntity car = host.level.getEntitiesOfClass(BumperCarEntity.class, new AABB(new BlockPos(0, 1, 3))).getFirst();
        assertEquals("(0.50, 1.00, 3.50)", car.position().toString());
        run("interact " + car.getId());
        assertSame(car, host.player.getVehicle());

        run("give cosyfair:bumper_car_control", "place 2 0 0 up");
        // The first use starts a session with the buzzer at pitch 1; a second use while running is
        // refused.
        assertTrue(run("use 2 1 0 up").contains("sound cosyfair:bumper.buzzer at (2.50, 1.50, 0.50) pitch 1.00"));
        assertTrue(running());
        assertTrue(run("use 2 1 0 up").contains("message: Already running!"));

        run("drive 1 0.5", "tick 10");
        // Ten ticks of forward input with half sideways turn the car to yaw -22.5 and move it
        // forward toward +z and toward +x.
        assertEquals(-22.5f, car.getYRot(), 1e-3);
        assertTrue(car.getZ() > 4.5 && car.getX() > 0.6, car.position().toString());

        // Counting the earlier 10 ticks, 899 ticks in the session is still running, and the 900th
        // ends it with the buzzer at pitch 0.80.
        run("drive 0 0", "tick 889");
        assertTrue(running());
        assertTrue(run("tick").contains("bumper.buzzer at (2.50, 1.50, 0.50) pitch 0.80"));
        assertFalse(running());
        Vec3 stopped = car.position();
        // Once the session is over, input moves and turns nothing.
        run("drive 1 1", "tick 20");
        assertEquals(stopped.x, car.getX(), 1e-3);
        assertEquals(stopped.z, car.getZ(), 1e-3);
        assertEquals(-22.5f, car.getYRot(), 1e-3);
    }

    @Test
    void gripOffRinkAndReverseSpeedCap() {
        rink(-2, -20, 2, 40);
        // Both cars start at z 2; the one at x 10 stands outside the rink.
        BumperCarEntity on = car(0, 2), off = car(10, 2);
        on.powerUntil(1000);
        off.powerUntil(1000);
        for (int i = 0; i < 40; i++) {
            on.step(1, 0);
            off.step(1, 0);
        }
        // After 40 forward steps the speed holds at 0.32 on the rink and 0.096 off it, three
        // tenths of it; reversing reaches -0.192, six tenths of the forward speed.
        assertEquals(0.32, on.getDeltaMovement().z, 1e-6);
        assertEquals(0.096, off.getDeltaMovement().z, 1e-6);
        assertTrue(on.getZ() - 2.5 > 3 * (off.getZ() - 2.5));
        for (int i = 0; i < 60; i++) on.step(-1, 0);
        assertEquals(-0.192, on.getDeltaMovement().z, 1e-6);
    }

    @Test
    void solidBlockStopsCarAndBouncesItBack() {
        rink(-2, -2, 2, 12);
        BumperCarEntity car = car(0, 2);
        // Wall at z 6 ahead of a car centred at z 2.5 driven straight forward.
        run("interact " + car.getId(), "setblock 0 1 6 minecraft:stone", "drive 1 0");
        car.powerUntil(1000);
        double maxZ = 0;
        boolean back = false;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            double z = car.getZ();
            out.append(run("tick"));
            back |= maxZ > 5 && car.getZ() < z;
            maxZ = Math.max(maxZ, car.getZ());
        }
        // The centre must stay at least 0.625 short of the wall face at z 6, yet come closer than
        // 5.3.
        assertTrue(maxZ <= 6 - 0.625 + 1e-6, "went into the wall: " + maxZ);
        assertTrue(maxZ > 5.3, "never reached the wall: " + maxZ);
        assertTrue(back, "did not bounce back");
        assertTrue(out.toString().contains("sound cosyfair:bumper.bump"), out.toString());
    }

    @Test
    void carsBounceOffEachOtherWithOneBumpSoundPerTenTicks() {
        rink(-2, -2, 2, 12);
        // The driven car b starts at z 1 behind the empty car a at z 4, with a wall at z 7 behind
        // a.
        BumperCarEntity b = car(0, 1), a = car(0, 4);
        run("interact " + b.getId(), "setblock 0 1 7 minecraft:stone", "drive 1 0");
        b.powerUntil(1000);
        a.powerUntil(1000);
        double maxB = 0;
        boolean back = false;
        // last starts at -10 so the first bump at tick 0 already passes the ten-tick gap check.
        int last = -10, sounds = 0;
        for (int i = 0; i < 40; i++) {
            double z = b.getZ();
            String o = run("tick");
            back |= maxB > 3 && b.getZ() < z;
            maxB = Math.max(maxB, b.getZ());
            // Car centres never come closer than 1.25 along z.
            assertTrue(a.getZ() - b.getZ() >= 1.25 - 1e-6, "cars overlap at tick " + i);
            if (o.contains("bumper.bump at " + a.position())) {
                assertTrue(i - last >= 10, "second bump sound " + (i - last) + " ticks after the last");
                last = i;
                sounds++;
            }
        }
        assertTrue(back, "driven car did not bounce off");
        assertTrue(a.getZ() > 6, "empty car not shoved: " + a.getZ());
        assertTrue(sounds >= 2, "bump sounds: " + sounds);
    }

    @Test
    void sessionRefusedWithoutCarsInRange() {
        // With no car anywhere the box refuses with a message and no buzzer.
        run("give cosyfair:bumper_car_control", "place 2 0 0 up");
        String o = run("use 2 1 0 up");
        assertTrue(o.contains("message: No bumper cars nearby"), o);
        assertFalse(o.contains("buzzer"));
        assertFalse(running());

        BumperCarEntity far = car(2, 18);
        assertTrue(run("use 2 1 0 up").contains("message: No bumper cars nearby"));
        assertFalse(running());

        // With the box at z 0, a car at z 16 is in reach and one at z 18 is not; power starts the
        // session like a use, and only the near car is powered.
        BumperCarEntity near = car(2, 16);
        assertTrue(run("power 2 0 0 on").contains("bumper.buzzer"));
        assertTrue(running());
        assertTrue(near.isPowered());
        assertFalse(far.isPowered());
    }

    @Test
    void mountUnlessSneakingAndPickUpOnlyWhenEmpty() {
        BumperCarEntity car = car(0, 3);
        // Interacting while sneaking does not mount.
        run("sneak on", "interact " + car.getId());
        assertNull(host.player.getVehicle());
        run("sneak off", "interact " + car.getId());
        assertSame(car, host.player.getVehicle());
        // Hitting an occupied car only messages the player: no drop and the car stays.
        String o = run("hit " + car.getId());
        assertTrue(o.contains("message: Someone is in this car"), o);
        assertFalse(o.contains("drop"));
        assertFalse(car.isRemoved());

        o = run("dismount", "hit " + car.getId());
        assertTrue(o.contains("drop 1 cosyfair:bumper_car"), o);
        assertTrue(car.isRemoved());

        BumperCarEntity other = car(3, 3);
        // In instant-build mode an empty car is removed without dropping an item.
        host.player.getAbilities().instabuild = true;
        o = run("hit " + other.getId());
        assertTrue(other.isRemoved());
        assertFalse(o.contains("drop"), o);
    }
}
