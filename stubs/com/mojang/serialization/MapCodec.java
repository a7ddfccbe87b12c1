// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package com.mojang.serialization;

/** A codec for a value written as named fields; a unit codec reads back the one value it holds. */
public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }
}
