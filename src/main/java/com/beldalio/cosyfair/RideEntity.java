/*
 * Provides a ride that stands at a point behind its control block, cannot collide and carries
 * SeatEntity passengers; players sit on the seats. The running flag, the start time, the facing
 * and the control position are synced data, so clients work out the same ride time from START and
 * the game time. On the server, tick ends a cycle after cycleTicks. While idle, once per second it
 * either packs the ride away when the control block is gone or refills empty seats. Seat positions
 * and yaws come from rideType in ride-local space and are turned to world space with toWorld and
 * toWorldYaw.
 */
package com.beldalio.cosyfair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A ride tied to its control block. It carries a row of {@link SeatEntity seats}
 * whose positions are a function of the ride time ({@link #seatTime}).
 */
public class RideEntity extends Entity {
    /**
     * True from start until the cycle ends; rideTime returns 0 while it is false.
     */
    private static final EntityDataAccessor<Boolean> RUNNING =
            SynchedEntityData.defineId(RideEntity.class, EntityDataSerializers.BOOLEAN);
    // Game time the current cycle started; clients derive the ride time from it.
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.defineId(RideEntity.class, EntityDataSerializers.LONG);
    /**
     * The direction the control box faces; the ride lies opposite to it.
     */
    private static final EntityDataAccessor<Direction> FRONT =
            SynchedEntityData.defineId(RideEntity.class, EntityDataSerializers.DIRECTION);
    /**
     * The control block's position, used to update the block and to tie the ride to its block
     * entity.
     */
    private static final EntityDataAccessor<BlockPos> CONTROL =
            SynchedEntityData.defineId(RideEntity.class, EntityDataSerializers.BLOCK_POS);

    public final RideType rideType;
    /** Interpolation endpoints for the model, advanced in {@link #tick}. */
    private double clientTime, clientTimeO;

    public RideEntity(EntityType<? extends RideEntity> type, Level level, RideType rideType) {
        super(type, level);
        this.rideType = rideType;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static RideEntity create(ServerLevel level, RideType type, BlockPos control, Direction front) {
        // FRONT and CONTROL are set before the ride enters the level. Seats are added afterwards
        // because each one mounts the ride.
        RideEntity ride = new RideEntity(CosyFair.rideEntity(type), level, type);
        ride.entityData.set(FRONT, front);
        ride.entityData.set(CONTROL, control.immutable());
        Vec3 c = centreFor(type, control, front);
        ride.setPos(c.x, c.y, c.z);
        ride.setYRot(front.toYRot());
        level.addFreshEntity(ride);
        ride.ensureSeats();
        return ride;
    }

    /** The ride's centre lies behind the control, {@code type.distance} blocks away. */
    public static Vec3 centreFor(RideType type, BlockPos control, Direction front) {
        // Example: control (10,64,10), front NORTH and distance 4. back is SOUTH, with stepZ +1,
        // so the centre is (10.5, 64, 14.5).
        Direction back = front.getOpposite();
        return new Vec3(control.getX() + 0.5 + back.getStepX() * type.distance,
                control.getY(),
                control.getZ() + 0.5 + back.getStepZ() * type.distance);
    }

    /** World-space box the ride occupies, turned to its facing. */
    public static AABB footprint(RideType type, BlockPos control, Direction front) {
        Vec3 c = centreFor(type, control, front);
        // halfX and halfZ are ride-local, so they swap when the front lies along X. Example: halfX
        // 3, halfZ 2 and front EAST give hx 2 and hz 3.
        boolean alongZ = front.getAxis() == Direction.Axis.Z;
        double hx = alongZ ? type.halfX : type.halfZ;
        double hz = alongZ ? type.halfZ : type.halfX;
        return new AABB(c.x - hx, c.y, c.z - hz, c.x + hx, c.y + type.height, c.z + hz);
    }

    public static boolean isClear(Level level, RideType type, BlockPos control, Direction front) {
        AABB box = footprint(type, control, front);
        // The 0.01 inset keeps a box edge that lies exactly on a block boundary from pulling in
        // the next block: x from 8.0 to 13.0 covers blocks 8 to 12. minY is not inset, so the
        // layer level with the control is checked.
        BlockPos from = BlockPos.containing(box.minX + 0.01, box.minY, box.minZ + 0.01);
        BlockPos to = BlockPos.containing(box.maxX - 0.01, box.maxY - 0.01, box.maxZ - 0.01);
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            VoxelShape shape = s.getCollisionShape(level, p);
            // Short shapes (slabs, snow and the like) do not block the ride.
            if (shape.isEmpty() || shape.max(Direction.Axis.Y) <= 0.25) continue;
            return false;
        }
        return true;
    }

    public Direction front() {
        return entityData.get(FRONT);
    }

    public BlockPos controlPos() {
        return entityData.get(CONTROL);
    }

    public boolean isRunning() {
        return entityData.get(RUNNING);
    }

    public long startTime() {
        return entityData.get(START);
    }

    /** Animation time in ticks, clamped to one cycle. */
    public double rideTime(float partial) {
        // An idle ride is always at time 0. Example: start 1000, game time 1010 and partial 0.5
        // give 10.5, clamped to between 0 and cycleTicks.
        if (!isRunning()) return 0.0;
        double t = level().getGameTime() - startTime() + partial;
        return Math.max(0.0, Math.min(rideType.cycleTicks, t));
    }

    /** Time used to place the seats: the per-tick client time on clients, the ride time on the server. */
    public double seatTime() {
        // Clients use clientTime, which changes once per tick, so seats move in tick steps that
        // match the rendered model.
        return level().isClientSide() ? clientTime : rideTime(0.0f);
    }

    /** Ride-local time interpolated over a game tick for rendering. */
    public double renderTime(float partial) {
        return clientTimeO + (clientTime - clientTimeO) * partial;
    }

    /** Ride-local (+Z out the front) to world. */
    public Vec3 toWorld(Vec3 local) {
        // Example: front EAST (fx 1, fz 0) maps local (lx, ly, lz) to (x+lz, y+ly, z-lx), so local
        // +Z points east. Front SOUTH leaves the offsets unchanged.
        Direction f = front();
        double fx = f.getStepX(), fz = f.getStepZ();
        return new Vec3(getX() + local.x * fz + local.z * fx,
                getY() + local.y,
                getZ() - local.x * fx + local.z * fz);
    }

    /** Ride-local yaw to world yaw. */
    public float toWorldYaw(float localYaw) {
        return localYaw + front().toYRot();
    }

    /**
     * Returns false, and tells the starter why if there is one, when the ride is already running
     * or its footprint is blocked.
     */
    public boolean start(@Nullable Player starter) {
        if (isRunning()) {
            if (starter != null) starter.sendOverlayMessage(Component.translatable("message.cosyfair.already_running"));
            return false;
        }
        if (!isClear(level(), rideType, controlPos(), front())) {
            if (starter != null) starter.sendOverlayMessage(Component.translatable("message.cosyfair.blocked"));
            return false;
        }
        // START is recorded before RUNNING turns on, so rideTime counts from 0 as soon as the ride
        // runs.
        entityData.set(START, level().getGameTime());
        entityData.set(RUNNING, true);
        setControlRunning(true);
        level().playSound(null, controlPos(), CosyFair.RIDE_START, SoundSource.BLOCKS, 0.9f, 1.0f);
        if (rideType == RideType.CAROUSEL) {
            // The tune plays in the RECORDS category, 3 blocks above the centre; packAway stops it
            // by that same category.
            level().playSound(null, getX(), getY() + 3.0, getZ(), CosyFair.CAROUSEL_TUNE, SoundSource.RECORDS, 1.0f, 1.0f);
        }
        return true;
    }

    private void stopCycle() {
        entityData.set(RUNNING, false);
        setControlRunning(false);
        level().playSound(null, controlPos(), CosyFair.RIDE_STOP, SoundSource.BLOCKS, 0.8f, 1.0f);
    }

    private void setControlRunning(boolean running) {
        BlockState s = level().getBlockState(controlPos());
        // The block is written only when it is still a ride control whose RUNNING value differs.
        // UPDATE_ALL updates neighbours and sends the change to clients.
        if (s.getBlock() instanceof RideControlBlock && s.getValue(RideControlBlock.RUNNING) != running) {
            level().setBlock(controlPos(), s.setValue(RideControlBlock.RUNNING, running), Block.UPDATE_ALL);
        }
    }

    @Override
    public void tick() {
        if (level() instanceof ServerLevel level) {
            if (isRunning()) {
                // Example: cycleTicks 400 and start 1000 end the cycle at game time 1400.
                if (level.getGameTime() - startTime() >= rideType.cycleTicks) {
                    stopCycle(); // cycle finished
                }
            } else if (tickCount % 20 == 0) {
                // Self-heal: a ride whose control block is gone removes itself.
                if (!(level.getBlockState(controlPos()).getBlock() instanceof RideControlBlock)) {
                    packAway();
                } else {
                    ensureSeats();
                }
            }
            return;
        }
        // Clients rebuild the time each tick from the synced START value.
        double now = rideTime(0.0f);
        // When the time resets, jump back instead of interpolating a sweep backwards.
        clientTimeO = now < clientTime ? now : clientTime;
        clientTime = now;
    }

    /** Server-side: fill any empty seat slot. */
    public void ensureSeats() {
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;
        // Slots are indexed by seat number; seats whose number is out of range are ignored.
        boolean[] have = new boolean[rideType.seats];
        for (Entity e : getPassengers()) {
            if (e instanceof SeatEntity s && s.seat() >= 0 && s.seat() < have.length) have[s.seat()] = true;
        }
        for (int i = 0; i < have.length; i++) {
            if (have[i]) continue;
            SeatEntity seat = new SeatEntity(CosyFair.SEAT, level);
            seat.setSeat(i);
            // A new seat is placed at its current pose on the ride before it mounts.
            Vec3 p = toWorld(rideType.seat(i, rideTime(0.0f)).pos());
            seat.setPos(p.x, p.y, p.z);
            level.addFreshEntity(seat);
            seat.startRiding(this, true, false);
        }
    }

    /** Remove the ride and its seats, releasing everyone. */
    public void packAway() {
        // Only a running carousel is playing the tune. Players within 48 blocks get a stop packet.
        if (level() instanceof ServerLevel level && isRunning() && rideType == RideType.CAROUSEL) {
            // Stop the carousel tune for nearby players.
            for (ServerPlayer p : level.getPlayers(p -> p.distanceToSqr(this) < 48 * 48)) {
                p.connection.send(new ClientboundStopSoundPacket(CosyFair.CAROUSEL_TUNE.location(), SoundSource.RECORDS));
            }
        }
        // Iterates over a copy because discarding seats changes the passenger list. Riders are
        // ejected from each seat before the seat is discarded.
        for (Entity e : new ArrayList<>(getPassengers())) {
            e.ejectPassengers();
            e.discard();
        }
        discard();
    }

    /**
     * Seat a player in the free seat nearest to the clicked seat index.
     */
    public boolean board(Player player, int clickedSeat) {
        // Players who are already riding or sneaking are not seated.
        if (player.isPassenger() || player.isSecondaryUseActive()) return false;
        if (isRunning()) {
            player.sendOverlayMessage(Component.translatable("message.cosyfair.wait_to_board"));
            return false;
        }
        SeatEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Distances are compared in ride-local space at time 0, the idle pose. Occupied seats are
        // skipped, and on a tie the first seat found is kept.
        Vec3 clicked = rideType.seat(clickedSeat, 0.0).pos();
        for (Entity e : getPassengers()) {
            if (!(e instanceof SeatEntity s) || e.isVehicle()) continue;
            double d = rideType.seat(s.seat(), 0.0).pos().distanceToSqr(clicked);
            if (d < bestD) {
                bestD = d;
                best = s;
            }
        }
        if (best == null) {
            player.sendOverlayMessage(Component.translatable("message.cosyfair.ride_full"));
            return false;
        }
        return player.startRiding(best);
    }

    /** Every player currently on the ride, across all seat slots. */
    public List<Player> riders() {
        List<Player> out = new ArrayList<>();
        for (Entity seat : getPassengers()) {
            for (Entity e : seat.getPassengers()) {
                if (e instanceof Player p) out.add(p);
            }
        }
        return out;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        // Passengers that are not seats, or whose seat number is out of range, use the default
        // placement.
        if (passenger instanceof SeatEntity seat && seat.seat() >= 0 && seat.seat() < rideType.seats) {
            RideType.Seat s = rideType.seat(seat.seat(), seatTime());
            Vec3 p = toWorld(s.pos());
            move.accept(passenger, p.x, p.y, p.z);
            seat.setSeatYaw(toWorldYaw(s.yaw()));
        } else {
            super.positionRider(passenger, move);
        }
    }

    /** A safe dismount spot beside the control, outside the ride's footprint. */
    public Vec3 exitFor(LivingEntity rider) {
        Direction f = front();
        BlockPos control = controlPos();
        BlockPos gap = control.relative(f.getOpposite());
        Direction side = f.getClockWise();
        // Tries offsets along the side nearest first, then the centre, then the farthest. The gap
        // row is the block between the control and the ride; the control's own block is skipped.
        // Each spot is tried at its own height, one block up and one block down.
        int[] order = {1, -1, 2, -2, 0, 3, -3};
        for (BlockPos row : new BlockPos[]{gap, control}) {
            for (int k : order) {
                if (row == control && k == 0) continue;
                BlockPos p = row.relative(side, k);
                for (int dy : new int[]{0, 1, -1}) {
                    Vec3 v = DismountHelper.findSafeDismountLocation(rider.getType(), level(), p.above(dy), true);
                    // Skip spots inside the ride's footprint.
                    if (v != null && !footprint(rideType, control, f).contains(v.add(0, 0.1, 0)))
                        return v;
                }
            }
        }
        // If no spot is found, the rider is put on top of the control block.
        return new Vec3(control.getX() + 0.5, control.getY() + 1.0, control.getZ() + 0.5);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Only seats can mount, and no more than rideType.seats of them.
        return passenger instanceof SeatEntity && getPassengers().size() < rideType.seats;
    }

    @Override
    public boolean hasExactlyOnePlayerPassenger() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // The Ferris wheel renders up to 192 blocks away and other rides up to 128; the check
        // compares squared distances.
        double range = rideType == RideType.FERRIS_WHEEL ? 192 : 128;
        return d < range * range;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Keeps the client's yaw in line with the synced facing.
        if (FRONT.equals(key)) setYRot(front().toYRot());
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults used until create or a load sets real values.
        builder.define(RUNNING, false);
        builder.define(START, 0L);
        builder.define(FRONT, Direction.NORTH);
        builder.define(CONTROL, BlockPos.ZERO);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys load as facing NORTH, the control at the entity's own block and not
        // running.
        entityData.set(FRONT, Direction.from3DDataValue(input.getIntOr("Front", Direction.NORTH.get3DDataValue())));
        entityData.set(CONTROL, input.read("Control", BlockPos.CODEC).orElse(blockPosition()));
        entityData.set(RUNNING, input.getBooleanOr("Running", false));
        entityData.set(START, input.getLongOr("Start", 0L));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Front", front().get3DDataValue());
        output.store("Control", BlockPos.CODEC, controlPos());
        output.putBoolean("Running", isRunning());
        output.putLong("Start", startTime());
    }
}
