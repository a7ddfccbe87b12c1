/*
 * Runs a roller-coaster train of up to four cars along track pieces looked up through Track.
 * addCarAt either starts a lead car at a station or appends a car one spacing behind the tail. The
 * lead keeps its followers' uuids and re-resolves them to entities, while each follower keeps only
 * the lead's uuid. Once dispatched, the lead computes one shared speed each server tick from
 * slope, track kinds and drag, then moves every car's cursor by the same allowed distance. It
 * parks the train at its home spots on arrival, stall or time-out, and followers never move
 * themselves.
 */
package com.beldalio.cosyfair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A roller-coaster car riding on the rail network (see {@link Track}). Only the
 * {@link #isLead() lead} car knows the whole train: followers hold just a cursor and a link
 * to the lead, and the lead moves every car of the train by the same distance each tick,
 * so the cars keep their spacing.
 */
public class CoasterCarEntity extends Entity {

  /**
   * Checked against trainSize, which counts the lead, so a train holds four cars in all.
   */
  public static final int MAX_CARS = 4;
  /**
   * Also the exact distance addCarAt needs free on the track behind the tail.
   */
  public static final double SPACING = 1.3;    // blocks between cars along the track

  // Physics (per tick).
  public static final double G = 0.045;
  /**
   * Speeds here are blocks per tick; a chain piece pins the speed to LIFT in the piece's
   * direction.
   */
  public static final double LIFT = 0.16;
  /**
   * Speed set on dispatch, and held as a minimum on a station piece during the first 60 run ticks.
   */
  public static final double LAUNCH = 0.28;
  public static final double BOOST_MAX = 0.95;
  /**
   * Added per car standing on a boost piece each tick, while speed in that direction is still
   * below BOOST_MAX.
   */
  public static final double BOOST_ACC = 0.05;
  /**
   * Brake pieces scale speed by 0.90 per car per tick only while its magnitude exceeds this.
   */
  public static final double BRAKE_TO = 0.20;
  /**
   * Speed is clamped to plus or minus this after all other effects.
   */
  public static final double MAX_SPEED = 1.30;
  /**
   * 100 consecutive ticks below 0.015 blocks per tick, five seconds at the standard 20 ticks per
   * second, sends the train home.
   */
  public static final int STALL_TICKS = 100;
  /**
   * 3600 ticks, three minutes at 20 ticks per second.
   */
  public static final int MAX_RUN_TICKS = 20 * 180; // huge-network safety net

  // Run states of the lead car.
  public static final int PARKED = 0;
  /**
   * State only changes on the lead; followers report it through trainState.
   */
  public static final int RUNNING = 1; // heading out to the loop
  public static final int ARRIVING = 2; // looped back, braking into the station

  /**
   * Position in the train, synced to clients: 0 marks the lead, followers count 1, 2, 3 behind it;
   * the default 0 makes every new car a lead until set otherwise.
   */
  private static final EntityDataAccessor<Integer> INDEX =
      SynchedEntityData.defineId(CoasterCarEntity.class, EntityDataSerializers.INT);

  // This car's position on the track.
  private Track.@Nullable Cursor cursor;
  /**
   * Set when the car is placed and recopied on every dispatch; park copies it back into the
   * cursor.
   */
  private Track.@Nullable Cursor home; // where this car parks inside the station bay
  // The lead car's uuid; null on the lead itself.
  private @Nullable UUID leadId;
  /**
   * Counts ticks with no resolvable lead; past 200 in a loaded chunk the car drops as an item.
   */
  private int orphanTicks;                                       // a follower whose lead went missing
  // Lead-car knowledge of its train.
  private final List<UUID> followerIds = new ArrayList<>();
  /**
   * Rebuilt from followerIds by resolveFollowers whenever the counts differ or an entry was
   * removed; never saved.
   */
  private final List<CoasterCarEntity> followers = new ArrayList<>(); // resolved on demand
  /**
   * Reset to 0 on any tick where every follower resolves.
   */
  private int missingTicks;                                     // grace before dropping absent followers
  // Rider facing: the car's yaw at the last seat update, so riders turn along with the car.
  private float lastRiderYaw;
  /**
   * Cleared when the car has no riders or a rider leaves, so the next positionRider call turns the
   * rider to the car's yaw.
   */
  private boolean hasRiderYaw;

  // ---- server-authoritative state (lead car only) ----
  private int state = PARKED;
  /**
   * Only runTicks is saved; stallTicks and topSpeed restart at 0 after loading.
   */
  private int runTicks, stallTicks;
  /**
   * Signed speed in blocks per tick; its sign picks the direction cursors move in, and topSpeed
   * keeps the largest magnitude seen.
   */
  private double speed, topSpeed;

  public CoasterCarEntity(EntityType<? extends CoasterCarEntity> type, Level level) {
    super(type, level);
    this.noPhysics = true;          // we move it ourselves along the track
    this.setNoGravity(true);
  }

  // ===================== spawn from item =====================

  /**
   * Add one car to the train parked at station {@code station}. The first car starts a new
   * train; afterwards a car may only be built one car spacing behind the train's current
   * tail. Returns the new car, or null on failure.
   */
  public static @Nullable CoasterCarEntity addCarAt(ServerLevel level, BlockPos station,
                                                    @Nullable Player player) {
    // Only a station piece can take a car.
    Track.Piece piece = Track.at(level, station);
    if (piece == null || piece.kind() != TrackKind.STATION) return null;
    // Joining an existing train needs a parked train with a car within 6.2 blocks of the station.
    CoasterCarEntity lead = parkedTrainAt(level, station);
    if (lead == null) {
      // With no parked train, any car within 1.5 blocks of the station blocks a new lead.
      if (!level.getEntitiesOfClass(CoasterCarEntity.class,
          new AABB(station).inflate(1.5)).isEmpty()) return null;
      lead = new CoasterCarEntity(CosyFair.COASTER_CAR, level);
      // The lead starts halfway along the station piece with from 0; its home is a separate copy,
      // so later cursor moves leave it unchanged.
      Track.Cursor c = new Track.Cursor(station, 0, piece.length() / 2.0);
      lead.cursor = c;
      lead.home = c.copy();
      // Positions and orients the entity at its cursor before it is added to the level.
      lead.place();
      level.addFreshEntity(lead);
      return lead;
    }
    // trainSize includes the lead, so with MAX_CARS 4 a lead plus three followers is full.
    if (lead.trainSize() >= MAX_CARS) {
      if (player != null)
        player.sendOverlayMessage(Component.translatable("message.cosyfair.train_full", MAX_CARS));
      return null;
    }
    // The new car parks exactly one car spacing behind the current tail of the train.
    CoasterCarEntity last = lead.followers.isEmpty() ? lead : lead.followers.getLast();
    Track.Cursor c = last.cursor.copy();
    // move returns the distance actually covered: if the track behind ends after only 0.8 of the
    // 1.3 blocks, the sum is 0.5, above the tolerance, and the car is refused.
    if (Math.abs(c.move(level, -SPACING) + SPACING) > 1.0e-6) {
      if (player != null)
        player.sendOverlayMessage(Component.translatable("message.cosyfair.no_track_behind"));
      return null;
    }
    CoasterCarEntity car = new CoasterCarEntity(CosyFair.COASTER_CAR, level);
    car.cursor = c;
    car.home = c.copy();
    car.leadId = lead.getUUID();
    // The new index equals the pre-add train size, e.g. 1 for the first follower and 3 for the
    // fourth car.
    car.entityData.set(INDEX, lead.trainSize());
    car.place();
    level.addFreshEntity(car);
    // Both lists grow together, so resolveFollowers sees matching sizes and keeps the list.
    lead.followers.add(car);
    lead.followerIds.add(car.getUUID());
    return car;
  }

  /** The lead car of a parked train near this station, or null. Server-side. */
  public static @Nullable CoasterCarEntity parkedTrainAt(ServerLevel level, BlockPos station) {
    // Checks every car near the station; the first one whose lead resolves and is parked wins, and
    // a follower leads to its lead.
    for (CoasterCarEntity c : level.getEntitiesOfClass(CoasterCarEntity.class,
        new AABB(station).inflate(6.2))) {
      CoasterCarEntity lead = c.lead();
      if (lead != null && lead.state == PARKED) {
        // Refreshes the follower list so callers can read the tail and size.
        lead.resolveFollowers();
        return lead;
      }
    }
    return null;
  }

  // ===================== train data =====================

  public boolean isLead() {
    return entityData.get(INDEX) == 0;
  }

  public int index() {
    return entityData.get(INDEX);
  }

  /** The train length as known to this car: itself plus its resolved followers. */
  public int trainSize() {
    return 1 + followers.size();
  }

  /** The lead's run state, via this car's lead link; parked if the lead isn't found. */
  public int trainState() {
    CoasterCarEntity lead = lead();
    return lead == null ? PARKED : lead.state;
  }

  public double speed() {
    return speed;
  }

  public double topSpeed() {
    return topSpeed;
  }

  public Track.@Nullable Cursor cursor() {
    return cursor;
  }

  public List<CoasterCarEntity> followers() {
    return followers;
  }

  /** This car's train lead; null while a follower's lead is unloaded or gone. */
  public @Nullable CoasterCarEntity lead() {
    if (isLead()) return this;
    // Lookup by uuid only happens on the server, so on a client a follower always gets null here.
    if (leadId != null && level() instanceof ServerLevel server
        && server.getEntity(leadId) instanceof CoasterCarEntity l) return l;
    return null;
  }

  /** Re-resolve the follower uuids (cars come and go in chunks). Lead only. */
  private void resolveFollowers() {
    // Keeps the current list when it matches the saved ids in count and holds no removed entity;
    // otherwise rebuilds it in followerIds order.
    if (followers.size() == followerIds.size() && followers.stream().noneMatch(Entity::isRemoved)) return;
    followers.clear();
    // On a client the list stays empty.
    if (!(level() instanceof ServerLevel server)) return;
    for (UUID id : followerIds) {
      if (server.getEntity(id) instanceof CoasterCarEntity c && !c.isRemoved()) followers.add(c);
    }
  }

  /** Dispatch the whole train if it's parked. Lead only; false for followers/running. */
  public boolean dispatch(@Nullable Player who) {
    if (!isLead() || state != PARKED) return false;
    Track.Piece p = cursor == null ? null : cursor.piece(level());
    if (p == null || p.kind() != TrackKind.STATION) {
      if (who != null) who.sendOverlayMessage(Component.translatable("message.cosyfair.not_at_station"));
      return false;
    }
    resolveFollowers();
    // Homes are re-taken from the current cursors, so the train returns to wherever it was
    // dispatched from.
    home = cursor.copy();
    for (CoasterCarEntity f : followers) f.home = f.cursor.copy();
    state = RUNNING;
    stallTicks = 0;
    runTicks = 0;
    topSpeed = 0;
    // The run starts at LAUNCH in the positive direction; runTicks restarts the 60-tick station
    // window.
    speed = LAUNCH;
    level().playSound(null, getX(), getY(), getZ(), CosyFair.RIDE_START, SoundSource.BLOCKS, 1.0f, 1.0f);
    return true;
  }

  // ===================== physics / motion =====================

  @Override
  public void tick() {
    super.tick();
    // The rider-yaw flag is only meaningful while the car still carries someone.
    if (hasRiderYaw && !isVehicle()) hasRiderYaw = false;
    // Everything below runs on the server only.
    if (!(level() instanceof ServerLevel level)) return;
    // A car without a cursor, e.g. loaded without a Track entry, is removed.
    if (cursor == null) {
      discard();
      return;
    }
    if (!isLead()) {
      // The lead paces this car; we just stay put. If the lead stays gone while this car's
      // chunk is loaded, the car pops to item form rather than lurking forever.
      if (lead() == null) {
        // The counter only grows while the lead is missing; the drop needs over 200 such ticks and
        // a loaded chunk at the car's position.
        if (++orphanTicks > 200 && level.isLoaded(BlockPos.containing(position()))) {
          ejectPassengers();
          spawnAtLocation(level, new ItemStack(CosyFair.COASTER_CAR_ITEM));
          discard();
        }
      } else {
        orphanTicks = 0;
      }
      return;
    }
    resolveFollowers();
    // While any follower is unresolved the lead returns before runTrain, so the train doesn't move
    // with cars missing.
    if (followers.size() < followerIds.size()) {
      // A chunk edge dropped the tail; only shorten the train once the missing followers
      // have STAYED gone -- and re-point the survivors' indices.
      if (++missingTicks > 200) {
        // Drops every id that no current follower carries, then renumbers survivors 1, 2, ... in
        // list order; on the next tick the sizes match and missingTicks resets.
        followerIds.removeIf(id -> followers.stream().noneMatch(f -> f.getUUID().equals(id)));
        for (int i = 0; i < followers.size(); i++) followers.get(i).entityData.set(INDEX, i + 1);
      }
      return;
    }
    missingTicks = 0;
    if (state == PARKED) return;
    runTrain(level);
  }

  /** Lead first, then followers, in train order. */
  private List<CoasterCarEntity> cars() {
    List<CoasterCarEntity> all = new ArrayList<>(followers.size() + 1);
    all.add(this);
    all.addAll(followers);
    return all;
  }

  /** One shared speed step for the whole train; every car's cursor then moves by the same
   *  distance, so the cars keep their spacing. */
  private void runTrain(ServerLevel level) {
    List<CoasterCarEntity> cars = cars();
    runTicks++;
    // onChain and braking only choose which sound plays.
    boolean onChain = false, braking = false;
    // Net gravity over the WHOLE length: uphill cars pull the train back, downhill cars push it.
    double accel = 0;
    // Each car adds its own slope term and its own piece effect, so several cars on boost or brake
    // pieces stack their effects in one tick.
    for (CoasterCarEntity car : cars) {
      Track.Piece p = car.cursor.piece(level);
      if (p == null) continue;
      accel -= G * car.slope(level);
      // The piece pushes toward positive speed when the car's from is 0, toward negative
      // otherwise.
      int toward = car.cursor.from == 0 ? +1 : -1;
      switch (p.kind()) {
        // Chain: if speed along the piece lies between -0.05 and LIFT, it becomes exactly LIFT,
        // e.g. 0.05 or -0.03 become 0.16; faster trains pass untouched.
        case CHAIN_LIFT -> { if (speed * toward > -0.05 && speed * toward < LIFT) {
          onChain = true;
          speed = LIFT * toward;
        } }
        // E.g. 0.90 becomes 0.95 and then stops growing; the cap is checked per car, so a second
        // car on a boost can lift it to 1.00.
        case BOOST -> { if (speed * toward < BOOST_MAX) speed += BOOST_ACC * toward; }
        // E.g. 0.50 becomes 0.45 for each car on a brake; at 0.20 or below, brakes do nothing.
        case BRAKE -> { if (Math.abs(speed) > BRAKE_TO) { speed *= 0.90; braking = true; } }
        // For the first 60 run ticks, a slow train on a station piece is raised to LAUNCH with its
        // sign kept, and zero speed counts as forward.
        case STATION -> { if (state == RUNNING && runTicks < 20 * 3 && Math.abs(speed) < LAUNCH)
          speed = LAUNCH * Math.signum(speed == 0 ? 1 : speed); }
        default -> {}
      }
    }
    // Averaging: with two cars, one on an uphill slope of 0.5 and one flat, speed changes by
    // -0.0225 / 2 = -0.01125 this tick.
    speed += accel / cars.size();
    // Free-roll friction: the train bleeds down toward a stall if it never gets fed.
    double drag = 0.0006 + 0.006 * speed * speed;
    // Snaps to zero rather than flipping sign when drag is at least the speed.
    speed = Math.abs(speed) <= drag ? 0 : speed - Math.signum(speed) * drag;

    // Who's in the station: the LEAD decides arrival and final stop.
    Track.Piece leadPiece = cursor.piece(level);
    boolean atStation = leadPiece != null && leadPiece.kind() == TrackKind.STATION;
    // Arrival only counts after more than 60 run ticks, while the early station boost only applies
    // below 60, so leaving the station isn't taken as arriving.
    if (state == RUNNING && runTicks > 20 * 3 && atStation) state = ARRIVING;
    else if (state == ARRIVING && !atStation) state = RUNNING; // reversed back out of the bay
    // ARRIVING: above 0.22 the speed loses 14 percent per tick (0.50, 0.43, 0.37...); below 0.10
    // it is raised to 0.10 with its sign, so the train creeps on to its home spot.
    if (state == ARRIVING) {
      if (Math.abs(speed) > 0.22) speed *= 0.86;
      else if (Math.abs(speed) < 0.10) speed = 0.10 * (speed < 0 ? -1 : 1);
    }
    speed = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, speed));
    topSpeed = Math.max(topSpeed, Math.abs(speed));

    // The car at the front in the direction of travel decides how far the whole train may
    // move; if the track ends before that, the train stops.
    CoasterCarEntity front = speed >= 0 ? this : cars.get(cars.size() - 1);
    // A trial move on a copy tells how far the track allows: speed 0.8 with 0.3 of track left
    // gives 0.3, sets speed to 0, and every car still moves 0.3.
    double allowed = front.cursor.copy().move(level, speed);
    if (Math.abs(allowed) + 1.0e-6 < Math.abs(speed)) speed = 0;
    // The same distance for every car keeps their spacing along the track.
    for (CoasterCarEntity car : cars) {
      car.cursor.move(level, allowed);
      car.place();
    }

    // Parked again? Only when the LEAD is back on its home spot, reached in the direction of
    // travel. Followers are put back onto their own home spots with it.
    if (state == ARRIVING && home != null && cursor.pos.equals(home.pos) && cursor.from == home.from
        && (speed >= 0 ? cursor.s >= home.s : cursor.s <= home.s)) {
      // A regular arrival sends the riders no reset message.
      park(level, /*reset=*/ false);
      return;
    }

    // Stall / runaway guard: bring the whole train home before it gets lost in the network.
    stallTicks = Math.abs(speed) < 0.015 ? stallTicks + 1 : 0;
    // Stall means more than 100 consecutive ticks below 0.015; runaway means over 3600 ticks in
    // total.
    if (stallTicks > STALL_TICKS || runTicks > MAX_RUN_TICKS) {
      park(level, /*reset=*/ true);
      return;
    }

    // Counts running ticks only; at most one sound plays per tick, chain first, then rush (pitch
    // 0.8 + 0.3 times speed, 1.1 at speed 1.0), then brake.
    soundTicks++;
    if (onChain && soundTicks % 5 == 0)
      level.playSound(null, getX(), getY(), getZ(), CosyFair.COASTER_CHAIN, SoundSource.BLOCKS, 0.6f, 1.0f);
    else if (Math.abs(speed) > 0.6 && soundTicks % 16 == 0)
      level.playSound(null, getX(), getY(), getZ(), CosyFair.COASTER_RUSH, SoundSource.BLOCKS,
          0.8f, 0.8f + (float) Math.abs(speed) * 0.3f);
    else if (braking && soundTicks % 20 == 0)
      level.playSound(null, getX(), getY(), getZ(), CosyFair.COASTER_BRAKE, SoundSource.BLOCKS, 0.7f, 1.0f);
  }

  /** Bring every car back to its spawn bay and clear the run. {@code reset} also tells the
   *  riders (stalls / time-outs — not a regular arrival at the station). */
  private void park(ServerLevel level, boolean reset) {
    // Every home must still resolve to a track point; one missing home leaves all cars where they
    // stand.
    boolean homeOk = home != null && home.point(level) != null;
    for (CoasterCarEntity f : followers) homeOk &= f.home != null && f.home.point(level) != null;
    // The run ends even when the cars can't be moved home.
    state = PARKED;
    speed = 0;
    if (!homeOk) return; // track shifted underneath; leave them in place, destroyable for recovery
    for (CoasterCarEntity car : cars()) {
      car.cursor.set(car.home);
      car.place();
      if (reset) for (Entity e : car.getPassengers())
        if (e instanceof Player p) p.sendOverlayMessage(Component.translatable("message.cosyfair.train_reset"));
    }
    level.playSound(null, getX(), getY(), getZ(), CosyFair.RIDE_STOP, SoundSource.BLOCKS, 0.9f, 1.0f);
  }

  /** Forward slope (rise over distance) between points a little behind and ahead of the cursor. */
  private double slope(Level level) {
    // Example: probe points 0.8 apart along a chord rising 0.4 give 0.5, and G times that is
    // subtracted from the train's acceleration.
    Track.Cursor a = cursor.copy(), b = cursor.copy();
    a.move(level, -0.4);
    b.move(level, 0.4);
    Vec3 pa = a.point(level), pb = b.point(level);
    // Missing points, or points under 0.001 apart, count as flat.
    if (pa == null || pb == null || pa.distanceTo(pb) < 1.0e-3) return 0;
    return (pb.y - pa.y) / pa.distanceTo(pb);
  }

  /** Move to the cursor's world position and orientation. Works on both sides. */
  private void place() {
    // Needs a non-null cursor; if its point is missing the car stays where it is.
    Level level = level();
    Vec3 p = cursor.point(level);
    if (p == null) return;
    Track.Cursor a = cursor.copy(), b = cursor.copy();
    a.move(level, -0.45);
    b.move(level, +0.45);
    Vec3 pa = a.point(level), pb = b.point(level);
    // Orientation only updates when the probes are over 0.01 apart; otherwise the last yaw and
    // pitch stay.
    if (pa != null && pb != null && pa.distanceToSqr(pb) > 1.0e-4) {
      Vec3 d = pb.subtract(pa);
      setYRot(RideType.yawOf(d.x, d.z));
      // Pitch is the negated climb angle of the chord: rising 0.45 over 0.78 horizontally gives
      // about -30 degrees.
      setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }
    setPos(p.x, p.y, p.z);
  }

  // ===================== riders & interaction =====================

  @Override
  public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
    // Sneaking players, players already riding and off-hand clicks get PASS.
    if (player.isSecondaryUseActive() || player.isPassenger() || hand != InteractionHand.MAIN_HAND)
      return InteractionResult.PASS;
    // Clients report success at once; the checks below run on the server.
    if (level().isClientSide()) return InteractionResult.SUCCESS;
    // Boarding needs this car's train, found through its lead, to be parked; a follower whose lead
    // is missing counts as parked.
    if (trainState() != PARKED) {
      player.sendOverlayMessage(Component.translatable("message.cosyfair.wait_to_board"));
      return InteractionResult.SUCCESS_SERVER;
    }
    if (getPassengers().size() >= 2) {
      player.sendOverlayMessage(Component.translatable("message.cosyfair.car_full"));
      return InteractionResult.SUCCESS_SERVER;
    }
    return player.startRiding(this) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
  }

  @Override
  protected boolean canAddPassenger(Entity passenger) {
    // Only players ride, two at most.
    return getPassengers().size() < 2 && passenger instanceof Player;
  }

  /** Seat 0 sits a touch toward the head, seat 1 toward the tail, low inside the car. */
  @Override
  protected void positionRider(Entity passenger, Entity.MoveFunction move) {
    // indexOf gives -1 for a rider not in the list, which takes seat 0 like the first rider.
    int i = getPassengers().indexOf(passenger);
    // The offset is built in car space, then turned by pitch and yaw so the seats tilt and turn
    // with the car.
    Vec3 off = new Vec3(0, 0.32, i <= 0 ? 0.22 : -0.38)
        .xRot((float) Math.toRadians(-getXRot()))
        .yRot((float) Math.toRadians(-getYRot()));
    move.accept(passenger, getX() + off.x, getY() + off.y, getZ() + off.z);
    // Turn the rider along with the car: a new rider starts facing the car's way, after that
    // only the car's yaw changes (below 90 degrees) are added to the rider's own facing.
    float yaw = getYRot();
    if (hasRiderYaw) {
      float delta = yaw - lastRiderYaw;
      // A car yaw change of 90 degrees or more in one step, e.g. 179 to -179 (delta -358), is not
      // passed on.
      if (delta != 0f && Math.abs(delta) < 90f) {
        passenger.setYRot(passenger.getYRot() + delta);
        passenger.setYHeadRot(passenger.getYHeadRot() + delta);
      }
    } else {
      passenger.setYRot(yaw);
      passenger.setYHeadRot(yaw);
    }
    // Both seats turn by the same change, so the record moves on after the last rider is placed.
    if (i == getPassengers().size() - 1) {
      lastRiderYaw = yaw;
      hasRiderYaw = true;
    }
  }

  /** Reset the rider's fall distance and the rider-yaw tracking when they step off. */
  @Override
  protected void removePassenger(Entity passenger) {
    super.removePassenger(passenger);
    passenger.resetFallDistance();
    // Both seats share one yaw record, so the next positionRider call sets the remaining rider to
    // the car's yaw.
    hasRiderYaw = false;
  }

  /** Exit beside the car if there's room, else next to the train's station, else the vanilla spot. */
  @Override
  public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
    passenger.resetFallDistance();
    // Tried in order: 1.1 blocks to either side at heights 0, +1 and -1, then around and above the
    // home piece, then the default spot.
    for (Vec3 at : new Vec3[] { sideSpot(1.1), sideSpot(-1.1) }) {
      BlockPos p = BlockPos.containing(at);
      for (int dy : new int[] { 0, 1, -1 }) {
        Vec3 v = DismountHelper.findSafeDismountLocation(
            passenger.getType(), level(), p.above(dy), true);
        if (v != null) return v;
      }
    }
    CoasterCarEntity lead = lead();
    // Uses the lead's home when the lead resolves, else this car's own.
    Track.Cursor h = lead != null ? lead.home : home;
    if (h != null) {
      BlockPos station = h.pos;
      for (BlockPos p : new BlockPos[] {
        station.east(), station.west(), station.north(), station.south(), station.above()}) {
        Vec3 v = DismountHelper.findSafeDismountLocation(
            passenger.getType(), level(), p, true);
        if (v != null) return v;
      }
    }
    return super.getDismountLocationForPassenger(passenger);
  }

  private Vec3 sideSpot(double d) {
    // Offset is (cos yaw, sin yaw) times d, so d of 1.1 and -1.1 give two opposite spots.
    double yaw = Math.toRadians(getYRot());
    return new Vec3(getX() + Math.cos(yaw) * d, getY(), getZ() + Math.sin(yaw) * d);
  }

  // ===================== break =====================

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    // Only damage with a player as its source counts.
    if (isRemoved() || !(source.getEntity() instanceof Player player)) return false;
    CoasterCarEntity lead = lead();
    if (lead == null) lead = this; // orphan follower: picked up on its own
    // A running train can't be picked up.
    if (lead.state != PARKED) {
      player.sendOverlayMessage(Component.translatable("message.cosyfair.wait_to_pick_up"));
      return false;
    }
    lead.resolveFollowers();
    // An orphan follower goes alone; otherwise the lead and every resolved follower go, even when
    // a follower was the car that was hit.
    List<CoasterCarEntity> all = lead == this && !isLead() ? List.of(this) : lead.cars();
    int n = 0;
    for (CoasterCarEntity c : all) if (!c.isRemoved()) {
      c.ejectPassengers();
      c.discard();
      n++;
    }
    // One item per removed car, none in creative mode; a three-car train drops a stack of 3.
    if (!player.getAbilities().instabuild && n > 0)
      spawnAtLocation(level, new ItemStack(CosyFair.COASTER_CAR_ITEM, n)); // refund the train
    return true;
  }

  // ===================== boilerplate =====================

  @Override
  protected InterpolationHandler createInterpolationHandler() {
    // Clients blend toward newly synced positions over 2 steps.
    return LinearInterpolationHandler.create(this, 2);
  }

  // Riders are placed in positionRider, so no extra attachment offset.
  @Override
  protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
    return Vec3.ZERO;
  }

  @Override
  public boolean hasExactlyOnePlayerPassenger() {
    return false;
  }

  @Override
  public boolean isPickable() {
    // Stays clickable until removed, so players can board and hit it.
    return !isRemoved();
  }

  @Override
  public boolean isPushable() {
    // Only its cursor moves the car; pushes and collisions don't.
    return false;
  }

  @Override
  public boolean canBeCollidedWith(@Nullable Entity entity) {
    return false;
  }

  @Override
  public boolean shouldRenderAtSqrDistance(double d) {
    // Renders only within 128 blocks.
    return d < 128.0 * 128.0;
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(INDEX, 0);
  }

  private static void writeCursor(ValueOutput out, String key, Track.@Nullable Cursor c) {
    // A null cursor writes nothing, which readCursor turns back into null.
    if (c == null) return;
    ValueOutput o = out.child(key);
    o.store("Pos", BlockPos.CODEC, c.pos);
    o.putInt("From", c.from);
    o.putDouble("S", c.s);
  }

  private static Track.@Nullable Cursor readCursor(ValueInput in, String key) {
    // A missing child or Pos gives null; From and S default to 0.
    return in.child(key).flatMap(o -> o.read("Pos", BlockPos.CODEC)
        .map(p -> new Track.Cursor(p, o.getIntOr("From", 0), o.getDoubleOr("S", 0)))).orElse(null);
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    // The index goes back into synced data, so clients learn the lead or follower role.
    entityData.set(INDEX, input.getIntOr("Index", 0));
    cursor = readCursor(input, "Track");
    home = readCursor(input, "Home");
    leadId = input.read("Lead", UUIDUtil.CODEC).orElse(null);
    followerIds.clear();
    // Only uuids load; followers become entities later through resolveFollowers.
    input.read("Followers", UUIDUtil.CODEC.listOf()).ifPresent(followerIds::addAll);
    state = input.getIntOr("State", PARKED);
    speed = input.getDoubleOr("Speed", 0);
    runTicks = input.getIntOr("RunTicks", 0);
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    output.putInt("Index", index());
    writeCursor(output, "Track", cursor);
    writeCursor(output, "Home", home);
    if (leadId != null) output.store("Lead", UUIDUtil.CODEC, leadId);
    // Stores a copy of the ids, and only when the list isn't empty.
    if (!followerIds.isEmpty()) output.store("Followers", UUIDUtil.CODEC.listOf(), List.copyOf(followerIds));
    output.putInt("State", state);
    output.putDouble("Speed", speed);
    output.putInt("RunTicks", runTicks);
  }

  /**
   * Counts running ticks for sound timing; not saved.
   */
  private int soundTicks;
}
