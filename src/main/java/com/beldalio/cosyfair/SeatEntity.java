/*
 * Provides an invisible, physics-free seat entity that rides a RideEntity as its vehicle and
 * carries at most one player. The seat index is held in synced entity data and saved under "Seat".
 * Clicking the seat asks the ride to board the clicking player into that index, and dismounting
 * asks the ride for the exit point. setSeatYaw supplies a target yaw that positionRider snaps a
 * new rider to once, then adds only later changes. On the server, a seat left without a RideEntity
 * vehicle for more than 40 ticks ejects its rider and removes itself.
 */
package com.beldalio.cosyfair;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * An invisible seat riding a {@link RideEntity}. Each seat holds one player and turns them along
 * with the seat's yaw.
 */
public class SeatEntity extends Entity {
    /**
     * Synced seat index, so clients and server agree on which ride seat this entity stands for; it
     * defaults to 0.
     */
    private static final EntityDataAccessor<Integer> SEAT =
            SynchedEntityData.defineId(SeatEntity.class, EntityDataSerializers.INT);

    /**
     * Target yaw for the rider. lastSeatYaw is its value at the previous positionRider call, used
     * to compute the per-call turn.
     */
    private float seatYaw;
    private float lastSeatYaw;
    /**
     * False until the first positionRider call after a passenger is added; this decides between
     * snapping and turning by a delta.
     */
    private boolean hasYaw;
    /**
     * Consecutive server ticks without a RideEntity vehicle; reset to 0 whenever one is present.
     */
    private int orphanTicks;

    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        // Together with no gravity, this keeps the seat from falling or being moved by physics on
        // its own.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public int seat() { return entityData.get(SEAT); }
    public void setSeat(int seat) { entityData.set(SEAT, seat); }
    public @Nullable RideEntity ride() {
        // Returns null both when the seat rides nothing and when its vehicle is not a RideEntity.
        return getVehicle() instanceof RideEntity r ? r : null;
    }

    void setSeatYaw(float yaw) { this.seatYaw = yaw; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // A seat that has been without its ride for more than 40 ticks drops its rider and goes away.
        if (ride() == null) {
            // The pre-increment means the seat is removed on the 41st consecutive tick without a
            // ride.
            if (++orphanTicks > 40) { ejectPassengers(); discard(); }
        } else {
            orphanTicks = 0;
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        RideEntity ride = ride();
        // Only the main hand is handled, so one click does not act twice, and players already
        // riding something are ignored.
        if (ride != null && hand == InteractionHand.MAIN_HAND && !player.isPassenger()) {
            // The client only reports success; the actual boarding happens in the server branch.
            if (level().isClientSide()) return InteractionResult.SUCCESS;
            ride.board(player, seat());
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }


    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        super.positionRider(passenger, move);
        // Snap a new rider to the seat's yaw once, then only apply the seat's turning so the
        // rider can still look around.
        if (!hasYaw) {
            passenger.setYRot(seatYaw);
            passenger.setYHeadRot(seatYaw);
            hasYaw = true;
        } else {
            // The rider is turned by however much the seat yaw changed; e.g. going from 85 to 90
            // adds 5 degrees to both body and head yaw.
            float dyaw = seatYaw - lastSeatYaw;
            if (dyaw != 0) {
                passenger.setYRot(passenger.getYRot() + dyaw);
                passenger.setYHeadRot(passenger.getYHeadRot() + dyaw);
            }
        }
        // Stored on every call, including the snap, so the next delta measures only the change
        // since this call.
        lastSeatYaw = seatYaw;
    }
    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        // Forces the next positionRider to snap the new rider to the seat yaw.
        hasYaw = false;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // Clears fall distance built up while riding, so leaving the seat does not carry it over.
        passenger.resetFallDistance();
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        RideEntity ride = ride();
        passenger.resetFallDistance();
        // The ride decides where a rider steps off; the default dismount is used only when the
        // seat has no ride.
        return ride != null ? ride.exitFor(passenger) : super.getDismountLocationForPassenger(passenger);
    }

    @Override protected boolean canAddPassenger(Entity passenger) {
        // Limited to one passenger, and only players may ride.
        return getPassengers().isEmpty() && passenger instanceof Player;
    }
    @Override protected Vec3 getPassengerAttachmentPoint(Entity e, EntityDimensions d, float s) {
        // Places the passenger exactly at the seat's own position.
        return Vec3.ZERO;
    }
    @Override public boolean hasExactlyOnePlayerPassenger() { return false; }
    /**
     * Targetable by the crosshair while it exists, which is what lets players click it to board.
     */
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith(@Nullable Entity other) { return false; }
    /**
     * Damage is ignored, so the seat cannot be broken by hits.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
    @Override public boolean skipAttackInteraction(Entity attacker) { return true; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SEAT, 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setSeat(input.getIntOr("Seat", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Seat", seat());
    }
}
