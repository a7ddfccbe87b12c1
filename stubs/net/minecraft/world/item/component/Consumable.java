// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.item.component;

/** How an item is used up: "eat" or "drink". */
public record Consumable(String animation) {
    public static final Consumable DEFAULT_FOOD = new Consumable("eat");

    public record Builder(String animation) {
        public Consumable build() {
            return new Consumable(animation);
        }
    }
}
