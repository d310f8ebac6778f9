// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    /** setBlock flags: neighbour updates (1) and sending the change to clients (2). */
    public static final int UPDATE_ALL = 3;
    private BlockState defaultState;

    /** The state properties start at their first value. */
    public Block(Properties properties, Property<?>... stateProperties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.getPossibleValues().get(0));
        defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    @SafeVarargs
    final void tag(TagKey<Block>... more) { Collections.addAll(tags, more); }

    public final BlockState defaultBlockState() { return defaultState; }

    public Item asItem() { return Item.byBlock(this); }

    public Component getName() {
        return Component.translatable("block." + BuiltInRegistries.BLOCK.getKey(this).toString().replace(':', '.'));
    }

    /** The loot of a state broken with the tool; with no loot table, the block's own item. */
    private static List<ItemStack> getDrops(BlockState state, ItemStack tool) {
        BlockBehaviour.Loot loot = ((Block) state.getBlock()).loot;
        if (loot != null) return loot.drops(state, tool);
        Item item = state.getBlock().asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        for (ItemStack stack : getDrops(state, tool)) popResource(level, pos, stack);
        ((Block) state.getBlock()).spawnAfterBreak(state, level, pos, tool);
    }

    /** Whatever else a broken block leaves (experience from ores). */
    protected void spawnAfterBreak(BlockState state, Level level, BlockPos pos, ItemStack tool) {
    }

    /** Spawns the stack as an item entity near the block centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        ThreadLocalRandom r = ThreadLocalRandom.current();
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5 + r.nextDouble(-0.25, 0.25),
                pos.getY() + 0.5 + r.nextDouble(-0.25, 0.25), pos.getZ() + 0.5 + r.nextDouble(-0.25, 0.25), stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }
}
