/*
 * Provides a control box tied to one ride type and owns the life cycle of its ride entity.
 * Placement is refused when the ride's footprint behind the box is not clear. Otherwise a tick
 * scheduled two ticks later spawns the ride and records it in the block entity. Activation goes
 * through the same findOrBuild path, which reuses an existing ride and builds one only when none
 * is found, and then starts a cycle.
 */
package com.beldalio.cosyfair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A ride control box. Placing it spawns its ride shortly afterwards;
 * activating it starts a ride cycle.
 */
public class RideControlBlock extends ControlBoxBlock implements EntityBlock {
    /**
     * Chooses the ride's size, seats and cycle, and is used both for the clearance check and for
     * spawning.
     */
    public final RideType rideType;

    public RideControlBlock(Properties props, RideType rideType) {
        super(props);
        this.rideType = rideType;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        if (state == null) return null;
        Direction front = state.getValue(FACING);
        // The footprint depends on the facing the box would be placed with, so the check uses that
        // facing. Returning null cancels the placement. The no-room message, shown on the client,
        // gives the size in whole blocks: a halfX of 2.5 shows as ceil(5.0) = 5.
        if (!RideEntity.isClear(ctx.getLevel(), rideType, ctx.getClickedPos(), front)) {
            Player player = ctx.getPlayer();
            if (player != null && ctx.getLevel().isClientSide()) {
                player.sendOverlayMessage(Component.translatable("message.cosyfair.no_room",
                        (int) Math.ceil(rideType.halfX * 2), (int) Math.ceil(rideType.halfZ * 2)));
            }
            return null;
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Spawn the ride a couple of ticks after placement
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, 2);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Runs the tick scheduled in onPlace; findOrBuild does nothing if a ride is already
        // linked.
        findOrBuild(level, pos, state);
    }

    /** Returns the ride for this block, spawning it if needed. */
    public @Nullable RideEntity findOrBuild(ServerLevel level, BlockPos pos, BlockState state) {
        // Without this block's entity there is nowhere to record a ride, so nothing is built.
        if (!(level.getBlockEntity(pos) instanceof RideControlBlockEntity be)) return null;
        RideEntity ride = be.ride(level);
        // A new ride is created only when the block entity cannot find one, so repeated ticks and
        // activations do not make duplicates.
        if (ride == null) {
            ride = RideEntity.create(level, rideType, pos, state.getValue(FACING));
            be.setRide(ride);
        }
        return ride;
    }

    @Override
    protected void activate(ServerLevel level, BlockPos pos, BlockState state, @Nullable Player player) {
        RideEntity ride = findOrBuild(level, pos, state);
        // The player may be null; start then fails silently when the ride is already running or
        // blocked.
        if (ride != null) ride.start(player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RideControlBlockEntity(pos, state);
    }
}
