/*
 * Draws one coaster car. extractRenderState stores the smoothed yaw and pitch and the car's index.
 * submit turns the pose by yaw and then by pitch, and hands the collector a callback that wraps
 * the entry and buffer in a Mesh and calls the static draw with the index. The index sets the
 * paint colour, and only index 0 gets a nose with headlamps.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.CoasterCarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/** A roller-coaster car with two rows of seats and lap bars; the front car
 *  (index 0) also gets a nose with two headlamps. */
public class CoasterCarRenderer extends EntityRenderer<CoasterCarEntity, CoasterCarRenderer.State> {

    static final int[] COLOURS = {0xE0303A, 0x2F6FD8, 0xFFC23A, 0x34B864};

    /**
     * Per-frame snapshot: yaw and pitch in degrees, and the car's place in the train.
     */
    public static class State extends EntityRenderState {
        public float yaw;
        public float pitch;
        public int index;
    }

    public CoasterCarRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CoasterCarEntity car, State state, float partial) {
        super.extractRenderState(car, state, partial);
        state.yaw = Mth.rotLerp(partial, car.yRotO, car.getYRot());
        // Pitch uses plain lerp with no 360 wrap, unlike yaw.
        state.pitch = Mth.lerp(partial, car.xRotO, car.getXRot());
        state.index = car.index();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        pose.pushPose();
        pose.rotate(Axis.YP.rotationDegrees(-state.yaw));
        // Pitch is applied after yaw, so it tilts the car about its own turned x axis, nose up or
        // down along its heading.
        pose.rotate(Axis.XP.rotationDegrees(state.pitch));
        int light = state.lightCoords;
        int index = state.index;
        nodes.submitCustomGeometry(pose, RideRenderer.ATLAS,
                (entry, buffer) -> draw(new Mesh(entry, buffer, light), index));
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }

    static void draw(Mesh mesh, int index) {
        // Colours cycle every four cars: index 5 takes 0x2F6FD8, the same as index 1.
        int colour = COLOURS[index % COLOURS.length];
        int dark = Mesh.mix(colour, 0x000000, 0.30);
        int trim = 0xFFE07A;

        // Chassis under the body.
        mesh.box(-0.36, 0.0, -0.55, 0.36, 0.14, 0.55, 0x3A3A44, Mesh.METAL);
        // Four wheels at the chassis corners.
        for (double wz : new double[] {-0.40, 0.40})
            for (double wx : new double[] {-0.36, 0.36})
                mesh.cube(wx, 0.06, wz, 0.10, 0.14, 0.14, 0x202024, Mesh.RUBBER);

        // Main body.
        mesh.box(-0.47, 0.14, -0.62, 0.47, 0.45, 0.62, colour, Mesh.PAINT);

        // Raised side walls.
        double sideTop = 0.68;
        // The side walls stop at z 0.55, short of the body front at 0.62.
        mesh.box(-0.47, 0.45, -0.62, -0.39, sideTop, 0.55, colour, Mesh.PAINT);
        mesh.box(0.39, 0.45, -0.62, 0.47, sideTop, 0.55, colour, Mesh.PAINT);
        // Trim along the rear rim and around the body's waist.
        mesh.box(-0.47, sideTop - 0.02, -0.62, 0.47, sideTop + 0.02, -0.52, trim, Mesh.GOLD);
        // The waist band is 0.02 wider than the body on each side (±0.49 and ±0.64), so it shows
        // as a gold belt over the seam at 0.42 to 0.47.
        mesh.box(-0.49, 0.42, -0.64, 0.49, 0.47, 0.64, trim, Mesh.GOLD);

        // Two rows: seat cushion, seat back and lap bar.
        for (double rz : new double[] {0.22, -0.38}) {
            // rz is the row centre, 0.22 for the front row and -0.38 for the back. The cushion
            // spans rz-0.20 to rz+0.15, which is 0.02 to 0.37 for the front row.
            mesh.box(-0.38, 0.45, rz - 0.20, 0.38, 0.52, rz + 0.15, 0x2A2A30, Mesh.CUSHION);
            // The seat back sits just behind the cushion, at rz-0.24 to rz-0.18, up to 0.95.
            mesh.box(-0.38, 0.45, rz - 0.24, 0.38, 0.95, rz - 0.18, dark, Mesh.PAINT);
            // The lap bar floats ahead of the cushion, at rz+0.22 to rz+0.28: 0.44 to 0.50 for the
            // front row.
            mesh.box(-0.30, 0.70, rz + 0.22, 0.30, 0.76, rz + 0.28, trim, Mesh.METAL);
        }

        // Only the lead car adds a nose that reaches from the body front at 0.62 out to 0.82.
        if (index == 0) {
            // Nose of the lead car.
            mesh.box(-0.44, 0.14, 0.62, 0.44, 0.55, 0.82, colour, Mesh.PAINT);
            mesh.box(-0.36, 0.55, 0.62, 0.36, 0.68, 0.76, colour, Mesh.PAINT);
            // Headlamps on the nose.
            mesh.glow(-0.28, 0.36, 0.84, 0.10, 0xFFF6C0);
            // A headlamp centred at z 0.84 with size 0.10 spans 0.79 to 0.89, so it stands clear
            // of the nose face.
            mesh.glow(0.28, 0.36, 0.84, 0.10, 0xFFF6C0);
        }
    }
}
