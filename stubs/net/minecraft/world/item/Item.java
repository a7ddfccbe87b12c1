// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    /** The item made for each block. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /**
     * This stub keeps these as plain fields on the item, where the game keeps them as default data
     * components carried by each stack.
     */
    public final int maxStackSize;
    public final Rarity rarity;
    public final @Nullable FoodProperties food;
    public final @Nullable Consumable consumable;
    public final @Nullable Item usingConvertsTo;
    private final String descriptionId;

    public Item(Properties p) {
        maxStackSize = p.maxStackSize;
        rarity = p.rarity;
        food = p.food;
        consumable = p.consumable;
        usingConvertsTo = p.usingConvertsTo;
        descriptionId = (p.blockPrefix ? "block." : "item.") + p.id.location().namespace() + "." + p.id.location().path();
    }

    public InteractionResult useOn(UseOnContext ctx) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private FoodProperties food;
        private Consumable consumable;
        private Item usingConvertsTo;
        private boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumable.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            this.food = food;
            this.consumable = consumable;
            return this;
        }

        public Properties usingConvertsTo(Item item) {
            usingConvertsTo = item;
            return this;
        }

        /** The item takes the "block." translation key of its block. */
        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }
    }
}
