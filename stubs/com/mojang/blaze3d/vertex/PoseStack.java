// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms: position matrix and normal matrix. */
public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public Matrix4f pose() { return pose; }

        public Matrix3f normal() { return normal; }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        public Pose copy() {
            Pose p = new Pose();
            p.set(this);
            return p;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose());
    }

    public Pose last() { return stack.getLast(); }

    public void pushPose() { stack.addLast(last().copy()); }

    public void popPose() { stack.removeLast(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void rotate(Quaternionf q) {
        last().pose.rotate(q);
        last().normal.rotate(q);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        last().normal.scale(1 / x, 1 / y, 1 / z);
    }
}
