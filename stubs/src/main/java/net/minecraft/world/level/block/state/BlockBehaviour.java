// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;

/** Hardness, tool need, sound, loot, tags and survival of a block; the state behaviour on top. */
public abstract class BlockBehaviour {
    private final float destroyTime;
    private final boolean requiresCorrectToolForDrops;
    private final SoundType soundType;
    protected final Loot loot;
    protected final Set<TagKey<Block>> tags = new HashSet<>();

    protected BlockBehaviour(Properties properties) {
        destroyTime = properties.destroyTime;
        requiresCorrectToolForDrops = properties.requiresCorrectToolForDrops;
        soundType = properties.soundType;
        loot = properties.loot;
    }

    public float defaultDestroyTime() { return destroyTime; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** What a block drops when broken with the tool (empty for none); its loot table's work. */
    @FunctionalInterface
    public interface Loot {
        List<ItemStack> drops(BlockState state, ItemStack tool);
    }

    public static class Properties {
        private float destroyTime;
        private boolean requiresCorrectToolForDrops;
        private SoundType soundType = SoundType.STONE;
        private Loot loot;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
        /**
         * Minecraft has no such setter and takes a block's drops from its data-driven loot table;
         * here drops come from this Loot, which stays null unless this is called.
         */
        public Properties drops(Loot loot) { this.loot = loot; return this; }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = Map.copyOf(values);
        }

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return ((BlockBehaviour) owner).tags.contains(tag); }
        /**
         * Only Blocks.AIR counts as air here, whereas in Minecraft cave air and void air are air
         * as well.
         */
        public boolean isAir() { return owner == Blocks.AIR; }

        public boolean requiresCorrectToolForDrops() { return ((BlockBehaviour) owner).requiresCorrectToolForDrops; }
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return ((BlockBehaviour) owner).destroyTime; }
        public SoundType getSoundType() { return ((BlockBehaviour) owner).soundType; }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive((BlockState) this, level, pos); }

        /** Share of the block broken per tick: dig speed / hardness / (30 with the right tool, else 100). */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float hardness = getDestroySpeed(level, pos);
            if (hardness == -1.0F) return 0.0F;
            int divisor = player.hasCorrectToolForDrops((BlockState) this) ? 30 : 100;
            return player.getDestroySpeed((BlockState) this, pos) / hardness / divisor;
        }

        public Collection<Property<?>> getProperties() { return values.keySet(); }
        public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) throw new IllegalArgumentException("No property " + property.getName() + " on " + this);
            return property.getValueClass().cast(v);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property) || !property.getPossibleValues().contains(value))
                throw new IllegalArgumentException("Cannot set " + property.getName() + "=" + value + " on " + this);
            Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
            next.put(property, value);
            // Minecraft keeps one shared state object per combination of values, so states there
            // compare with ==; here each call builds a new state, even for an unchanged value, and
            // only equals matches them.
            return new BlockState(owner, next);
        }

        @Override public boolean equals(Object o) { return o instanceof BlockStateBase s && s.owner == owner && s.values.equals(values); }
        @Override public int hashCode() { return Objects.hash(owner, values); }

        @Override public String toString() {
            StringJoiner props = new StringJoiner(",", "[", "]").setEmptyValue("");
            values.entrySet().stream().sorted(Map.Entry.comparingByKey((a, b) -> a.getName().compareTo(b.getName())))
                    .forEach(e -> props.add(e.getKey().getName() + "=" + e.getValue().toString().toLowerCase()));
            return BuiltInRegistries.BLOCK.getKey(owner) + props.toString();
        }
    }
}
