/*
 * A plushie prize that squeaks when used.
 */
package com.beldalio.cosyfair;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A plushie: squeaks when used. */
public class PlushieBlock extends FairBlock {

    /**
     * The shape is given facing north and is turned to each facing by FairBlock.
     */
    public PlushieBlock(Properties props, VoxelShape shape) {
        super(props, shape);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Squeaks at the block at volume and pitch 1 with no player excluded; SUCCESS consumes the
        // action, so a click stops here before the held item is used.
        level.playSound(null, pos, CosyFair.PLUSHIE_SQUEAK, SoundSource.BLOCKS, 1.0f, 1.0f);
        return InteractionResult.SUCCESS;
    }
}
