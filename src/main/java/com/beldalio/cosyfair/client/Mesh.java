/*
 * Builds box-shaped geometry for the ride renderers, in one of two modes. A live mesh wraps a pose
 * and a vertex consumer and writes six textured quads for each box. A recording mesh writes no
 * vertices; it only stores seat positions through seatMark. push, pop, move, the rotations and
 * scale change the mesh's own PoseStack, so every later box or seatMark is placed in that frame;
 * each push needs a matching pop. mix is a static colour blend that the renderers use for shades.
 */
package com.beldalio.cosyfair.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/** Hand-built voxel quads. Textures are tiles on one atlas - tile indices
 *  0..15 laid out 4x4, addressed by the constants below. */
public final class Mesh {

    /**
     * Tile n sits in column n%4 and row n/4; for example, RUBBER (10) is column 2, row 2.
     */
    public static final int PLAIN = 0, WOOD = 1, STRIPES = 2, METAL = 3,
            BULB = 4, GOLD = 5, MIRROR = 6, SCALLOP = 7, DAPPLE = 8,
            PORCELAIN = 9, RUBBER = 10, CHECKER = 11, CHAIN = 12, CUSHION = 13,
            PAINT = 14, GLASS = 15;

    /**
     * A private stack that starts from the caller's pose, so local transforms stack on top of the
     * renderer's.
     */
    public final PoseStack ps;
    private final VertexConsumer vc;
    /**
     * Light for box; glow and glowBox pass 0xF000F0 instead so they draw at full brightness.
     */
    private final int light;
    /** Seat positions recorded through the current transform; null for live
     *  (drawing) meshes. A recording mesh draws nothing. */
    private final Vector3f[] marks;

    public Mesh(PoseStack.Pose pose, VertexConsumer vc, int light) {
        this.ps = new PoseStack();
        this.ps.last().set(pose);
        this.vc = vc;
        this.light = light;
        this.marks = null;
    }

    /**
     * Recording mode: the pose is the identity, there is no consumer, and light is 0, so draw
     * returns before writing anything.
     */
    public Mesh(Vector3f[] marks) {
        this.ps = new PoseStack();
        this.vc = null;
        this.light = 0;
        this.marks = marks;
    }

    /** Record seat [i]'s position through the current transform, same
     *  coordinates as box/cube. No-op in a live mesh. */
    public void seatMark(int i, double x, double y, double z) {
        // An index outside the array is ignored. The point is stored in mesh space: after move(0,
        // 1, 0) on a fresh recording mesh, seatMark(0, 0, 0, 0) stores (0, 1, 0).
        if (marks != null && i >= 0 && i < marks.length) {
            marks[i] = ps.last().pose()
                    .transformPosition((float) x, (float) y, (float) z,
                            new Vector3f());
        }
    }

    public void push() { ps.pushPose(); }

    public void pop() { ps.popPose(); }

    public void move(double x, double y, double z) { ps.translate((float) x, (float) y, (float) z); }

    public void rotY(double rad) { ps.rotate(Axis.YP.rotation((float) rad)); }

    public void rotX(double rad) { ps.rotate(Axis.XP.rotation((float) rad)); }

    public void rotZ(double rad) { ps.rotate(Axis.ZP.rotation((float) rad)); }

    /**
     * The same factor is used on all three axes.
     */
    public void scale(double s) { ps.scale((float) s, (float) s, (float) s); }

    /** Axis-aligned box from (x0,y0,z0) to (x1,y1,z1) with one tile face. */
    public void box(double x0, double y0, double z0, double x1, double y1, double z1, int rgb, int tile) {
        draw((float) x0, (float) y0, (float) z0, (float) x1, (float) y1, (float) z1, rgb, tile, light);
    }

    /** Box centred on ([cx],[cy],[cz]) with sizes [sx], [sy], [sz]. */
    public void cube(double cx, double cy, double cz, double sx, double sy, double sz, int rgb, int tile) {
        // Example: cube(0.36, 0.06, 0.40, 0.10, 0.14, 0.14) gives x 0.31..0.41, y -0.01..0.13 and
        // z 0.33..0.47.
        box(cx - sx / 2, cy - sy / 2, cz - sz / 2, cx + sx / 2, cy + sy / 2, cz + sz / 2, rgb, tile);
    }

    /** Small cube in the BULB tile, fully lit - reads as a glowing lamp. */
    public void glow(double cx, double cy, double cz, double size, int rgb) {
        // The half size is added to and taken from the centre on each axis.
        float h = (float) size / 2;
        draw((float) cx - h, (float) cy - h, (float) cz - h, (float) cx + h, (float) cy + h, (float) cz + h,
                rgb, BULB, 0xF000F0);
    }

    /** Axis-aligned box from (x0,y0,z0) to (x1,y1,z1) with one tile face, fully lit. */
    public void glowBox(double x0, double y0, double z0, double x1, double y1, double z1, int rgb, int tile) {
        draw((float) x0, (float) y0, (float) z0, (float) x1, (float) y1, (float) z1, rgb, tile, 0xF000F0);
    }

    /** A rod of square cross-section [thick] from point A to B: a box along
     *  the y axis, turned by rotY(atan2(dx, dz)) then rotX(acos(dy / length)).
     *  Zero-length spans draw nothing. */
    public void bar(double x0, double y0, double z0, double x1, double y1, double z1,
                    double thick, int rgb, int tile) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Returns before push, so a zero-length span leaves the stack unchanged.
        if (len < 1.0E-5) {
            return;
        }
        push();
        move(x0, y0, z0);
        // rotY by atan2(dx, dz) turns +z toward the span's horizontal direction, and rotX by the
        // angle from vertical then tips +y onto the span. For A = origin and B = (0, 0, 1), yaw is
        // 0 and pitch is π/2, which carries +y onto +z.
        double yaw = Math.atan2(dx, dz);
        // The clamp keeps rounding just past ±1 from making acos return NaN.
        double pitch = Math.acos(Math.max(-1, Math.min(1, dy / len)));
        rotY(yaw);
        rotX(pitch);
        // The rod runs from y 0 to len in the rotated frame, centred on its axis.
        box(-thick / 2, 0, -thick / 2, thick / 2, len, thick / 2, rgb, tile);
        pop();
    }

    /** Six faces, the same tile on each face. */
    private void draw(float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int tile, int lightCoords) {
        if (vc == null) {
            return;
        }
        PoseStack.Pose pose = ps.last();
        // The top byte is always set to FF, so any alpha bits in rgb have no effect.
        int argb = 0xFF000000 | rgb;
        // For RUBBER (10), u0 is 2×0.25+0.002 = 0.502 and u1 is 0.748. The 0.002 inset on each
        // side keeps sampling inside the tile, away from its neighbours.
        float u0 = (tile % 4) * 0.25F + 0.002F, u1 = u0 + 0.246F;
        float v0 = (tile / 4) * 0.25F + 0.002F, v1 = v0 + 0.246F;
        int o = OverlayTexture.NO_OVERLAY;
        // The faces come in this order: top, bottom, -z, +z, -x, +x. Each gets its axis normal and
        // the full tile stretched over it, whatever the box size.
        quad(pose, argb, lightCoords, o, 0, 1, 0, x0, y1, z0, u0, v0, x0, y1, z1, u0, v1, x1, y1, z1, u1, v1, x1, y1, z0, u1, v0);
        quad(pose, argb, lightCoords, o, 0, -1, 0, x0, y0, z0, u0, v0, x1, y0, z0, u1, v0, x1, y0, z1, u1, v1, x0, y0, z1, u0, v1);
        quad(pose, argb, lightCoords, o, 0, 0, -1, x0, y0, z0, u1, v1, x0, y1, z0, u1, v0, x1, y1, z0, u0, v0, x1, y0, z0, u0, v1);
        quad(pose, argb, lightCoords, o, 0, 0, 1, x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0, x0, y1, z1, u0, v0);
        quad(pose, argb, lightCoords, o, -1, 0, 0, x0, y0, z0, u0, v1, x0, y0, z1, u1, v1, x0, y1, z1, u1, v0, x0, y1, z0, u0, v0);
        quad(pose, argb, lightCoords, o, 1, 0, 0, x1, y0, z0, u1, v1, x1, y1, z0, u1, v0, x1, y1, z1, u0, v0, x1, y0, z1, u0, v1);
    }

    private void quad(PoseStack.Pose pose, int argb, int lightCoords, int overlay,
                      float nx, float ny, float nz,
                      float ax, float ay, float az, float au, float av,
                      float bx, float by, float bz, float bu, float bv,
                      float cx, float cy, float cz, float cu, float cv,
                      float dx, float dy, float dz, float du, float dv) {
        vertex(pose, argb, lightCoords, overlay, nx, ny, nz, ax, ay, az, au, av);
        vertex(pose, argb, lightCoords, overlay, nx, ny, nz, bx, by, bz, bu, bv);
        vertex(pose, argb, lightCoords, overlay, nx, ny, nz, cx, cy, cz, cu, cv);
        vertex(pose, argb, lightCoords, overlay, nx, ny, nz, dx, dy, dz, du, dv);
    }

    private void vertex(PoseStack.Pose pose, int argb, int lightCoords, int overlay,
                        float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        // Both the position and the normal pass through the current pose.
        vc.addVertex(pose, x, y, z)
                .setColor(argb).setUv(u, v).setOverlay(overlay).setLight(lightCoords)
                .setNormal(pose, nx, ny, nz);
    }

    /** Linear mix of two RGB colours; [t] is the weight of [b]. */
    public static int mix(int a, int b, double t) {
        // Each channel is blended separately and rounded. For example, mix(0x2F7FE0, 0, 0.3) gives
        // 47→33, 127→89 and 224→157, which is 0x21599D.
        int r = (int) Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        // The result has no alpha byte; draw adds it.
        return (r << 16) | (g << 8) | bl;
    }
}
