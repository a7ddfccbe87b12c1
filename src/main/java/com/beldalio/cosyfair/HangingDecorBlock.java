/*
 * A FairBlock whose placement faces the clicked side when that side is horizontal, and which
 * passes its shape to FairBlock unchanged.
 */
package com.beldalio.cosyfair;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decoration that faces the horizontal face it is placed against; placed on
 * a top or bottom face it falls back to {@link FairBlock}'s placement.
 */
public class HangingDecorBlock extends FairBlock {

    public HangingDecorBlock(BlockBehaviour.Properties props, VoxelShape northShape) {
        super(props, northShape);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked face is used directly, so a click on a block's east side gives FACING east.
        // Clicks on a top or bottom face go to the parent.
        if (ctx.getClickedFace().getAxis().isHorizontal()) {
            return defaultBlockState().setValue(FACING, ctx.getClickedFace());
        }
        return super.getStateForPlacement(ctx);
    }
}
