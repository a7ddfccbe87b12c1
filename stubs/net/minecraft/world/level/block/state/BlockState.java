// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one value for each of its properties; equal states compare equal. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    /**
     * Only the AIR block counts as air here, while the game also treats cave air and void air as
     * air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public List<Property<?>> getProperties() { return block.getStateDefinition().getProperties(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + this);
        return (T) values.get(p);
    }

    /**
     * Builds a new state on every call, so states must be compared with equals; the game looks
     * states up in a fixed table, giving the same instance for the same values.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p.getName() + " on " + this);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        // Puts any value without checking it is among the property's possible values, unlike the
        // game, which throws IllegalArgumentException for a value it does not allow.
        next.put(p, value);
        return new BlockState(block, next);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
        List<T> all = p.getPossibleValues();
        return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    // The game's calls into the block, in the order and with the arguments the game uses.

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbour, Orientation orientation, boolean moved) {
        block.neighborChanged(this, level, pos, neighbour, orientation, moved);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        block.onPlace(this, level, pos, old, moved);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) {
        block.affectNeighborsAfterRemoval(this, level, pos, moved);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    /** "ns:path[name=value,...]". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        // Gives the bare registry id, unlike the game, whose text wraps the block as Block{id}
        // before the bracketed values.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
