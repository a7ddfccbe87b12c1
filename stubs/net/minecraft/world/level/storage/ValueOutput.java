// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.storage;

import java.util.Map;

import com.mojang.serialization.Codec;

/** Writes named values as text into a flat map; a child writes under "name.". */
public final class ValueOutput {
    private final Map<String, String> map;
    private final String prefix;

    public ValueOutput(Map<String, String> map, String prefix) {
        this.map = map;
        this.prefix = prefix;
    }

    public <T> void store(String key, Codec<T> codec, T value) { map.put(prefix + key, codec.encode(value)); }
    public void putInt(String key, int value) { map.put(prefix + key, Integer.toString(value)); }
    public void putLong(String key, long value) { map.put(prefix + key, Long.toString(value)); }
    public void putDouble(String key, double value) { map.put(prefix + key, Double.toString(value)); }
    public void putFloat(String key, float value) { map.put(prefix + key, Float.toString(value)); }
    public void putBoolean(String key, boolean value) { map.put(prefix + key, Boolean.toString(value)); }
    public void putString(String key, String value) { map.put(prefix + key, value); }

    public ValueOutput child(String key) {
        return new ValueOutput(map, prefix + key + ".");
    }
}
