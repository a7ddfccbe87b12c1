// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The server's world: it advances time, runs scheduled block ticks and ticks entities. */
public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p && filter.test(p)) out.add(p);
        return out;
    }

    public void sendParticles(ParticleTypes type, double x, double y, double z, int count,
                              double dx, double dy, double dz, double speed) {
        log.add(String.format("particles %s x%d at (%.2f, %.2f, %.2f)", type.name().toLowerCase(), count, x, y, z));
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public void tick() {
        gameTime++;
        for (ScheduledTick t : List.copyOf(scheduled)) {
            if (t.due() > gameTime) continue;
            scheduled.remove(t);
            if (getBlockState(t.pos()).is(t.block())) getBlockState(t.pos()).tick(this, t.pos(), getRandom());
        }
        tickEntities();
    }
}
