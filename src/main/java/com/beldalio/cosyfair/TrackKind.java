/*
 * Seven coaster piece kinds; sloped() picks SLOPE and CHAIN_LIFT, whose pieces rise one block.
 */
package com.beldalio.cosyfair;

/** Kinds of coaster track piece. */
public enum TrackKind {
    STRAIGHT,
    SLOPE,
    CURVE,
    CHAIN_LIFT,
    STATION,       // flat straight + waits for dispatch
    BOOST,         // straight rail
    BRAKE;         // straight rail

    public boolean sloped() { return this == SLOPE || this == CHAIN_LIFT; }
}
