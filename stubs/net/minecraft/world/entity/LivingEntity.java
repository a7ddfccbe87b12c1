// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** An entity with health that steps off its vehicle where the vehicle says. */
public abstract class LivingEntity extends Entity {
    /** Movement input: forward and sideways, from -1 to 1. */
    public float zza, xxa;
    private float health = 20f;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    /** Damage that the ALLOW_DAMAGE listeners let through lowers health. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        health = Math.max(0f, health - amount);
        return true;
    }

    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && !level().isClientSide()) {
            Vec3 at = vehicle.isRemoved() ? position() : vehicle.getDismountLocationForPassenger(this);
            setPos(at.x, at.y, at.z);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}
}
