// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop on farmland, ripe at its max age. */
public class CropBlock extends Block {
    private final IntegerProperty age;
    private final int maxAge;

    public CropBlock(Properties properties, IntegerProperty age, int maxAge) {
        super(properties, age);
        this.age = age;
        this.maxAge = maxAge;
    }

    public int getAge(BlockState state) { return state.getValue(age); }
    public int getMaxAge() { return maxAge; }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }
}
