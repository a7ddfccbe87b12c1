// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.client.renderer.state.level;

/** Where the camera is for a frame; the stand-in's renderers do not read it. */
public class CameraRenderState {}
