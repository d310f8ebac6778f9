// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** An ore that also gives min..max experience when broken without Silk Touch. */
public class DropExperienceBlock extends Block {
    private final int min, max;

    public DropExperienceBlock(int min, int max, Properties properties) {
        super(properties);
        this.min = min;
        this.max = max;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, Level level, BlockPos pos, ItemStack tool) {
        if (tool.getEnchantments().containsKey(Enchantments.SILK_TOUCH)) return;
        int xp = ThreadLocalRandom.current().nextInt(min, max + 1);
        if (xp > 0) level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, xp));
    }
}
