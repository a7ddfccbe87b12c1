// Plain stand-in for the game (Minecraft and Fabric are not served here): only what CosyFair and its example host use.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

/** 36 slots, one of them held. */
public class Inventory {
    private final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Fills stacks of the same item, then empty slots; true when all of it fit. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 ? !slot.is(stack.getItem()) : !slot.isEmpty()) continue;
                if (slot.isEmpty()) items.set(i, slot = new ItemStack(stack.getItem(), 0));
                int moved = Math.min(stack.getCount(), stack.getItem().maxStackSize - slot.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Puts the stack into the inventory; what does not fit drops at the player. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        if (!add(stack) && player.level() instanceof ServerLevel level) player.spawnAtLocation(level, stack);
    }
}
