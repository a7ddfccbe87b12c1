// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.level.material;

public enum MapColor { GOLD, COLOR_LIGHT_BLUE, COLOR_PINK, COLOR_YELLOW, COLOR_RED, COLOR_BLUE, METAL, SNOW, WOOL }
