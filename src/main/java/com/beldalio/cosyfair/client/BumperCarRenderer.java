/*
 * Draws a bumper car entity out of Mesh boxes and glowing cubes. Each frame, extractRenderState
 * copies the smoothed heading, the colour index and the powered flag into a State. submit turns
 * the pose stack by that heading and hands the collector a callback. The callback wraps the pose
 * entry and buffer it receives in a Mesh and calls the static draw, which reads only its
 * arguments. The push and pop around the rotation keep the turn out of super.submit.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.BumperCarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/** A bumper car: a rubber bumper ring and floor pan, a painted body with a
 *  cushioned seat, a steering wheel, two headlights and a tall pole whose tip
 *  sparks while the car is powered. */
public class BumperCarRenderer extends EntityRenderer<BumperCarEntity, BumperCarRenderer.State> {

    /** The shell shades. */
    static final int[] COLOURS = {0xE8343A, 0x2F7FE0, 0xFFC93A, 0x3EC46A,
            0xF07AC0, 0x9A62E0};

    /**
     * Per-frame snapshot of the entity: heading in degrees, raw colour index and the powered flag.
     */
    public static class State extends EntityRenderState {
        public float yaw;
        public int colour;
        public boolean powered;
    }

    public BumperCarRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BumperCarEntity car, State state, float partial) {
        super.extractRenderState(car, state, partial);
        // rotLerp takes the short way around the 360 wrap, so blending 350 and 10 at half a tick
        // gives 0, not 180.
        state.yaw = Mth.rotLerp(partial, car.yRotO, car.getYRot());
        state.colour = car.colour();
        state.powered = car.isPowered();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        pose.pushPose();
        // Yaw is negated before the turn; the whole model turns with it, with headlights at +z and
        // the pole at -z.
        pose.rotate(Axis.YP.rotationDegrees(-state.yaw));
        // Copied into effectively final locals so the lambda can capture plain values.
        int light = state.lightCoords;
        // floorMod keeps any index in 0..5, even a negative one: -1 picks 0x9A62E0 and 7 picks
        // 0x2F7FE0.
        int colour = COLOURS[Math.floorMod(state.colour, COLOURS.length)];
        boolean powered = state.powered;
        float age = state.ageInTicks;
        // Each callback builds a fresh Mesh over the entry and buffer it is given, lit with the
        // entity's light.
        nodes.submitCustomGeometry(pose, RideRenderer.ATLAS,
                (entry, buffer) -> draw(new Mesh(entry, buffer, light),
                        colour, powered, age));
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }

    static void draw(Mesh mesh, int colour, boolean powered, float age) {
        // Example for red 0xE8343A: dark moves each channel 30% toward black (red 232 becomes
        // 162), and flash moves it 35% toward white (232 becomes 240).
        int dark = Mesh.mix(colour, 0x000000, 0.30);
        int flash = Mesh.mix(colour, 0xFFFFFF, 0.35);

        // Rubber bumper ring around the whole car.
        double underTop = 0.30;
        // The ring is wider than the body (±0.66 against ±0.58 in x, ±0.80 against ±0.72 in z), so
        // it sticks out 0.08 on every side; its top at 0.30 is where the body starts.
        mesh.box(-0.66, 0.05, -0.80, 0.66, underTop, 0.80, 0x2A2A30, Mesh.RUBBER);

        // Steel floor pan under the bumper.
        double floorTop = 0.06;
        // The pan sits inside the ring's footprint and overlaps it only from 0.05 to 0.06.
        mesh.box(-0.60, 0.00, -0.74, 0.60, floorTop, 0.74, 0x404048, Mesh.METAL);

        // Painted body, raised front hood with a lighter top, and the side walls.
        mesh.box(-0.58, 0.30, -0.72, 0.58, 0.48, 0.72, colour, Mesh.PAINT);
        // The hood covers the front, z 0.20 to 0.70, and the dark side walls run from the back to
        // z 0.20, where the hood begins.
        mesh.box(-0.50, 0.48, 0.20, 0.50, 0.62, 0.70, colour, Mesh.PAINT);
        // A lighter strip lies on top of the hood, from 0.62 to 0.66.
        mesh.box(-0.45, 0.62, 0.30, 0.45, 0.66, 0.65, flash, Mesh.PAINT);
        mesh.box(-0.58, 0.48, -0.72, -0.48, 0.66, 0.20, dark, Mesh.PAINT);
        mesh.box(0.48, 0.48, -0.72, 0.58, 0.66, 0.20, dark, Mesh.PAINT);

        // Seat cushion and seat back.
        mesh.box(-0.45, 0.30, -0.62, 0.45, 0.42, 0.05, 0xFFF4DE, Mesh.CUSHION);
        // The seat back stands at the rear edge, z -0.72 to -0.58, up to 0.90.
        mesh.box(-0.45, 0.42, -0.72, 0.45, 0.90, -0.58, 0xFFF4DE, Mesh.CUSHION);

        // Steering column and wheel.
        mesh.box(-0.04, 0.48, 0.12, 0.04, 0.78, 0.20, 0x303038, Mesh.METAL);
        mesh.box(-0.18, 0.76, 0.08, 0.18, 0.80, 0.24, 0x202024, Mesh.RUBBER);

        // Headlights.
        mesh.glow(-0.35, 0.56, 0.72, 0.10, 0xFFF6C0);
        // A glow cube is drawn at full brightness; centred at z 0.72 with size 0.10, it spans 0.67
        // to 0.77 and pokes out past the hood front at 0.70.
        mesh.glow(0.35, 0.56, 0.72, 0.10, 0xFFF6C0);

        // Pole at the back, with its contact cap at the top.
        mesh.box(-0.03, 0.48, -0.78, 0.03, 2.10, -0.72, 0xB0B4BA, Mesh.METAL);
        // The cap (y 2.05 to 2.15) wraps the pole top at 2.10.
        mesh.box(-0.08, 2.05, -0.80, 0.08, 2.15, -0.70, 0x404048, Mesh.METAL);

        // Sparks flicker at the pole tip while the car is powered.
        if (powered && ((int) age) % 6 < 2) {
            // The tick count is truncated and taken mod 6, so the spark shows for two ticks in
            // every six: age 13.4 gives 1 (shown) and 14.0 gives 2 (hidden). At y 2.20 with size
            // 0.16 it spans 2.12 to 2.28, just above the cap.
            mesh.glow(0.00, 2.20, -0.75, 0.16, 0xA0E0FF);
        }
    }
}
