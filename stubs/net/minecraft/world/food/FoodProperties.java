// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.food;

/** Hunger and saturation an eaten item restores. */
public record FoodProperties(int nutrition, float saturation) {
    public static class Builder {
        private int nutrition;
        private float modifier;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float modifier) {
            this.modifier = modifier;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * modifier * 2f);
        }
    }
}
