// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Collects a frame's draws: each custom geometry runs at once into one counting consumer. */
public class SubmitNodeCollector {
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public final VertexConsumer consumer = new VertexConsumer();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        if (SubmitNodeCollector.class.getResource(type.texturePath()) == null) {
            throw new IllegalStateException("Missing texture " + type.texturePath());
        }
        renderer.render(poseStack.last().copy(), consumer);
    }
}
