// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Overlay messages shown to this player, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    public int foodLevel = 20;
    public float saturation = 5f;
    private boolean shiftKeyDown;

    public Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public void sendOverlayMessage(Component message) {
        messages.add(message);
    }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** Sneaking. */
    public boolean isSecondaryUseActive() { return shiftKeyDown; }
}
