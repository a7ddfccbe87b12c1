// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.serialization.Codec;

/** Reads what {@link ValueOutput} wrote; a missing key gives the fallback. */
public final class ValueInput {
    private final Map<String, String> map;
    private final String prefix;

    public ValueInput(Map<String, String> map, String prefix) {
        this.map = map;
        this.prefix = prefix;
    }

    /**
     * Text that is not a number throws here, whereas the game's number getters give the fallback
     * for a stored value of the wrong type.
     */
    private <T> T get(String key, Function<String, T> parse, T fallback) {
        String text = map.get(prefix + key);
        return text == null ? fallback : parse.apply(text);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) { return Optional.ofNullable(get(key, codec::decode, null)); }
    public int getIntOr(String key, int fallback) { return get(key, Integer::parseInt, fallback); }
    public long getLongOr(String key, long fallback) { return get(key, Long::parseLong, fallback); }
    public double getDoubleOr(String key, double fallback) { return get(key, Double::parseDouble, fallback); }
    public float getFloatOr(String key, float fallback) { return get(key, Float::parseFloat, fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return get(key, Boolean::parseBoolean, fallback); }
    public String getStringOr(String key, String fallback) { return get(key, s -> s, fallback); }

    /**
     * A child with nothing written under it comes back empty in this stub, while the game still
     * finds a written child that is empty.
     */
    public Optional<ValueInput> child(String key) {
        String p = prefix + key + ".";
        return map.keySet().stream().anyMatch(k -> k.startsWith(p)) ? Optional.of(new ValueInput(map, p)) : Optional.empty();
    }
}
