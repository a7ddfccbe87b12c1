/*
 * A two-block-tall FairBlock. Placing the lower half sets the upper half above it, placement is
 * refused when the block above is taken, and removing either half removes the other.
 */
package com.beldalio.cosyfair;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A fair block two blocks tall; UPPER marks the top half.
 */
public class TallBlock extends FairBlock {
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");

    private final Map<Direction, VoxelShape> upperShapes;

    public TallBlock(Properties props, VoxelShape lower, VoxelShape upper) {
        super(props, lower);
        this.upperShapes = Shapes.rotateHorizontal(upper);
        registerDefaultState(defaultBlockState().setValue(UPPER, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(UPPER);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The upper half needs the block above to be free.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos().above()).isAir()) return null;
        return super.getStateForPlacement(ctx);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        if (!state.getValue(UPPER) && !level.getBlockState(pos.above()).is(this)) {
            level.setBlock(pos.above(), state.setValue(UPPER, true), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        // The other half goes with this one.
        BlockPos other = state.getValue(UPPER) ? pos.below() : pos.above();
        if (level.getBlockState(other).is(this)) level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The position of the lower half, whichever half pos holds. */
    public static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.getValue(UPPER) ? pos.below() : pos;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(UPPER) ? upperShapes.get(state.getValue(FACING)) : super.getShape(state, level, pos, ctx);
    }
}
