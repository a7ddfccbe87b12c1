/*
 * A control box that powers every bumper car near it for a fixed session. Activation is refused
 * while RUNNING or when no car is in range. Otherwise every car gets the same end time, the block
 * is marked RUNNING, a tick is scheduled for the session's end and a buzzer plays. The scheduled
 * tick clears RUNNING and plays a lower-pitched buzzer.
 */
package com.beldalio.cosyfair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Turns on all bumper cars within 16 blocks for a 45 second session.
 */
public class BumperControlBlock extends ControlBoxBlock {
    public static final int RANGE = 16;
    public static final int SESSION_TICKS = 900; // 45s

    public BumperControlBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected void activate(ServerLevel level, BlockPos pos, BlockState state, @Nullable Player player) {
        if (state.getValue(RUNNING)) {
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("message.cosyfair.already_running"));
            }
            return;
        }
        // The search box is the block's cube grown by 16 in every direction, vertically too.
        List<BumperCarEntity> cars = level.getEntitiesOfClass(BumperCarEntity.class,
                new AABB(pos).inflate(RANGE));
        if (cars.isEmpty()) {
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("message.cosyfair.no_cars"));
            }
            return;
        }
        // Cars compare against this absolute time: started at game time 1000, they drive until
        // 1899.
        long until = level.getGameTime() + SESSION_TICKS;
        for (BumperCarEntity car : cars) {
            car.powerUntil(until);
        }
        level.setBlock(pos, state.setValue(RUNNING, true), Block.UPDATE_ALL);
        // The block's end tick lines up with the cars' end time, so RUNNING clears as the cars
        // stop.
        level.scheduleTick(pos, this, SESSION_TICKS);
        level.playSound(null, pos, CosyFair.BUMPER_BUZZER, SoundSource.BLOCKS, 1f, 1f);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checks RUNNING so a tick arriving while idle does nothing.
        if (state.getValue(RUNNING)) {
            level.setBlock(pos, state.setValue(RUNNING, false), Block.UPDATE_ALL);
            level.playSound(null, pos, CosyFair.BUMPER_BUZZER, SoundSource.BLOCKS, 1f, 0.8f);
        }
    }
}
