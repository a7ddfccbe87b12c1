/*
 * Implements the coaster track block whose state holds facing, the curve side and a redstone flag.
 * Its TrackKind picks the outline shape and what using the block does. Placing a curve sets its
 * side from where the click lands, and using a curve toggles that side. A STATION dispatches the
 * train parked on it when used or on a rising redstone signal, with POWERED remembering the last
 * signal level so a held signal dispatches once.
 */
package com.beldalio.cosyfair;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A coaster track piece block. The `left` flag only matters for CURVE and picks the side the
 * curve turns to; using a curve flips it.
 */
public class TrackBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    /** Mirrors the block's neighbor signal for a STATION, so dispatch happens on the rising edge only. */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    /** Flat pieces: 3 pixels tall. */
    private static final VoxelShape FLAT = Block.box(0, 0, 0, 16, 3, 16);
    /** Stepped slope shape, highest toward the facing side, rotated per facing. */
    private static final Map<Direction, VoxelShape> SLOPES = Shapes.rotateHorizontal(Shapes.or(
        Block.box(0, 0, 0, 16, 4, 16),
        Block.box(0, 4, 0, 16, 8, 12), Block.box(0, 8, 0, 16, 12, 8), Block.box(0, 12, 0, 16, 16, 4)));

    /**
     * Fixed per block instance; Track.at reads it to build a Piece.
     */
    public final TrackKind kind;

    public TrackBlock(BlockBehaviour.Properties props, TrackKind kind) {
        super(props);
        this.kind = kind;
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH).setValue(LEFT, false).setValue(POWERED, false));
    }

    /** Its kind is fixed per instance, so the codec reads back this very block. */
    @Override
    protected MapCodec<? extends TrackBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEFT, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing follows the direction the player is looking, so track laid ahead runs away from
        // the player.
        Direction facing = ctx.getHorizontalDirection();
        // Curves turn left when the click lands left of the block's center, seen along the facing.
        boolean left = false;
        if (kind == TrackKind.CURVE) {
            Vec3 h = ctx.getClickLocation().subtract(Vec3.atCenterOf(ctx.getClickedPos()));
            var right = facing.getClockWise();
            // Projects the click's offset from the block centre onto the facing's right-hand
            // direction. Example: facing NORTH, right is +x, so a click 0.3 west of centre gives
            // -0.3, and the curve is placed as a left curve.
            left = h.x * right.getStepX() + h.z * right.getStepZ() < 0;
        }
        // Seeded so a placement next to a powered block cannot fire a spurious rising edge.
        return defaultBlockState().setValue(FACING, facing).setValue(LEFT, left)
            .setValue(POWERED, ctx.getLevel().hasNeighborSignal(ctx.getClickedPos()));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Sloped kinds get the stepped shape for their facing; all other kinds share the flat
        // slab.
        return kind.sloped() ? SLOPES.get(state.getValue(FACING)) : FLAT;
    }

    // Held items don't matter; the click falls through to useWithoutItem.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any held item defers to the empty-hand handler, so curves and stations react the same
        // with or without an item.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (kind == TrackKind.CURVE) {
            // Only the server changes the block and plays the sound; the client still reports
            // success.
            if (!level.isClientSide()) {
                // cycle flips the boolean, so each use switches the curve's side.
                level.setBlock(pos, state.cycle(LEFT), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.5f, 1.4f);
            }
            return InteractionResult.SUCCESS;
        }
        // Using a station dispatches the train parked there.
        if (kind == TrackKind.STATION) {
            // The parked train is looked up only on the server, and the using player is passed to
            // dispatch.
            if (level instanceof ServerLevel sl) {
                CoasterCarEntity lead = CoasterCarEntity.parkedTrainAt(sl, pos);
                if (lead == null) player.sendOverlayMessage(Component.translatable("message.cosyfair.no_train"));
                else lead.dispatch(player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour,
                                   @Nullable Orientation orientation, boolean moved) {
        // Dispatch only on the rising edge of the redstone signal.
        if (kind != TrackKind.STATION || !(level instanceof ServerLevel sl)) return;
        // powered is compared with the stored flag so that repeated neighbour updates at the same
        // signal level do nothing.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered == state.getValue(POWERED)) return;
        // The new signal level is stored on every change, falling edges included, so the next rise
        // is detected.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        if (!powered) return;
        CoasterCarEntity lead = CoasterCarEntity.parkedTrainAt(sl, pos);
        // A redstone dispatch passes no player.
        if (lead != null) lead.dispatch(null);
    }
}
