// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.item.component;

public final class Consumables {
    private Consumables() {}

    public static Consumable.Builder defaultDrink() {
        return new Consumable.Builder("drink");
    }
}
