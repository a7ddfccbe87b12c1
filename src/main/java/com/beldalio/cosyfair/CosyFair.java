/*
 * Fabric entry point that fills static registry fields in a fixed order. The three cars and the
 * four ride entity types are static finals, so they are registered when the class loads. Sounds,
 * blocks, items, the ride-control block entity and the creative tab are registered later, inside
 * onInitialize. Each item, including the item made for each block, is appended to TAB in the order
 * it registers. The tab reads TAB lazily to list its contents. A damage hook uses isOnARide and
 * isRideHazard to cancel certain damage for riders.
 */
package com.beldalio.cosyfair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.sounds.BlockSoundSet;
import net.minecraft.world.level.block.sounds.BlockSoundSets;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * CosyFair mod entry point: registers the fair's sounds, blocks, items,
 * entities, the ride control block entity and the creative tab.
 */
public class CosyFair implements ModInitializer {

    /**
     * The namespace given to every id built by id().
     */
    public static final String MOD_ID = "cosyfair";

    /** Creative-tab contents, filled as blocks/items register. */
    public static final List<Item> TAB = new ArrayList<>();

    //region -- Sounds -------------------------------------------------------

    public static SoundEvent RIDE_START;
    /**
     * These sound fields stay null until registerSounds runs inside onInitialize, so code that
     * reads them earlier sees null.
     */
    public static SoundEvent RIDE_STOP;
    public static SoundEvent CAROUSEL_TUNE;
    public static SoundEvent COASTER_CHAIN;
    public static SoundEvent COASTER_RUSH;
    public static SoundEvent COASTER_BRAKE;
    public static SoundEvent BUMPER_BUMP;
    public static SoundEvent BUMPER_BUZZER;
    public static SoundEvent POPCORN_POP;
    public static SoundEvent PRIZE_WIN;
    public static SoundEvent PRIZE_MISS;
    public static SoundEvent TICKET_PUNCH;
    public static SoundEvent PLUSHIE_SQUEAK;

    //endregion

    //region -- Rides ---------------------------------------------------------

    public static Block CAROUSEL;
    /**
     * Block fields are assigned by registerBlocks and are null before onInitialize.
     */
    public static Block FERRIS_WHEEL;
    public static Block TEACUPS;
    public static Block SWING_RIDE;
    public static Block BUMPER_CONTROL;
    public static Block RINK_FLOOR;
    public static Block RINK_BARRIER;

    //endregion

    //region -- Coaster track -------------------------------------------------

    public static Block TRACK;
    public static Block SLOPE;
    public static Block CURVE;
    public static Block CHAIN_LIFT;
    public static Block STATION;
    public static Block BOOST;
    public static Block BRAKE;
    public static Block SUPPORT;

    //endregion

    //region -- Stalls and prizes ---------------------------------------------

    public static Block POPCORN_STALL;
    public static Block CANDY_FLOSS_STALL;
    public static Block HOT_DOG_CART;
    public static Block LEMONADE_CART;
    public static Block TICKET_BOOTH;
    public static Block RING_TOSS;
    public static Block STRING_LIGHTS;
    public static Block BUNTING;
    public static Block ARCH_POST;
    public static Block ARCH_SIGN;
    public static Block UNICORN_PLUSHIE;
    public static Block DRAGON_PLUSHIE;
    public static Block BEAR_PLUSHIE;
    public static Block DUCK_PLUSHIE;

    /**
     * Item fields are assigned in registerBlocks, mixed in with the blocks.
     */
    public static Item FAIR_TICKET;
    public static Item POPCORN;
    public static Item CANDY_FLOSS;
    public static Item HOT_DOG;
    public static Item PINK_LEMONADE;
    public static Item BUMPER_CAR_ITEM;
    public static Item COASTER_CAR_ITEM;

    /** Every plushie prize block. */
    public static final List<Block> PRIZES = new ArrayList<>();

    //endregion

    //region -- Block entities ------------------------------------------------

    /** Block entity shared by the four ride control blocks. */
    public static BlockEntityType<RideControlBlockEntity> RIDE_CONTROL_BE;

    //endregion

    //region -- Entities ------------------------------------------------------

    public static final EntityType<RideEntity> CAROUSEL_RIDE = rideType("carousel", RideType.CAROUSEL);
    public static final EntityType<RideEntity> FERRIS_WHEEL_RIDE = rideType("ferris_wheel", RideType.FERRIS_WHEEL);
    public static final EntityType<RideEntity> TEACUPS_RIDE = rideType("teacups", RideType.TEACUPS);
    public static final EntityType<RideEntity> SWING_RIDE_RIDE = rideType("swing_ride", RideType.SWING_RIDE);

    /**
     * These car types are static finals, so they are registered during class initialisation. The
     * cars send updates every tick (interval 1), while seats send them every 20 ticks.
     */
    public static final ResourceKey<EntityType<?>> SEAT_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("ride_seat"));
    public static final EntityType<SeatEntity> SEAT = Registry.register(BuiltInRegistries.ENTITY_TYPE, SEAT_KEY, EntityType.Builder.of(SeatEntity::new, MobCategory.MISC).sized(0.9f, 1.0f).noSummon().fireImmune().clientTrackingRange(10).updateInterval(20).build(SEAT_KEY));
    public static final ResourceKey<EntityType<?>> BUMPER_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("bumper_car"));
    public static final EntityType<BumperCarEntity> BUMPER_CAR = Registry.register(BuiltInRegistries.ENTITY_TYPE, BUMPER_KEY, EntityType.Builder.of(BumperCarEntity::new, MobCategory.MISC).sized(1.25f, 0.8f).fireImmune().noSummon().clientTrackingRange(8).updateInterval(1).build(BUMPER_KEY));
    public static final ResourceKey<EntityType<?>> COASTER_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("coaster_car"));
    public static final EntityType<CoasterCarEntity> COASTER_CAR = Registry.register(BuiltInRegistries.ENTITY_TYPE, COASTER_KEY, EntityType.Builder.of(CoasterCarEntity::new, MobCategory.MISC).sized(1.0f, 0.9f).fireImmune().noSummon().clientTrackingRange(10).updateInterval(1).build(COASTER_KEY));

    //endregion

	@Override
    public void onInitialize() {
        // registerBlocks must finish before the block entity below is built. Set.of throws
        // NullPointerException if any of the four ride block fields is still null.
        registerSounds();
        registerBlocks();

        // The four RideControlBlock boxes share this block-entity type. BUMPER_CONTROL is not in
        // the set.
        RIDE_CONTROL_BE = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE, id("ride_control"),
                new BlockEntityType<>(RideControlBlockEntity::new, Set.of(CAROUSEL, FERRIS_WHEEL, TEACUPS, SWING_RIDE)));

        // Riders are immune to suffocation, fall, fly-into-wall and cramming damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, damage) ->
                !isOnARide(entity) || !isRideHazard(source));

        // The tab is registered last. Its icon and displayItems are lambdas, so CAROUSEL and TAB
        // are read only when the tab is shown.
        ResourceKey<CreativeModeTab> tab = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("fair"));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, tab, FabricCreativeModeTab.builder()
                .title(Component.translatable("itemGroup.cosyfair.fair"))
                .icon(() -> new ItemStack(CAROUSEL))
                .displayItems((params, output) -> TAB.forEach(item -> output.accept(new ItemStack(item))))
                .build());
    }

    //region -- Shared helpers ------------------------------------------------

    /** True for any entity riding a ride, coaster car or bumper car. */
    public static boolean isOnARide(Entity entity) {
        // The root vehicle is checked, not the direct one, so a passenger on an intermediate
        // entity still counts when the bottom of the stack is a ride, coaster car or bumper car.
        // The isPassenger check matters because an unmounted ride entity is its own root and must
        // return false.
        Entity root = entity.getRootVehicle();
        return entity.isPassenger() && (root instanceof RideEntity
                || root instanceof CoasterCarEntity
                || root instanceof BumperCarEntity);
    }

    /**
     * These are the four damage types the ALLOW_DAMAGE hook cancels. The hook returns false, and
     * so blocks the damage, only when the entity is on a ride and the source is one of these.
     */
    private static boolean isRideHazard(DamageSource source) {
        return source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.FLY_INTO_WALL) || source.is(DamageTypes.CRAMMING);
    }

    public static EntityType<RideEntity> rideEntity(RideType type) {
        // This switch expression has no default branch, so adding a RideType constant without a
        // case here fails to compile.
        return switch (type) {
            case CAROUSEL -> CAROUSEL_RIDE;
            case FERRIS_WHEEL -> FERRIS_WHEEL_RIDE;
            case TEACUPS -> TEACUPS_RIDE;
            case SWING_RIDE -> SWING_RIDE_RIDE;
        };
    }
    //endregion

    //region -- Registration plumbing -----------------------------------------

    public static Identifier id(String path) {
        // For example, id("ride_seat") gives cosyfair:ride_seat.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    //endregion
    private static EntityType<RideEntity> rideType(String name, RideType type) {
        // The factory lambda captures type, so one RideEntity class gets its kind from whichever
        // registered type spawns it. All four types are 1x1 in size with tracking range 12 and
        // update interval 20.
        var key = ResourceKey.create(Registries.ENTITY_TYPE, id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.<RideEntity>of((t, level) -> new RideEntity(t, level, type), MobCategory.MISC)
                        .sized(1.0f, 1.0f).noSummon().fireImmune()
                        .clientTrackingRange(12).updateInterval(20)
                        .build(key));
    }

    //region -- Sound registration --------------------------------------------

    private static SoundEvent sound(String name) {
        // The same id serves as both the registry key and the event's location. A variable-range
        // event lets the hearing distance scale with volume.
        var id = id(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                SoundEvent.createVariableRangeEvent(id));
    }

    private static FoodProperties food(int nutrition, float saturation) {
        // Vanilla derives saturation as nutrition × modifier × 2. For example, the hot dog's
        // food(6, 0.6f) gives 7.2.
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }

    //endregion

    //region -- Building blocks ------------------------------------------------

    private static BlockBehaviour.Properties props(MapColor colour, float strength, ResourceKey<BlockSoundSet> sound) {
        // Every block built through props gets noOcclusion, so neighbouring faces behind it still
        // render.
        return BlockBehaviour.Properties.of().mapColor(colour).strength(strength).sound(sound).noOcclusion();
    }
    private static BlockBehaviour.Properties rideBox(MapColor colour) {
        // IMMOVEABLE stops pistons from moving or breaking the ride boxes.
        return props(colour, 2.0f, BlockSoundSets.IRON).pushReaction(PushReaction.IMMOVEABLE);
    }
    private static BlockBehaviour.Properties track() {
        return props(MapColor.COLOR_RED, 1.5f, BlockSoundSets.IRON);
    }

    private static BlockBehaviour.Properties stall(MapColor colour) {
        // Stalls use wood sounds and can be ignited by lava.
        return props(colour, 1.5f, BlockSoundSets.WOOD).ignitedByLava();
    }

    /** Registers a plushie prize block and records it in {@link #PRIZES}. */
    private static Block prize(String name) {
        // Plushies are a 10×13×10 box and pop off when a piston pushes them. Their block item gets
        // UNCOMMON rarity because each prize name ends in _plushie.
        var block = block(name,
                p -> new PlushieBlock(p, Block.box(3, 0, 3, 13, 13, 13)),
                props(MapColor.WOOL, 0.4f, BlockSoundSets.WOOL).pushReaction(PushReaction.POPPED));
        PRIZES.add(block);
        return block;
    }

    public static VoxelShape full() {
        // A full-cube shape, Shapes.block(), exposed as a shared helper.
        return Shapes.block();
    }
    //endregion

    //region -- Registration --------------------------------------------------

    private static void registerSounds() {
        // Sound names may contain dots. For example, "ride.start" registers as
        // cosyfair:ride.start.
        RIDE_START = sound("ride.start");
        RIDE_STOP = sound("ride.stop");
        CAROUSEL_TUNE = sound("ride.carousel_tune");
        COASTER_CHAIN = sound("coaster.chain");
        COASTER_RUSH = sound("coaster.rush");
        COASTER_BRAKE = sound("coaster.brake");
        BUMPER_BUMP = sound("bumper.bump");
        BUMPER_BUZZER = sound("bumper.buzzer");
        POPCORN_POP = sound("stall.pop");
        PRIZE_WIN = sound("prize.win");
        PRIZE_MISS = sound("prize.miss");
        TICKET_PUNCH = sound("ticket.punch");
        PLUSHIE_SQUEAK = sound("plushie.squeak");
    }

    private static void registerBlocks() {
        // Ride control boxes.
        CAROUSEL = block("carousel", p -> new RideControlBlock(p, RideType.CAROUSEL), rideBox(MapColor.GOLD));

        FERRIS_WHEEL = block("ferris_wheel", p -> new RideControlBlock(p, RideType.FERRIS_WHEEL), rideBox(MapColor.COLOR_LIGHT_BLUE));
        TEACUPS = block("teacups", p -> new RideControlBlock(p, RideType.TEACUPS), rideBox(MapColor.COLOR_PINK));
        SWING_RIDE = block("swing_ride", p -> new RideControlBlock(p, RideType.SWING_RIDE), rideBox(MapColor.COLOR_YELLOW));
        BUMPER_CONTROL = block("bumper_car_control", BumperControlBlock::new, rideBox(MapColor.COLOR_RED));
        // Bumper cars stack to 1 and coaster cars to 4.
        BUMPER_CAR_ITEM = item("bumper_car", p -> new BumperCarItem(p.stacksTo(1)));

        // The rink floor is a plain Block.
        RINK_FLOOR = block("bumper_rink_floor", Block::new, props(MapColor.METAL, 2.0f, BlockSoundSets.IRON));

        RINK_BARRIER = block("bumper_rink_barrier",
                p -> new FairBlock(p, Block.box(0, 0, 4, 16, 14, 12)),
                props(MapColor.COLOR_YELLOW, 1.0f, BlockSoundSets.WOOL));

        // Coaster track pieces.
        TRACK = block("coaster_track", p -> new TrackBlock(p, TrackKind.STRAIGHT), track());
        SLOPE = block("coaster_slope", p -> new TrackBlock(p, TrackKind.SLOPE), track());
        CURVE = block("coaster_curve", p -> new TrackBlock(p, TrackKind.CURVE), track());
        CHAIN_LIFT = block("coaster_chain_lift", p -> new TrackBlock(p, TrackKind.CHAIN_LIFT), track());
        STATION = block("coaster_station", p -> new TrackBlock(p, TrackKind.STATION), track());
        BOOST = block("coaster_boost", p -> new TrackBlock(p, TrackKind.BOOST), track());
        BRAKE = block("coaster_brake", p -> new TrackBlock(p, TrackKind.BRAKE), track());
        SUPPORT = block("coaster_support", p -> new FairBlock(p, Block.box(5, 0, 5, 11, 16, 11)), props(MapColor.SNOW, 2.0f, BlockSoundSets.IRON));
        COASTER_CAR_ITEM = item("coaster_car", p -> new CoasterCarItem(p.stacksTo(4)));

        // Tickets, food, stalls and prizes.
        FAIR_TICKET = item("fair_ticket", p -> new Item(p.stacksTo(64)));
        POPCORN = item("popcorn", p -> new Item(p.food(food(3, 0.2f))));
        CANDY_FLOSS = item("candy_floss", p -> new Item(p.food(food(2, 0.1f))));
        HOT_DOG = item("hot_dog", p -> new Item(p.food(food(6, 0.6f))));
        // The lemonade drinks like a potion, stacks to 16 and leaves a glass bottle after use.
        PINK_LEMONADE = item("pink_lemonade", p -> new Item(p.stacksTo(16).food(food(2, 0.2f), Consumables.defaultDrink().build()).usingConvertsTo(Items.GLASS_BOTTLE)));

        // The supplier postpones reading the item field until StallBlock calls it. Here the food
        // items are already registered, so it is non-null by then.
        POPCORN_STALL = block("popcorn_stall", p -> new StallBlock(p, () -> POPCORN), stall(MapColor.COLOR_RED));
        CANDY_FLOSS_STALL = block("candy_floss_stall", p -> new StallBlock(p, () -> CANDY_FLOSS), stall(MapColor.COLOR_PINK));
        HOT_DOG_CART = block("hot_dog_cart", p -> new StallBlock(p, () -> HOT_DOG), stall(MapColor.COLOR_YELLOW));
        LEMONADE_CART = block("lemonade_cart", p -> new StallBlock(p, () -> PINK_LEMONADE), stall(MapColor.COLOR_PINK));
        // The ticket booth combines the stall traits with piston immunity.
        TICKET_BOOTH = block("ticket_booth", TicketBoothBlock::new, props(MapColor.COLOR_RED, 1.5f, BlockSoundSets.WOOD).ignitedByLava().pushReaction(PushReaction.IMMOVEABLE));
        RING_TOSS = block("ring_toss", PrizeGameBlock::new, stall(MapColor.COLOR_BLUE));

        UNICORN_PLUSHIE = prize("unicorn_plushie");
        DRAGON_PLUSHIE = prize("dragon_plushie");
        BEAR_PLUSHIE = prize("fair_bear_plushie");
        DUCK_PLUSHIE = prize("lucky_duck_plushie");

        // Hanging decorations and arch pieces.
        STRING_LIGHTS = block("fair_string_lights", p -> new HangingDecorBlock(p, Block.box(0, 8, 13, 16, 16, 16)), props(MapColor.GOLD, 0.2f, BlockSoundSets.GLASS).noCollision().pushReaction(PushReaction.POPPED).lightLevel(s -> 11));

        // Hanging pieces have no collision and pop when pushed. Of these two, only the lights
        // above emit light, at level 11.
        BUNTING = block("fair_bunting", p -> new HangingDecorBlock(p, Block.box(0, 6, 14, 16, 16, 16)), props(MapColor.COLOR_RED, 0.2f, BlockSoundSets.WOOL).noCollision().pushReaction(PushReaction.POPPED));
        // The arch post gives light level 6 and the sign level 10.
        ARCH_POST = block("fair_arch_post", p -> new FairBlock(p, Block.box(4, 0, 4, 12, 16, 12)), props(MapColor.COLOR_RED, 1.5f, BlockSoundSets.WOOD).lightLevel(s -> 6));
        ARCH_SIGN = block("fair_arch_sign", p -> new FairBlock(p, Block.box(0, 0, 6, 16, 16, 10)), props(MapColor.COLOR_RED, 1.5f, BlockSoundSets.WOOD).lightLevel(s -> 10));
    }

    private static Item item(String name, Function<Item.Properties, Item> factory) {
        // The key is set on the properties before the factory runs, so the item is built already
        // carrying its id. Each item, block items included, is then added to TAB in registration
        // order.
        var key = ResourceKey.create(Registries.ITEM, id(name));
        var item = Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
        TAB.add(item);
        return item;
    }

    private static Block block(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties props) {
        var key = ResourceKey.create(Registries.BLOCK, id(name));
        // The block gets its key on its properties before construction, in the same way as items.
        var block = Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
        // The rarity choice depends only on the suffix. For example, "fair_bear_plushie" counts,
        // but "popcorn_stall" does not.
        boolean prize = name.endsWith("_plushie");
        // useBlockDescriptionPrefix makes the item share the block's translation key. The next
        // line records the block-to-item pair in Item.BY_BLOCK, so looking up the item from the
        // block finds this one.
        var blockItem = item(name, p -> new BlockItem(block, (prize ? p.rarity(Rarity.UNCOMMON) : p).useBlockDescriptionPrefix()));
        ((BlockItem) blockItem).registerBlocks(Item.BY_BLOCK, blockItem);
        return block;
    }
    //endregion
}
