// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property and its possible values, the first being the default. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    public String getName(T value) {
        return value.toString().toLowerCase(java.util.Locale.ROOT);
    }

    /** The value written as {@code text}; throws when there is none. */
    public T parse(String text) {
        return values.stream().filter(v -> getName(v).equals(text)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " has no value " + text));
    }
}
