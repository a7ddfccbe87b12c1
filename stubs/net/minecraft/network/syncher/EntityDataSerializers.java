// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Direction> DIRECTION = new EntityDataSerializer<>();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>();
}
