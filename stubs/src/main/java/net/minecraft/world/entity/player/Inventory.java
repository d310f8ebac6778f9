// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** The 36 main slots (0-8 the hotbar) and the selected hotbar slot. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }

    /** Nothing watches inventory changes in this stand-in. */
    public void setChanged() {
    }

    /** Moves as much of the stack as fits: onto matching stacks first, then into empty slots. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack)) continue;
            int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
            if (move <= 0) continue;
            s.grow(move);
            stack.shrink(move);
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (!items[i].isEmpty()) continue;
            items[i] = stack.copyWithCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
            stack.shrink(items[i].getCount());
        }
        return stack.getCount() < before;
    }
}
