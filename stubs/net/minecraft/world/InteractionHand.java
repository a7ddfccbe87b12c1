// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
