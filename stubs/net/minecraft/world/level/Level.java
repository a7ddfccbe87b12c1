// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** Blocks, block entities, entities and redstone sources of one world; the server's log records what it plays. */
public abstract class Level implements BlockGetter {
    public record ScheduledTick(BlockPos pos, Block block, long due) {}

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> signals = new HashSet<>();
    protected final List<ScheduledTick> scheduled = new ArrayList<>();
    protected long gameTime;
    private final RandomSource random = RandomSource.create();
    /** Sounds, particles and drops, in the order they happened. */
    public final List<String> log = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public long getGameTime() { return gameTime; }

    public RandomSource getRandom() { return random; }

    public boolean isLoaded(BlockPos pos) { return true; }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public Map<BlockPos, BlockState> getBlocks() { return blocks; }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Puts a state at pos. A new block drops the old block entity (after its preRemoveSideEffects),
     * tells the old block it was removed and makes the new block's entity; then the new state's
     * onPlace runs, and with UPDATE_NEIGHBORS the six neighbours hear of it.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (old.getBlock() != state.getBlock()) {
            if (be != null) {
                be.preRemoveSideEffects(pos, old);
                blockEntities.remove(pos);
            }
            if (this instanceof ServerLevel server) old.affectNeighborsAfterRemoval(server, pos, false);
            if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        } else if (be != null) {
            be.setBlockState(state);
        }
        state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, source, null, false);
        }
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduled.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay));
    }

    // ---- redstone ----

    /** A redstone source at pos powers pos and its six neighbours. */
    public boolean hasNeighborSignal(BlockPos pos) {
        if (signals.contains(pos)) return true;
        for (Direction d : Direction.values()) if (signals.contains(pos.relative(d))) return true;
        return false;
    }

    /** Turns the source at pos on or off; the block there and its neighbours are told. */
    public void setSignal(BlockPos pos, boolean on) {
        if (on ? signals.add(pos) : signals.remove(pos)) {
            getBlockState(pos).handleNeighborChanged(this, pos, Blocks.AIR, null, false);
            updateNeighborsAt(pos, Blocks.AIR);
        }
    }

    // ---- sounds ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** The server records the sound; a client plays nothing for sounds the server plays to all. */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (!clientSide) log.add(String.format("sound %s at (%.2f, %.2f, %.2f) pitch %.2f", sound.location(), x, y, z, pitch));
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    public @Nullable Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    /** Block boxes in area, and the boxes of entities that collide with {@code mover}. */
    public List<AABB> getCollisions(@Nullable Entity mover, AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs()) out.add(b.move(p.getX(), p.getY(), p.getZ()));
        }
        for (Entity e : entities.values()) {
            if (e != mover && e.canBeCollidedWith(mover) && e.getBoundingBox().intersects(area)
                    && (mover == null || e.getRootVehicle() != mover.getRootVehicle())) out.add(e.getBoundingBox());
        }
        return out;
    }

    public boolean noCollision(@Nullable Entity mover, AABB box) {
        return getCollisions(mover, box).stream().noneMatch(b -> b.intersects(box));
    }

    /** One tick of every entity: vehicles first, each then placing its passengers. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e, null);
        }
    }

    private void tickEntity(Entity e, @Nullable Entity vehicle) {
        e.setOldPosAndRot();
        e.tickCount++;
        if (clientSide && e.getInterpolation() != null) e.getInterpolation().interpolate();
        if (vehicle == null) e.tick(); else e.rideTick();
        for (Entity p : List.copyOf(e.getPassengers())) {
            if (!p.isRemoved() && p.getVehicle() == e) tickEntity(p, e);
        }
    }
}
