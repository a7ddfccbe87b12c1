/*
 * A rideable bumper car whose paint colour and powered-until game time are synced to clients. Each
 * tick, the side authoritative for the car reads the player rider's forward and strafe inputs and
 * runs step. step turns the heading and splits velocity into along-heading and sideways parts. It
 * applies grip-scaled acceleration, drag and a speed cap, resolves contact with nearby cars, then
 * moves. On the server, while powered, serverBumps detects wall hits or approaching cars, shoves
 * empty cars and plays a bump sound limited by a cooldown. Riding allows one player, turns their
 * view with the car and picks a side dismount spot.
 */
package com.beldalio.cosyfair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Bumper car entity.
 *
 * The car only drives and steers while powered by a control block. Movement is stepped
 * by whichever side is authoritative for the car; bump sounds and pushes between cars
 * are handled on the server.
 */
public class BumperCarEntity extends Entity {
    /** Number of paint colours. */
    public static final int COLOURS = 6;

    /**
     * Synced paint index, kept in 0 to COLOURS - 1 by setColour.
     */
    private static final EntityDataAccessor<Integer> COLOUR =
            SynchedEntityData.defineId(BumperCarEntity.class, EntityDataSerializers.INT);
    /**
     * Synced game time before which the car is powered; defined as 0, so a new car stays unpowered
     * until a control block sets it.
     */
    private static final EntityDataAccessor<Long> POWER_UNTIL =
            SynchedEntityData.defineId(BumperCarEntity.class, EntityDataSerializers.LONG);

    /** Forward acceleration per tick at full input. */
    public static final double ACCEL = 0.026;
    /**
     * Reverse acceleration per tick at full backward input.
     */
    public static final double REVERSE = 0.016;
    /**
     * Top forward speed in blocks per tick; reverse is capped at 60% of it, and both caps are
     * scaled by grip.
     */
    public static final double MAX_SPEED = 0.32;
    /**
     * Grip multiplier off the rink floor, so top speed there is 0.32 × 0.3 = 0.096.
     */
    public static final double OFF_RINK = 0.3;
    /** Degrees turned per tick at full steering input. */
    public static final double TURN = 4.5;

    /**
     * Ticks left before another bump sound may play; serverBumps sets it to 10 and tick counts it
     * down.
     */
    private int bumpCooldown;
    // Car heading at the last rider positioning, used to turn the rider with the car:
    private float lastRiderYaw;
    /**
     * False until positionRider records a heading for the current rider, so the first call after
     * mounting applies no turn.
     */
    private boolean hasRiderYaw;

    public BumperCarEntity(EntityType<? extends BumperCarEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Centres the car on the block horizontally at the block's Y; returns null when the level does
     * not add the entity.
     */
    public static @Nullable BumperCarEntity place(ServerLevel level, BlockPos pos, float yaw, int colour) {
        BumperCarEntity car = new BumperCarEntity(CosyFair.BUMPER_CAR, level);
        car.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0f);
        car.setColour(colour);
        return level.addFreshEntity(car) ? car : null;
    }

    // --- State -------------------------------------------------------------

    public int colour() {
        return entityData.get(COLOUR);
    }

    public void setColour(int c) {
        // floorMod wraps any int into range, negatives included: -1 becomes 5 and 7 becomes 1.
        entityData.set(COLOUR, Math.floorMod(c, COLOURS));
    }

    public void powerUntil(long gameTime) {
        entityData.set(POWER_UNTIL, gameTime);
    }

    public boolean isPowered() {
        // Power ends on the tick the game time reaches the stored value; with the default 0 this
        // is always false.
        return level().getGameTime() < entityData.get(POWER_UNTIL);
    }

    public boolean onRinkFloor() {
        // Samples the block 0.2 below the car's base, so the floor under the car decides grip.
        return level().getBlockState(BlockPos.containing(getX(), getY() - 0.2, getZ())).is(CosyFair.RINK_FLOOR);
    }

    // --- Ticking -----------------------------------------------------------

    // Smooth position updates linearly over 3 ticks.
    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public void tick() {
        super.tick();
        if (bumpCooldown > 0) {
            bumpCooldown--;
        }

        // Physics runs only on the authoritative side, so the two copies never both move the car;
        // the other side follows through the interpolation handler.
        if (isLocalInstanceAuthoritative()) {
            float forward = 0f, turn = 0f;
            // With no player rider both inputs stay 0, so an empty car still slows down and falls.
            if (getControllingPassenger() instanceof Player p) {
                forward = p.zza;
                turn = p.xxa;
            }
            step(forward, turn);
        }

        // Runs after step, so bump checks see this tick's collision flag.
        if (level() instanceof ServerLevel server && isPowered()) {
            serverBumps(server);
        }
    }

    /**
     * One physics step. forward/turn are the rider's movement inputs (zero without a rider).
     */
    public void step(float forward, float turn) {
        boolean powered = isPowered();
        double grip = onRinkFloor() ? 1.0 : OFF_RINK;
        Vec3 v = getDeltaMovement();
        double hx = v.x, hz = v.z;

        // Steering: the heading only turns while the car is powered.
        if (powered) {
            // Positive turn input lowers the yaw; full input turns 4.5 degrees per tick.
            setYRot(getYRot() - turn * (float) TURN);
        }

        double yaw = Math.toRadians(getYRot());
        // Unit heading vector for this yaw: yaw 0 gives (0, 1), facing +Z, and yaw 90 gives (-1,
        // 0).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double along = hx * fx + hz * fz;        // speed along heading (signed)
        double across = hx * fz - hz * fx;       // sideways speed
        across *= 0.5;                            // lateral grip: damp sideways sliding

        // Acceleration scales with input and grip; full forward on the rink adds 0.026 per tick.
        if (powered && forward > 0) {
            along += ACCEL * grip * forward;
        } else if (powered && forward < 0) {
            along += REVERSE * grip * forward;
        }
        // Drag is 0.96 while driving, 0.90 when powered with no input and 0.70 when unpowered. At
        // full forward on the rink speed would settle at 0.026 × 0.96 / 0.04 = 0.624, so the cap
        // below is what limits it.
        along *= powered && forward != 0 ? 0.96 : powered ? 0.90 : 0.70;
        double max = MAX_SPEED * grip;
        // Clamps along to between -0.6 × max and max: -0.192 to 0.32 on the rink.
        along = Math.max(-max * 0.6, Math.min(max, along));

        // Rotates the heading-frame speeds back to world X and Z.
        hx = along * fx + across * fz;
        hz = along * fz - across * fx;

        // Car-to-car contact: reflect velocity heading into a nearby car and push the cars apart.
        for (BumperCarEntity other : nearbyCars(0.15)) {
            double nx = getX() - other.getX(), nz = getZ() - other.getZ();
            double d = Math.sqrt(nx * nx + nz * nz);
            // Skips a car at the same centre, where no push direction exists.
            if (d < 0.0001) continue;
            nx /= d; nz /= d;
            // vn is velocity along the normal from the other car to this one; negative means
            // moving into it.
            double vn = hx * nx + hz * nz;
            if (vn < 0) {
                // Subtracting 1.7 × vn reflects the inward part with 70% rebound: vn = -0.2
                // becomes +0.14.
                hx -= 1.7 * vn * nx; hz -= 1.7 * vn * nz;
            }
            // A small push applied even without approach, so overlapping cars drift apart.
            hx += nx * 0.03; hz += nz * 0.03;
        }

        // On the ground a small downward speed keeps the car pressed to the floor; in the air it
        // adds gravity 0.08 with 2% drag.
        double vy = onGround() ? -0.04 : (v.y - 0.08) * 0.98;
        setDeltaMovement(hx, vy, hz);
        move(MoverType.SELF, getDeltaMovement());

        // After a wall hit the car bounces back at half the horizontal speed it hit with; move has
        // already zeroed the blocked axis, so that speed is hx and hz from before the move.
        if (horizontalCollision) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(-hx * 0.5, m.y, -hz * 0.5);
        }
    }

    /**
     * Other cars whose boxes touch this car's box widened only horizontally by margin.
     */
    private List<BumperCarEntity> nearbyCars(double margin) {
        return level().getEntitiesOfClass(BumperCarEntity.class,
                getBoundingBox().inflate(margin, 0, margin), c -> c != this);
    }

    private void serverBumps(ServerLevel level) {
        // A bump is a moving wall contact or another car approaching; approaching cars push an empty car away
        boolean bumped = horizontalCollision && getDeltaMovement().horizontalDistanceSqr() > 0.002;
        for (BumperCarEntity other : nearbyCars(0.2)) {
            double nx = getX() - other.getX(), nz = getZ() - other.getZ();
            double d = Math.sqrt(nx * nx + nz * nz);
            if (d < 0.0001) {
                continue;
            }
            nx /= d; nz /= d;
            // The other car's last-tick displacement toward this car, taken from its previous
            // position xo/zo.
            double approach = (other.getX() - other.xo) * nx + (other.getZ() - other.zo) * nz;
            if (approach > 0.03) {
                bumped = true;
                // Only an empty car is shoved; a ridden car's motion comes from its own step.
                if (!isVehicle()) {
                    setDeltaMovement(getDeltaMovement().add(nx * approach * 1.2, 0.0, nz * approach * 1.2));
                }
            }
        }
        // The 10-tick cooldown allows at most two bump sounds per second per car.
        if (bumped && bumpCooldown == 0) {
            bumpCooldown = 10;
            level.playSound(null, getX(), getY(), getZ(), CosyFair.BUMPER_BUMP, SoundSource.NEUTRAL,
                    0.8f, 0.9f + random.nextFloat() * 0.25f);
        }
    }

    // --- Interaction & riding ------------------------------------------------

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // A sneaking player, an occupied car or a player already riding gets PASS.
        if (player.isSecondaryUseActive() || isVehicle() || player.isPassenger()) {
            return InteractionResult.PASS;
        }
        // The client reports success without mounting; the server performs startRiding.
        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        return player.startRiding(this) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
    }

    /** A player hitting an empty car picks it up, dropping the item outside creative mode. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only damage with a player as source counts; any other damage leaves the car unharmed.
        if (isRemoved() || !(source.getEntity() instanceof Player player)) {
            return false;
        }
        if (isVehicle()) {
            player.sendOverlayMessage(Component.translatable("message.cosyfair.car_in_use"));
            return false;
        }
        if (!player.getAbilities().instabuild) {
            spawnAtLocation(level, new ItemStack(CosyFair.BUMPER_CAR_ITEM));
        }
        discard();
        return true;
    }

    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one passenger, and only a player.
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        super.positionRider(passenger, move);
        // Turn the rider's view by however much the car has turned since the last call.
        float yaw = getYRot();
        if (hasRiderYaw) {
            // Adds the car's turn since the last call to the rider's body and head yaw, keeping
            // their own look offset.
            float delta = yaw - lastRiderYaw;
            if (delta != 0) {
                passenger.setYRot(passenger.getYRot() + delta);
                passenger.setYHeadRot(passenger.getYHeadRot() + delta);
            }
        }
        lastRiderYaw = yaw;
        hasRiderYaw = true;
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        // Reset so the new rider's first positioning records a baseline instead of applying an old
        // heading.
        hasRiderYaw = false;
        passenger.setYRot(getYRot()); // face forwards
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // Clears the rider's fall distance on leaving the car.
        passenger.resetFallDistance();
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Seat 0.22 above the origin and 0.1 toward the rear, rotated to the car's yaw.
        return new Vec3(0, 0.22, -0.1).yRot((float) Math.toRadians(-getYRot()));
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Tries right, left, behind, then in front, each 1.2 blocks out, at the car's level, one
        // up, then one down; if none is safe it uses the default.
        Direction facing = Direction.fromYRot(getYRot());
        for (Direction d : new Direction[]{facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite(), facing}) {
            BlockPos p = BlockPos.containing(getX() + d.getStepX() * 1.2, getY(), getZ() + d.getStepZ() * 1.2);
            for (int dy : new int[]{0, 1, -1}) {
                Vec3 v = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), p.above(dy), true);
                if (v != null) {
                    return v;
                }
            }
        }
        return super.getDismountLocationForPassenger(passenger);
    }

    // --- Entity boilerplate --------------------------------------------------

    @Override
    public boolean hasExactlyOnePlayerPassenger() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {
        // Only other bumper cars collide with it as solid.
        return entity instanceof BumperCarEntity;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOUR, 0);
        builder.define(POWER_UNTIL, 0L);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing key gives colour 0; only the colour is read back.
        setColour(input.getIntOr("Colour", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Colour", colour());
    }
}
