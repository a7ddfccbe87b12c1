/*
 * Places a bumper car on the clicked face, turned the way the player looks and painted in a
 * random colour; one item is used up only when a car was placed.
 */
package com.beldalio.cosyfair;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Places a {@link BumperCarEntity} on the block next to the clicked face. */
public class BumperCarItem extends Item {

    public BumperCarItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Clients answer SUCCESS without placing.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        float yaw = ctx.getPlayer() != null ? ctx.getPlayer().getYRot() : 0.0f;
        var car = BumperCarEntity.place(level, ctx.getClickedPos().relative(ctx.getClickedFace()), yaw,
                level.getRandom().nextInt(BumperCarEntity.COLOURS));
        if (car == null) return InteractionResult.FAIL;
        ctx.getItemInHand().consume(1, ctx.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
