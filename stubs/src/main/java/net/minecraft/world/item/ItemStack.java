// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A count of one item, with wear and enchantment levels. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count, damage;
    private final Map<ResourceKey<Enchantment>, Integer> enchantments = new HashMap<>();
    /** The blocks an adventure-mode player may break with this stack (the game's can_break). */
    private Set<Block> canBreak = Set.of();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return getItem().maxStackSize; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) getItem().components.get(type); }

    public boolean isDamageableItem() { return !isEmpty() && getMaxDamage() > 0; }
    public int getMaxDamage() { return getItem().maxDamage; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.clamp(damage, 0, getMaxDamage()); }

    public Map<ResourceKey<Enchantment>, Integer> getEnchantments() { return Collections.unmodifiableMap(enchantments); }

    /**
     * This stub sets the level, or removes it at zero or below; the game's enchant keeps the
     * higher of the old and new levels, capped at 255.
     */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ResourceKey<Enchantment> key = ((Holder.Reference<Enchantment>) enchantment).key();
        if (level > 0) enchantments.put(key, level); else enchantments.remove(key);
    }

    public void setCanBreak(Set<Block> blocks) { canBreak = Set.copyOf(blocks); }
    public boolean canBreakInAdventureMode(BlockState state) { return canBreak.contains(state.getBlock()); }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    /**
     * Wear for breaking a block that is not instant: the tool's damage per block, each point
     * skipped with chance level/(level+1) under Unbreaking. Worn out, the stack breaks.
     */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        Tool tool = get(DataComponents.TOOL);
        if (tool == null || !isDamageableItem() || player.getAbilities().instabuild
                || state.getDestroySpeed(level, pos) == 0.0F) return;
        int unbreaking = enchantments.getOrDefault(Enchantments.UNBREAKING, 0), worn = 0;
        for (int i = 0; i < tool.damagePerBlock(); i++) {
            if (ThreadLocalRandom.current().nextInt(unbreaking + 1) == 0) worn++;
        }
        damage += worn;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public ItemStack copy() {
        // Copying an empty stack gives a new stack here; the game returns EMPTY itself.
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.enchantments.putAll(enchantments);
        c.canBreak = canBreak;
        return c;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack c = copy();
        c.count = count;
        return c;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares item, damage and enchantments only; the game compares every component, so
        // stacks that differ only in can_break still merge here.
        return a.getItem() == b.getItem() && a.damage == b.damage && a.enchantments.equals(b.enchantments);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
