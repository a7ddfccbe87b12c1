/*
 * Lets a player spend one Fair Ticket on a roll for a random prize, with a cooldown per player.
 * Using a ticket on the block hands off to play on the server only. play first asks secondsLeft
 * whether the player must still wait, then records the play time, spends the ticket and rolls for
 * a win or a miss. Play times live in one static map keyed by player UUID, so every prize game
 * block shares a single cooldown per player. The map is kept only in memory and can be emptied
 * with resetCooldowns.
 */
package com.beldalio.cosyfair;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A prize game. Use a Fair Ticket on it to try your luck: a hit wins a random prize,
 * a miss just spends the ticket. Each player has a cooldown between plays.
 */
public class PrizeGameBlock extends TallBlock {
    /**
     * 30 seconds at 20 ticks per second, which is 600 ticks.
     */
    public static final int COOLDOWN_TICKS = 30 * 20;
    /**
     * A roll wins when nextInt(3) returns 0, so one play in three wins on average.
     */
    public static final int WIN_ONE_IN = 3;
    /**
     * Maps a player UUID to the game time of that player's last play.
     */
    private static final Map<UUID, Long> LAST_PLAY = new HashMap<>();

    public enum Result {WON, MISSED, COOLDOWN}

    public PrizeGameBlock(Properties props) {
        super(props, Block.box(0, 0, 0, 16, 16, 16), Block.box(0, 0, 0, 16, 12, 16));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items fall through to the empty-hand path, which shows the hint message.
        if (!stack.is(CosyFair.FAIR_TICKET)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (level instanceof ServerLevel sl) {
            // The cooldown, the ticket and the roll are handled on the server only; the client
            // just reports SUCCESS.
            play(sl, lowerPos(state, pos), player, stack, sl.getRandom());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            player.sendOverlayMessage(Component.translatable("message.cosyfair.ring_toss_hint"));
        }
        return InteractionResult.SUCCESS;
    }

    public static int secondsLeft(ServerLevel level, Player player) {
        Long last = LAST_PLAY.get(player.getUUID());
        if (last == null) return 0;
        // Example: a last play at 1000 and a game time of 1100 give 1000+600-1100 = 500 ticks, and
        // ceil(25.0) = 25 seconds. One tick left still rounds up to 1 second, so a blocked player
        // never sees a wait of 0.
        long left = last + COOLDOWN_TICKS - level.getGameTime();
        return left <= 0 ? 0 : (int) Math.ceil(left / 20.0);
    }

    /** Spend a ticket and roll for a prize. */
    public static Result play(ServerLevel level, BlockPos pos, Player player, ItemStack ticket, RandomSource random) {
        int wait = secondsLeft(level, player);
        if (wait > 0) {
            player.sendOverlayMessage(Component.translatable("message.cosyfair.ring_toss_wait", wait));
            return Result.COOLDOWN;
        }
        long now = level.getGameTime();
        // The play time is stored before the roll, so a win and a miss both start the cooldown.
        LAST_PLAY.put(player.getUUID(), now);
        // Drops entries older than four cooldowns (2400 ticks), which have long expired, so the
        // map does not grow with every player who ever played.
        LAST_PLAY.values().removeIf(t -> now - t > COOLDOWN_TICKS * 4L);
        ticket.consume(1, player);

        if (random.nextInt(WIN_ONE_IN) == 0) {
            // Each entry in PRIZES has the same chance. PRIZES must not be empty, since nextInt(0)
            // throws.
            ItemStack prize = new ItemStack(CosyFair.PRIZES.get(random.nextInt(CosyFair.PRIZES.size())));
            player.sendOverlayMessage(Component.translatable("message.cosyfair.ring_toss_won", prize.getHoverName()));
            // The prize goes into the inventory, and anything that does not fit is dropped near
            // the player.
            player.getInventory().placeItemBackInInventory(prize, Prediction.SERVER_ONLY);
            level.playSound(null, pos, CosyFair.PRIZE_WIN, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.sendParticles(ParticleTypes.HEART, pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5, 6, 0.4, 0.3, 0.4, 0);
            return Result.WON;
        }
        // The message argument is 600 / 20 = 30, the cooldown in seconds.
        player.sendOverlayMessage(Component.translatable("message.cosyfair.ring_toss_missed", COOLDOWN_TICKS / 20));
        level.playSound(null, pos, CosyFair.PRIZE_MISS, SoundSource.BLOCKS, 0.8f, 1.0f);
        return Result.MISSED;
    }

    /** Cooldowns are kept in memory only and not saved. */
    public static void resetCooldowns() {
        LAST_PLAY.clear();
    }
}
