// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mining rules of a tool: the first rule matching a block gives its speed and whether it drops. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public float getMiningSpeed(BlockState state) {
        for (Rule r : rules) if (r.speed.isPresent() && r.matches(state)) return r.speed.get();
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule r : rules) if (r.correctForDrops.isPresent() && r.matches(state)) return r.correctForDrops.get();
        return false;
    }

    /** Blocks are a tag or, when tag is null, the one block. */
    public record Rule(TagKey<Block> tag, Block block, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule deniesDrops(TagKey<Block> tag) { return new Rule(tag, null, Optional.empty(), Optional.of(false)); }
        public static Rule minesAndDrops(TagKey<Block> tag, float speed) { return new Rule(tag, null, Optional.of(speed), Optional.of(true)); }
        public static Rule minesAndDrops(Block block, float speed) { return new Rule(null, block, Optional.of(speed), Optional.of(true)); }
        public static Rule overrideSpeed(TagKey<Block> tag, float speed) { return new Rule(tag, null, Optional.of(speed), Optional.empty()); }

        boolean matches(BlockState state) { return tag != null ? state.is(tag) : state.is(block); }
    }
}
