// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Something in a level that ticks, moves and can ride or carry other entities. */
public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    /** Puts a passenger at a position. */
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    private final int id = IDS.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    private final @Nullable InterpolationHandler interpolation;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot, yHeadRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean noPhysics, horizontalCollision, verticalCollision;
    private boolean onGround, noGravity, removed;
    public int tickCount;
    public double fallDistance;
    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        interpolation = createInterpolationHandler();
    }

    // ---- what every entity defines ----

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // ---- identity and place ----

    public int getId() { return id; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public boolean onGround() { return onGround; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isRemoved() { return removed; }
    public void resetFallDistance() { fallDistance = 0; }

    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
    }

    /** The position between the last tick's and this tick's. */
    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial, zo + (z - zo) * partial);
    }

    public AABB getBoundingBox() {
        // This stub builds the box fresh from the type's fixed size on each call, so pose and
        // scale never change it, unlike the game's stored box.
        return type.getDimensions().makeBoundingBox(position());
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    // ---- ticking and moving ----

    public void tick() {}

    /** A passenger's tick: it ticks, then its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    protected @Nullable InterpolationHandler createInterpolationHandler() {
        return null;
    }

    public @Nullable InterpolationHandler getInterpolation() {
        return interpolation;
    }

    /** Where a client copy learns the server's position: blended in when the entity interpolates. */
    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        if (interpolation != null) {
            interpolation.interpolateTo(pos, yRot, xRot);
        } else {
            setPos(pos.x, pos.y, pos.z);
            setYRot(yRot);
            setXRot(xRot);
        }
    }

    /** The server moves entities; a car driven by a player is moved there too. */
    public boolean isLocalInstanceAuthoritative() {
        // This stub checks only which side the level is on, while the game's check makes a
        // controlling player's own client authoritative and ignores the side in that case.
        return !level.isClientSide();
    }

    /** Moves by m, stopped by block shapes and by entities that collide with this one. */
    public void move(MoverType type, Vec3 m) {
        // Unlike the game's move, this version never steps up ledges, ignores the mover type and
        // leaves fall distance unchanged.
        if (noPhysics) {
            setPos(x + m.x, y + m.y, z + m.z);
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> walls = level.getCollisions(this, box.expandTowards(m));
        double dy = clip(walls, box, Direction.Axis.Y, m.y);
        box = box.move(0, dy, 0);
        double dx = clip(walls, box, Direction.Axis.X, m.x);
        box = box.move(dx, 0, 0);
        double dz = clip(walls, box, Direction.Axis.Z, m.z);
        horizontalCollision = dx != m.x || dz != m.z;
        verticalCollision = dy != m.y;
        onGround = verticalCollision && m.y < 0;
        setPos(x + dx, y + dy, z + dz);
        // As in the game, speed along a blocked horizontal axis is lost.
        if (horizontalCollision) setDeltaMovement(dx != m.x ? 0 : deltaMovement.x, deltaMovement.y, dz != m.z ? 0 : deltaMovement.z);
    }

    /** How far box may go along axis before it meets one of the walls. */
    private static double clip(List<AABB> walls, AABB box, Direction.Axis axis, double d) {
        for (AABB w : walls) {
            boolean across = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                if (other != axis) across &= w.max(other) > box.min(other) + 1e-7 && w.min(other) < box.max(other) - 1e-7;
            }
            if (!across) continue;
            if (d > 0 && w.min(axis) >= box.max(axis) - 1e-7) d = Math.min(d, w.min(axis) - box.max(axis));
            else if (d < 0 && w.max(axis) <= box.min(axis) + 1e-7) d = Math.max(d, w.max(axis) - box.min(axis));
        }
        return d;
    }

    // ---- riding ----

    public @Nullable Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    public @Nullable Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.getFirst(); }
    public @Nullable LivingEntity getControllingPassenger() { return null; }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    /** Mounts vehicle; unless forced, only when the vehicle takes this passenger. */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        Entity v = vehicle;
        if (v == null) return;
        vehicle = null;
        v.removePassenger(this);
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 at = position().add(getPassengerAttachmentPoint(passenger, type.getDimensions(), 1.0f))
                .subtract(passenger.getVehicleAttachmentPoint(this));
        move.accept(passenger, at.x, at.y, at.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, getBoundingBox().maxY, z);
    }

    public boolean hasExactlyOnePlayerPassenger() {
        return passengers.size() == 1 && passengers.getFirst() instanceof Player;
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    /** True when a player's attack on this entity is ignored. */
    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(@Nullable Entity entity) { return false; }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // This stub uses a fixed 64-block range, while the game scales the range by the bounding
        // box size and the view distance setting.
        return distanceSqr < 64 * 64;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    /** Drops a stack where the entity stands; the level's log records it. */
    public void spawnAtLocation(ServerLevel level, ItemStack stack) {
        // In this stub no item entity appears in the level; the drop only adds a line to the
        // level's log.
        level.log.add("drop " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + position());
    }

    public void discard() {
        if (removed) return;
        removed = true;
        stopRiding();
        ejectPassengers();
        level.removeEntity(this);
    }

    // ---- saving ----

    public void saveWithoutId(ValueOutput output) {
        // The game saves position under "Pos" and rotation under "Rotation", along with motion and
        // other state; this stub writes only separate X, Y, Z, Yaw and Pitch values besides the
        // UUID.
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = input.read("UUID", UUIDUtil.CODEC).orElse(uuid);
        snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0),
                input.getFloatOr("Yaw", 0), input.getFloatOr("Pitch", 0));
        readAdditionalSaveData(input);
    }
}
