/*
 * Stores which ride entity its control block spawned, so the ride can be found again and removed
 * along with the block. The UUID is saved under "Ride". ride() resolves it directly, and otherwise
 * searches the ride's footprint for a ride whose control position is this block, adopting what it
 * finds. preRemoveSideEffects uses the same lookup to pack the ride away.
 */
package com.beldalio.cosyfair;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Remembers which ride entity this control block spawned, so it can be found
 * again and removed along with the control.
 */
public class RideControlBlockEntity extends BlockEntity {
    /**
     * Null until a ride is set or loaded.
     */
    private @Nullable UUID rideId;

    public RideControlBlockEntity(BlockPos pos, BlockState state) {
        super(CosyFair.RIDE_CONTROL_BE, pos, state);
    }

    public void setRide(RideEntity ride) {
        this.rideId = ride.getUUID();
        // Marks the block entity as changed so the new UUID is written on the next save.
        setChanged();
    }

    public @Nullable RideEntity ride(ServerLevel level) {
        // A ride that has been removed is not returned, even if its UUID still matches.
        if (rideId != null && level.getEntity(rideId) instanceof RideEntity ride && !ride.isRemoved()) {
            return ride;
        }
        // Otherwise search around the ride's footprint for a ride tied to this control.
        if (getBlockState().getBlock() instanceof RideControlBlock rcb) {
            // The search box is the ride's footprint grown by 2 blocks on every side. Only rides
            // whose controlPos equals this block are accepted.
            AABB area = RideEntity.footprint(rcb.rideType, worldPosition,
                    getBlockState().getValue(ControlBoxBlock.FACING)).inflate(2);
            var candidates = level.getEntitiesOfClass(RideEntity.class, area,
                    r -> r.controlPos().equals(worldPosition));
            if (!candidates.isEmpty()) {
                // When several rides match, the first one is taken, and its UUID is remembered for
                // later lookups.
                rideId = candidates.getFirst().getUUID();
                return candidates.getFirst();
            }
        }
        return null;
    }

    /** A removed control packs away its ride. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Rides are only packed away on the server.
        if (level instanceof ServerLevel sl) {
            RideEntity ride = ride(sl);
            if (ride != null) ride.packAway();
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key leaves no ride linked, so the footprint search is used instead.
        rideId = input.read("Ride", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Nothing is written while no ride is linked.
        if (rideId != null) {
            output.store("Ride", UUIDUtil.CODEC, rideId);
        }
    }
}
