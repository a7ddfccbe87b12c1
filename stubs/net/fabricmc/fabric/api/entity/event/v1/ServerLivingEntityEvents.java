// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    public interface AllowDamage {
        /** False cancels the damage. */
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners ->
            (entity, source, amount) -> listeners.stream().allMatch(l -> l.allowDamage(entity, source, amount)));
}
