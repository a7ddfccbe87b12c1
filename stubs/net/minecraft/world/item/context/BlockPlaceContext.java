// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A click that places a block: in the clicked block if it is air, else beside the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.hit);
    }

    @Override
    public BlockPos getClickedPos() {
        BlockPos hitPos = hit.getBlockPos();
        return getLevel().getBlockState(hitPos).isAir() ? hitPos : hitPos.relative(hit.getDirection());
    }
}
