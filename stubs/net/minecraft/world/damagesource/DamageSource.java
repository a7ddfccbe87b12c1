// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public record DamageSource(ResourceKey<DamageType> type, @Nullable Entity getEntity) {
    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }
}
