// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Takes vertices; the stand-in counts them and hashes where they land, so a changed pose shows. */
public class VertexConsumer {
    public int vertices;
    public long poseHash;

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f v = pose.pose().transformPosition(x, y, z, new Vector3f());
        vertices++;
        poseHash = poseHash * 31 + Math.round(v.x * 1000) * 961L + Math.round(v.y * 1000) * 31L + Math.round(v.z * 1000);
        return this;
    }

    public VertexConsumer setColor(int argb) { return this; }
    public VertexConsumer setUv(float u, float v) { return this; }
    public VertexConsumer setOverlay(int overlay) { return this; }
    public VertexConsumer setLight(int light) { return this; }
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
