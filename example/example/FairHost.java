// The example host: it does the game's part for CosyFair on the stand-in in stubs/. It loads the
// mod from fabric.mod.json, builds a flat stone world with one player, and plays typed commands.
package example;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import com.beldalio.cosyfair.client.SeatProbe;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.core.registries.BuiltInClientRegistries;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Plays CosyFair by typed commands, one a line, from standard input. */
public final class FairHost {
    /**
     * Half-width of the floor: the constructor fills x and z from -48 to 48 inclusive at y 0, a 97
     * by 97 square of stone, and dump hides exactly that stone.
     */
    public static final int FLOOR = 48;
    /**
     * Set before the entrypoints run, so a second host in the same JVM does not run the mod's
     * initializers again, and a load that failed part way is not retried.
     */
    private static boolean loaded;

    /**
     * Every command's echo, result and side effects are printed here.
     */
    private final PrintStream out;
    /**
     * Both are public and both are replaced by load, so a caller holding the old references after
     * a load is looking at the discarded world.
     */
    public ServerLevel level;
    public ServerPlayer player;
    /**
     * Reads blocks and time through the current level; load builds a new one.
     */
    private ClientView client;
    /** The client's copy of each server entity. */
    private final Map<Entity, Entity> mirrors = new LinkedHashMap<>();

    /**
     * The mod is loaded first so its registrations exist before any world is built; the player is
     * added to the level before the client view is made over it.
     */
    public FairHost(PrintStream out) {
        this.out = out;
        loadMod();
        level = new ServerLevel();
        // Flags 0 are used for the floor, unlike the UPDATE_ALL of the break and setblock
        // commands.
        for (int x = -FLOOR; x <= FLOOR; x++)
            for (int z = -FLOOR; z <= FLOOR; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 0);
        player = new ServerPlayer(level);
        // The centre of block (0, 0, 0)'s top face, standing on the floor with yaw and pitch 0.
        player.snapTo(0.5, 1, 0.5, 0, 0);
        // Half of the 20 that eat caps food at, so eating has room to show a gain.
        player.foodLevel = 10;
        level.addFreshEntity(player);
        client = new ClientView(level);
    }

    /**
     * Feeds standard input to run line by line until end of input; command errors are printed by
     * run, so only a read failure ends the loop early.
     */
    public static void main(String[] args) throws Exception {
        FairHost host = new FairHost(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
    }

    /** Runs the mod's entrypoints by class name from fabric.mod.json, main then client, once. */
    public static synchronized void loadMod() {
        if (loaded) return;
        loaded = true;
        // Read from the classpath root; "main" entrypoints all run before any "client" one, each
        // built through its no-argument constructor.
        JsonObject mod = json("/fabric.mod.json", JsonObject.class);
        try {
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
                ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        } catch (ReflectiveOperationException e) {
            // Only reflective failures are wrapped here, with the mod id in the message.
            throw new IllegalStateException("Cannot start " + mod.get("id"), e);
        }
        // The English language file under assets/<id>/lang is merged into Component.LANGUAGE, so
        // translatable names such as the one eat prints resolve to text.
        Map<String, String> lang = json("/assets/" + mod.get("id").getAsString() + "/lang/en_us.json", Map.class);
        Component.LANGUAGE.putAll(lang);
    }

    /**
     * A missing resource gives a null stream, which makes the reader throw; that, like a parse
     * error, is rethrown as IllegalStateException naming the resource.
     */
    private static <T> T json(String resource, Class<T> type) {
        try (InputStream in = FairHost.class.getResourceAsStream(resource)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    /** Runs one command and prints what it caused. */
    public void run(String line) {
        // Trimming and splitting on whitespace turns a blank line into a single empty word, which
        // the next line skips.
        String[] a = line.trim().split("\\s+");
        // Blank lines and lines starting with # are skipped without an echo.
        if (a[0].isEmpty() || a[0].startsWith("#")) return;
        out.println("> " + line.trim());
        // A RuntimeException from a command is printed rather than thrown, so later lines still
        // run and what the failed command caused is still printed below.
        try {
            command(a);
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        // Player messages, then the level's log, then sent packets are printed and each list is
        // cleared, so the next command prints only what it caused itself.
        for (Component m : player.messages) out.println("  message: " + m.getString());
        player.messages.clear();
        level.log.forEach(l -> out.println("  " + l));
        level.log.clear();
        player.connection.sent.forEach(p -> out.println("  packet: " + p));
        player.connection.sent.clear();
    }

    /**
     * Too few words for a command throw ArrayIndexOutOfBoundsException and bad numbers
     * NumberFormatException, both reported by run as errors.
     */
    private void command(String[] a) {
        switch (a[0]) {
            case "give" -> {
                // The count is optional and defaults to 1.
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1]));
                if (item == null) throw new IllegalArgumentException("no item " + a[1]);
                player.getInventory().add(new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                // Selects the first slot holding that item, which can be an older stack of it
                // rather than the one just added.
                player.getInventory().selected = player.getInventory().items.indexOf(
                        player.getInventory().items.stream().filter(s -> s.is(item)).findFirst().orElseThrow());
            }
            case "place", "use" -> {
                // Syntax is "use x y z face", optionally followed by "look dir" or by an explicit
                // hit point hx hy hz.
                BlockPos pos = pos(a, 1);
                Direction face = Direction.valueOf(a[4].toUpperCase());
                // The hit is the centre of the clicked face: "use 0 0 3 up" gives (0.5, 0.5, 3.5)
                // plus (0, 0.5, 0), that is (0.5, 1.0, 3.5).
                Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
                // "look dir" turns the player before the click and keeps the face centre;
                // otherwise three more numbers replace the hit point, and fewer leave it as it is.
                if (a.length > 6 && a[5].equals("look")) player.setYRot(Direction.valueOf(a[6].toUpperCase()).toYRot());
                else if (a.length > 7) hit = new Vec3(Double.parseDouble(a[5]), Double.parseDouble(a[6]), Double.parseDouble(a[7]));
                out.println("  -> " + click(new BlockHitResult(hit, face, pos, false)));
            }
            case "break" -> level.setBlock(pos(a, 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // Any word other than "on" turns the signal off.
            case "power" -> level.setSignal(pos(a, 1), a[4].equals("on"));
            case "setblock" -> level.setBlock(pos(a, 1), parseState(a[4]), Block.UPDATE_ALL);
            // The entity is looked up twice and used at its own position as the interaction point.
            case "interact" -> out.println("  -> " + entity(a[1]).interact(player, InteractionHand.MAIN_HAND, entity(a[1]).position()));
            case "hit" -> {
                Entity e = entity(a[1]);
                // When skipAttackInteraction returns true the entity has dealt with the hit
                // itself, so no damage is done and nothing is printed here; otherwise one point of
                // player-attack damage is dealt.
                if (!e.skipAttackInteraction(player)) out.println("  -> " + e.hurtServer(level, new DamageSource(DamageTypes.PLAYER_ATTACK, player), 1f));
            }
            case "dismount" -> player.stopRiding();
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            // Forward and sideways input stay set until the next drive command, so "drive 1 0.5"
            // then "tick 10" steers for all ten ticks.
            case "drive" -> {
                player.zza = Float.parseFloat(a[1]);
                player.xxa = Float.parseFloat(a[2]);
            }
            case "tick" -> {
                // The count defaults to 1; the client copies are synced after every server tick,
                // not once at the end.
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    level.tick();
                    syncClient();
                }
            }
            case "eat" -> eat();
            // The damage type is looked up by name with no attacking entity; a false result from
            // hurtServer prints "damage cancelled".
            case "damage" -> {
                float before = player.getHealth();
                boolean hurt = player.hurtServer(level, new DamageSource(DamageTypes.key(a[1]), null), Float.parseFloat(a[2]));
                out.println(hurt ? "  health " + before + " -> " + player.getHealth() : "  damage cancelled");
            }
            case "tab" -> {
                // Each creative tab with its name, icon item and every displayed item's id and
                // name.
                for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                    CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
                    out.println("  " + tab.getDisplayName().getString() + " (icon " + itemId(tab.getIconItem()) + ")");
                    tab.getDisplayItems().forEach(s -> out.println("    " + itemId(s) + " " + s.getHoverName().getString()));
                }
            }
            case "render" -> render(a.length > 1 ? Float.parseFloat(a[1]) : 0f);
            // Samples are cleared first and recording is on only for this one render at partial
            // tick 0, so later renders record nothing and only this pass is printed.
            case "probe" -> {
                SeatProbe.SAMPLES.clear();
                SeatProbe.on = true;
                render(0f);
                SeatProbe.on = false;
                SeatProbe.SAMPLES.forEach(s -> out.printf("  probe %s seat %d offset %.3f%n", s.ride(), s.seat(), s.offset()));
            }
            case "dump" -> dump();
            case "save" -> save(Path.of(a[1]));
            case "load" -> load(Path.of(a[1]));
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /**
     * Three integers taken from a[i], a[i + 1] and a[i + 2].
     */
    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** An entity by the number dump prints. */
    private Entity entity(String id) {
        // Accepts "12" or "#12", the form dump prints, and searches all entities of the level for
        // that id.
        int n = Integer.parseInt(id.replace("#", ""));
        return level.getAllEntities().stream().filter(e -> e.getId() == n).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity #" + n));
    }

    private static String itemId(ItemStack s) {
        return s.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /** A right-click on a block, first on the client's view (spending nothing), then on the server. */
    private InteractionResult click(BlockHitResult hit) {
        // The client view gets a copy of the held stack, so anything it spends does not touch the
        // real one; its result is ignored and the server's is returned.
        ItemStack held = player.getInventory().getSelectedItem();
        click(client, held.copy(), hit);
        return click(level, held, hit);
    }

    /**
     * Block first with the item, then the block with an empty hand when it answers
     * TRY_WITH_EMPTY_HAND, then the item's own useOn when the block neither consumed the action
     * nor failed.
     */
    private InteractionResult click(Level at, ItemStack stack, BlockHitResult hit) {
        BlockState state = at.getBlockState(hit.getBlockPos());
        // PASS is the start value, so a sneaking player holding an item goes straight to the item
        // step.
        InteractionResult r = InteractionResult.PASS;
        // A sneaking player holding an item skips the block and uses the item.
        if (!player.isSecondaryUseActive() || stack.isEmpty()) {
            r = state.useItemOn(stack, at, player, InteractionHand.MAIN_HAND, hit);
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND) r = state.useWithoutItem(at, player, hit);
        }
        // An empty hand never reaches the item step, and a FAIL from the block stops the item from
        // being used.
        if (!r.consumesAction() && r != InteractionResult.FAIL && !stack.isEmpty()) {
            r = stack.getItem().useOn(new UseOnContext(at, player, InteractionHand.MAIN_HAND, stack, hit));
        }
        return r;
    }

    /** Eats or drinks the held food; a drink leaves what it converts to. */
    private void eat() {
        // Food cannot rise above 20: with food 10, nutrition 6 gives 16, while from 16 it gives
        // 20, not 22.
        ItemStack held = player.getInventory().getSelectedItem();
        Item item = held.getItem();
        if (item == null || item.food == null) throw new IllegalArgumentException("not holding food");
        player.foodLevel = Math.min(20, player.foodLevel + item.food.nutrition());
        // Saturation is capped at the new food level, never above it.
        player.saturation = Math.min(player.foodLevel, player.saturation + item.food.saturation());
        // One item is used up before any converted item is handed back, so it can go into the
        // freed space.
        held.consume(1, player);
        if (item.usingConvertsTo != null) {
            player.getInventory().placeItemBackInInventory(new ItemStack(item.usingConvertsTo), Prediction.SERVER_ONLY);
        }
        // "drank" when the consumable's animation is "drink", otherwise "ate", followed by the
        // translated name and the new food level.
        out.println("  " + (item.consumable.animation().equals("drink") ? "drank " : "ate ")
                + Component.translatable(item.getDescriptionId()).getString() + ", food " + player.foodLevel);
    }

    /**
     * Prints time, non-floor blocks, every entity with its riding links, non-empty slots with * on
     * the selected one, and the player's health and food.
     */
    private void dump() {
        out.println("  time " + level.getGameTime());
        // Only stone at y 0 is hidden, so rink floor blocks at y 0 and stone placed anywhere else
        // are listed.
        level.getBlocks().entrySet().stream().filter(e -> !(e.getKey().getY() == 0 && e.getValue().is(Blocks.STONE)))
                .map(e -> "  block " + BlockPos.CODEC.encode(e.getKey()) + " " + e.getValue()).sorted().forEach(out::println);
        for (Entity e : level.getAllEntities()) {
            StringBuilder sb = new StringBuilder(String.format("  #%d %s at %s yaw %.1f",
                    e.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()), e.position(), e.getYRot()));
            if (e.getVehicle() != null) sb.append(" riding #").append(e.getVehicle().getId());
            if (e.isVehicle()) sb.append(" carrying ").append(e.getPassengers().stream().map(p -> "#" + p.getId()).toList());
            out.println(sb);
        }
        var items = player.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) out.println("  slot " + i + (i == player.getInventory().selected ? "*" : "")
                    + " " + items.get(i).getCount() + " " + itemId(items.get(i)));
        }
        out.println("  player health " + player.getHealth() + " food " + player.foodLevel);
    }

    /** Brings the client's copies up to date with the server and ticks them, as a client does. */
    private void syncClient() {
        // Each server entity gets a copy on first sight, made through its type's factory in the
        // client view at the same position and rotation, then its synced data and position are
        // copied every tick.
        for (Entity e : level.getAllEntities()) {
            // Keyed on the server entity; the linked map keeps the order in which entities were
            // first seen, which render follows.
            Entity c = mirrors.computeIfAbsent(e, k -> {
                Entity m = k.getType().create(client);
                m.snapTo(k.getX(), k.getY(), k.getZ(), k.getYRot(), k.getXRot());
                client.addFreshEntity(m);
                return m;
            });
            c.getEntityData().assignValues(e.getEntityData());
            c.moveOrInterpolateTo(e.position(), e.getYRot(), e.getXRot());
        }
        // remove always returns true, so a copy is discarded and its entry dropped together once
        // its server entity is removed.
        mirrors.entrySet().removeIf(m -> m.getKey().isRemoved() && remove(m.getValue()));
        mirrors.forEach((e, c) -> {
            // The copy rides the copy of its server vehicle; a vehicle with no copy counts as no
            // vehicle, and the copy is dismounted.
            Entity want = e.getVehicle() == null ? null : mirrors.get(e.getVehicle());
            if (c.getVehicle() != want) {
                if (want == null) c.stopRiding(); else c.startRiding(want, true, false);
            }
        });
        // Copies are ticked only after data, position and riding all match the server.
        client.tickEntities();
    }

    private static boolean remove(Entity e) {
        e.discard();
        return true;
    }

    /** Draws every client entity as the game does, printing each renderer's vertex count and pose. */
    private void render(float partial) {
        // Copies whose type has no registered renderer are skipped; each other gets a fresh
        // collector and prints the server entity's id, the type, the renderer's class name, its
        // vertex count and its pose hash as 16 hex digits.
        mirrors.forEach((e, c) -> {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(c.getType());
            EntityRendererProvider<?> provider = BuiltInClientRegistries.ENTITY_RENDERER.getValue(id);
            if (provider == null) return;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            String name = draw(provider, c, partial, collector);
            out.printf("  render #%d %s %s: %d vertices, pose %016x%n", e.getId(), id, name,
                    collector.consumer.vertices, collector.consumer.poseHash);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> String draw(EntityRendererProvider<T> provider, Entity e, float partial, SubmitNodeCollector c) {
        EntityRenderer<T, ?> renderer = provider.create(new EntityRendererProvider.Context());
        submit(renderer, (T) e, partial, c);
        return renderer.getClass().getSimpleName();
    }

    /**
     * Each submit starts from a fresh render state, an empty pose stack and a new camera state.
     */
    private static <T extends Entity, S extends EntityRenderState> void submit(EntityRenderer<T, S> r, T e, float partial, SubmitNodeCollector c) {
        S state = r.createRenderState();
        r.extractRenderState(e, state, partial);
        r.submit(state, new PoseStack(), c, new CameraRenderState());
    }

    /** Writes the level's time, blocks with their block entities and entities as a properties file. */
    private void save(Path file) {
        // The tree map sorts the keys; blocks are numbered Block0, Block1 and so on, and the
        // counts written as Blocks and Entities are what load loops to.
        Map<String, String> map = new TreeMap<>();
        ValueOutput root = new ValueOutput(map, "");
        root.putLong("Time", level.getGameTime());
        int n = 0;
        // Every block of the level is written, the 9409 floor stones included.
        for (var b : level.getBlocks().entrySet()) {
            ValueOutput o = root.child("Block" + n++);
            o.store("Pos", BlockPos.CODEC, b.getKey());
            // load reads this text back through parseState, so the two forms must agree.
            o.putString("State", b.getValue().toString());
            BlockEntity be = level.getBlockEntity(b.getKey());
            if (be != null) be.saveWithoutMetadata(o.child("Data"));
        }
        root.putInt("Blocks", n);
        n = 0;
        for (Entity e : level.getAllEntities()) {
            // Players are left out; load builds the player again from the current one.
            if (e instanceof Player) continue;
            ValueOutput o = root.child("Entity" + n++);
            o.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            e.saveWithoutId(o);
            // Riding is kept as the vehicle's UUID, and load links passengers by it only after
            // every entity exists.
            if (e.getVehicle() != null) o.store("Vehicle", UUIDUtil.CODEC, e.getVehicle().getUUID());
        }
        root.putInt("Entities", n);
        Properties props = new Properties();
        props.putAll(map);
        // An I/O failure is rethrown unchecked so run prints it as an error.
        try (Writer w = Files.newBufferedWriter(file)) {
            props.store(w, "CosyFair example level");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        out.println("  saved " + map.size() + " values to " + file);
    }

    /** Rebuilds the level from a saved file, through the entity types' factories; the player keeps their things. */
    private void load(Path file) {
        // Builds a whole new level and only swaps it in at the end, so a failure while reading
        // leaves the current world untouched.
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            props.load(r);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Map<String, String> map = new HashMap<>();
        props.forEach((k, v) -> map.put((String) k, (String) v));
        ValueInput root = new ValueInput(map, "");
        ServerLevel fresh = new ServerLevel();
        fresh.setGameTime(root.getLongOr("Time", 0));
        // A missing count reads as 0; a numbered entry missing below the count throws.
        for (int i = 0; i < root.getIntOr("Blocks", 0); i++) {
            ValueInput in = root.child("Block" + i).orElseThrow();
            BlockPos pos = in.read("Pos", BlockPos.CODEC).orElseThrow();
            // A state left out reads as air; block entity data is loaded only when the placed
            // block made a block entity.
            fresh.setBlock(pos, parseState(in.getStringOr("State", "minecraft:air")), Block.UPDATE_CLIENTS);
            BlockEntity be = fresh.getBlockEntity(pos);
            if (be != null) in.child("Data").ifPresent(be::loadWithComponents);
        }
        Map<Entity, ValueInput> loadedEntities = new LinkedHashMap<>();
        for (int i = 0; i < root.getIntOr("Entities", 0); i++) {
            ValueInput in = root.child("Entity" + i).orElseThrow();
            Entity e = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(in.getStringOr("id", ""))).create(fresh);
            e.load(in);
            fresh.addFreshEntity(e);
            loadedEntities.put(e, in);
        }
        // A second pass, because a passenger can be listed before its vehicle.
        loadedEntities.forEach((e, in) -> in.read("Vehicle", UUIDUtil.CODEC)
                .ifPresent(v -> e.startRiding(fresh.getEntity(v), true, false)));
        // The new player keeps position, yaw, food, inventory and selected slot; pitch becomes 0
        // and health is not carried over.
        ServerPlayer moved = new ServerPlayer(fresh);
        moved.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
        moved.foodLevel = player.foodLevel;
        // The same stack objects move into the new inventory rather than copies.
        for (int i = 0; i < player.getInventory().items.size(); i++) moved.getInventory().items.set(i, player.getInventory().items.get(i));
        moved.getInventory().selected = player.getInventory().selected;
        fresh.addFreshEntity(moved);
        level = fresh;
        player = moved;
        client = new ClientView(level);
        // The old copies lived in the discarded client view; the next tick makes new ones in the
        // new view.
        mirrors.clear();
        out.println("  loaded " + loadedEntities.size() + " entities from " + file);
    }

    /** A state written as "ns:path[name=value,...]". */
    public static BlockState parseState(String text) {
        // The text before '[' is the block id; the part between '[' and the last character is read
        // as comma-separated name=value pairs, each applied on top of the default state.
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) throw new IllegalArgumentException("no block " + text);
        BlockState state = block.defaultBlockState();
        if (bracket < 0) return state;
        for (String kv : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] p = kv.split("=");
            // A property name the block does not have throws NoSuchElementException.
            Property<?> property = state.getProperties().stream().filter(q -> q.getName().equals(p[0])).findFirst().orElseThrow();
            state = with(state, property, p[1]);
        }
        return state;
    }

    /**
     * Binds the wildcard property's value type so the parsed value and setValue agree.
     */
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.parse(value));
    }

    /** The client's view of the server's world: same blocks and time, its own entity copies. */
    static final class ClientView extends Level {
        /**
         * Blocks and game time are read through the server level; only entities are the view's
         * own.
         */
        private final ServerLevel server;

        ClientView(ServerLevel server) {
            super(true);
            this.server = server;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            return server.getBlockState(pos);
        }

        @Override
        public long getGameTime() {
            return server.getGameTime();
        }

        /** The client's guess at a block change is dropped: the server's answer decides. */
        @Override
        public boolean setBlock(BlockPos pos, BlockState state, int flags) {
            // A client-side placement reports no change; the server's placement is what
            // getBlockState then shows.
            return false;
        }
    }
}
