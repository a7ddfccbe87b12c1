/*
 * Draws ride entities with the RideModels geometry. extractRenderState copies the entity's type,
 * animation time, running flag and facing into a State. submit turns the pose toward the ride's
 * front and hands RideModels.draw to the collector as custom geometry on one atlas texture.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.CosyFair;
import com.beldalio.cosyfair.RideEntity;
import com.beldalio.cosyfair.RideType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class RideRenderer extends EntityRenderer<RideEntity, RideRenderer.State> {
    public static class State extends EntityRenderState {
        public RideType type = RideType.CAROUSEL;
        public double time;
        public boolean running;
        public Direction front = Direction.NORTH;
    }

    public RideRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Rides cast no shadow.
        shadowRadius = 0;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RideEntity ride, State state, float partialTick) {
        super.extractRenderState(ride, state, partialTick);
        state.type = ride.rideType;
        // Time is taken for the partial tick, so models are posed between game ticks.
        state.time = ride.renderTime(partialTick);
        state.running = ride.isRunning();
        state.front = ride.front();
        // Optional seat position measurement, only while SeatProbe.on is set.
        if (SeatProbe.on) {
            SeatProbe.measure(ride, state.time, partialTick);
        }
    }

    public static final RenderType ATLAS =
            RenderTypes.entityCutout(CosyFair.id("textures/entity/fair_atlas.png"));

    @Override
    protected AABB getBoundingBoxForCulling(RideEntity ride, float partialTicks) {
        // Culls against the ride's full footprint, grown by 1.0 on each side.
        return RideEntity.footprint(ride.rideType, ride.controlPos(), ride.front()).inflate(1.0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // atan2(stepX, stepZ) turns the model's +z toward the front: SOUTH gives 0, EAST π/2,
        // NORTH π.
        poseStack.rotate(Axis.YP.rotation((float) Math.atan2(state.front.getStepX(), state.front.getStepZ())));
        // State fields go into locals, so the lambda captures these values rather than the state
        // object.
        int light = state.lightCoords;
        RideType type = state.type;
        double time = state.time;
        boolean running = state.running;
        float age = state.ageInTicks;
        collector.submitCustomGeometry(poseStack, ATLAS,
                (pose, vc) -> RideModels.draw(new Mesh(pose, vc, light), type, time, running, age));
        poseStack.popPose();
        // Called after popPose, so the base renderer's output is not rotated with the ride.
        super.submit(state, poseStack, collector, camera);
    }
}
