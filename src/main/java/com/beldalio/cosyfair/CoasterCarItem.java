/*
 * Places coaster cars: a click on a station piece passes the work to CoasterCarEntity.addCarAt on
 * the server, using up one item only when a car was added; any other target fails with a message.
 */
package com.beldalio.cosyfair;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Places a single {@link CoasterCarEntity} on a coaster station. The first one starts a
 * train at the station; each further one is added one car spacing BEHIND the current
 * tail, so right-clicking a station repeatedly builds up a train of up to
 * {@link CoasterCarEntity#MAX_CARS}.
 */
public class CoasterCarItem extends Item {

  public CoasterCarItem(Properties props) {
    super(props);
  }

  @Override
  public InteractionResult useOn(UseOnContext ctx) {
    Track.Piece piece = Track.at(ctx.getLevel(), ctx.getClickedPos());
    if (piece == null || piece.kind() != TrackKind.STATION) {
      if (ctx.getPlayer() != null && !ctx.getLevel().isClientSide()) {
        ctx.getPlayer().sendOverlayMessage(Component.translatable("message.cosyfair.needs_station"));
      }
      return InteractionResult.FAIL;
    }
    // Clients answer SUCCESS without placing; on the server a null result returns FAIL with no
    // item spent.
    if (ctx.getLevel() instanceof ServerLevel server) {
      if (CoasterCarEntity.addCarAt(server, ctx.getClickedPos(), ctx.getPlayer()) == null)
        return InteractionResult.FAIL;
      ctx.getItemInHand().consume(1, ctx.getPlayer());
    }
    return InteractionResult.SUCCESS;
  }
}
