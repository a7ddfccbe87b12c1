/*
 * A food stall: using it hands the player one of its item, on the server only.
 */
package com.beldalio.cosyfair;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A stall that hands out one of its item per use. */
public class StallBlock extends FairBlock {
    private final Supplier<Item> item;

    public StallBlock(Properties props, Supplier<Item> item) {
        super(props, CosyFair.full());
        this.item = item;
    }

    /** The sound played when an item is handed out. */
    protected SoundEvent sound() {
        return CosyFair.POPCORN_POP;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            player.getInventory().placeItemBackInInventory(new ItemStack(item.get()), Prediction.SERVER_ONLY);
            level.playSound(null, pos, sound(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return InteractionResult.SUCCESS;
    }
}
