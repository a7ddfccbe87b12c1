/*
 * An abstract control-box block that sends two triggers into one subclass hook, activate, and runs
 * that hook only on the server. The triggers are a player click and a redstone signal that turns
 * on. The block state holds two flags. POWERED is seeded from the neighbour signal at placement
 * and rewritten by neighborChanged before the hook runs. RUNNING starts false here and is left to
 * subclasses.
 */
package com.beldalio.cosyfair;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Shared base for the fair's control boxes (ride control, bumper rink).
 * An attraction is activated either by right-clicking the box with an empty
 * hand or by a rising redstone edge. {@code POWERED} remembers the last seen
 * signal so that a signal held high activates only once.
 */
public abstract class ControlBoxBlock extends FairBlock {

    /**
     * This class registers RUNNING and defaults it to false but never changes it.
     */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    protected ControlBoxBlock(BlockBehaviour.Properties props) {
        // Box coordinates are in sixteenths of a block, so the shape is 12 wide, 13 tall and 10
        // deep.
        super(props, Block.box(2, 0, 3, 14, 13, 13));
        registerDefaultState(defaultBlockState().setValue(RUNNING, false).setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The Block constructor calls this before the constructor body runs, so both properties
        // exist when registerDefaultState sets them.
        builder.add(RUNNING, POWERED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        // Seeding POWERED from the current signal means a box placed beside a live source does not
        // fire on its first neighbour update. A null from the parent, meaning placement was
        // refused, passes straight through.
        return state == null
                ? null
                : state.setValue(POWERED, ctx.getLevel().hasNeighborSignal(ctx.getClickedPos()));
    }

    /** Run the attraction. {@code player} is null when triggered by redstone. */
    protected abstract void activate(ServerLevel level, BlockPos pos, BlockState state, @Nullable Player player);

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so the held stack does not
        // stop the click.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client skips the hook but still returns SUCCESS, so both sides treat the click as
        // handled.
        if (level instanceof ServerLevel serverLevel) activate(serverLevel, pos, state, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void neighborChanged(
            BlockState state, Level level, BlockPos pos, Block neighbour,
            @Nullable Orientation orientation, boolean movedByPiston) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        boolean powered = level.hasNeighborSignal(pos);
        // An unchanged signal ends here with no state write and no activation, so repeated updates
        // from a steady source are ignored.
        if (powered == state.getValue(POWERED)) return;

        // UPDATE_CLIENTS syncs the state without notifying neighbours, so storing POWERED sets off
        // no further neighborChanged calls. The state is then re-read so activate receives POWERED
        // set to true.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        // Only a rising edge activates; a signal held high does not retrigger.
        if (powered) activate(serverLevel, pos, level.getBlockState(pos), null);
    }
}
