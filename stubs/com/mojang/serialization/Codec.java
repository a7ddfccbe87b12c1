// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package com.mojang.serialization;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Turns a value into a line of text and back, for the saved level. */
public interface Codec<T> {
    String encode(T value);

    T decode(String text);

    static <T> Codec<T> of(Function<T, String> encode, Function<String, T> decode) {
        return new Codec<>() {
            public String encode(T value) { return encode.apply(value); }
            public T decode(String text) { return decode.apply(text); }
        };
    }

    default Codec<List<T>> listOf() {
        return of(list -> list.stream().map(this::encode).collect(Collectors.joining(",")),
                text -> text.isEmpty() ? List.of() : Arrays.stream(text.split(",")).map(this::decode).toList());
    }
}
