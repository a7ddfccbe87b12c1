/*
 * Runs once at client start and registers a renderer factory for each entity id in the client
 * entity renderer registry. The four ride ids each get their own provider, and every one of them
 * builds a RideRenderer. The seat id gets NoopRenderer, so seats render nothing. Bumper and
 * coaster cars get constructor references to their own renderers.
 */
package com.beldalio.cosyfair.client;

import com.beldalio.cosyfair.BumperCarEntity;
import com.beldalio.cosyfair.CoasterCarEntity;
import com.beldalio.cosyfair.CosyFair;
import com.beldalio.cosyfair.RideEntity;
import com.beldalio.cosyfair.SeatEntity;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.core.registries.BuiltInClientRegistries;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.Registry;

/** Registers the renderers for the ride, seat, bumper car and coaster car entities. */
public class CosyFairClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The carousel, Ferris wheel, teacups and swing ride all use RideRenderer.
        for (String id : new String[] {"carousel", "ferris_wheel", "teacups", "swing_ride"}) {
            // A new provider object is made for each id, and each call to create returns a new
            // RideRenderer for the given context.
            EntityRendererProvider<RideEntity> provider = new EntityRendererProvider<>() {
                @Override
                public EntityRenderer<RideEntity, ?> create(EntityRendererProvider.Context context) {
                    return new RideRenderer(context);
                }
            };
            Registry.register(BuiltInClientRegistries.ENTITY_RENDERER, CosyFair.id(id), provider);
        }
        // Seats draw nothing.
        EntityRendererProvider<SeatEntity> noop = NoopRenderer::new;
        // A NoopRenderer is registered so the seat id still has a renderer, even though it draws
        // nothing.
        Registry.register(BuiltInClientRegistries.ENTITY_RENDERER, CosyFair.id("ride_seat"), noop);
        EntityRendererProvider<BumperCarEntity> bumper = BumperCarRenderer::new;
        Registry.register(BuiltInClientRegistries.ENTITY_RENDERER, CosyFair.id("bumper_car"), bumper);
        EntityRendererProvider<CoasterCarEntity> coaster = CoasterCarRenderer::new;
        Registry.register(BuiltInClientRegistries.ENTITY_RENDERER, CosyFair.id("coaster_car"), coaster);
    }
}
