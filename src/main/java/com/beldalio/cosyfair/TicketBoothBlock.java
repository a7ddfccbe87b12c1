/*
 * The ticket booth: a stall that hands out Fair Tickets with a punch sound.
 */
package com.beldalio.cosyfair;

import net.minecraft.sounds.SoundEvent;

/** Hands out one Fair Ticket per use. */
public class TicketBoothBlock extends StallBlock {

    public TicketBoothBlock(Properties props) {
        super(props, () -> CosyFair.FAIR_TICKET);
    }

    @Override
    protected SoundEvent sound() {
        return CosyFair.TICKET_PUNCH;
    }
}
