/*
 * Calls ChainBreaker and Config statics straight against a bare ServerLevel and ServerPlayer,
 * without the host game: leaf decay after a felling, paying for a replant from inventory and
 * drops, crop and plant maturity, and which of vein, tunnel or chunk fires. Config fields are set
 * inline by the tests that read them.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import org.junit.jupiter.api.Test;

/** The shared rules the tree, farm and trigger jobs rest on (one copy for both loaders). */
class FarmRulesTest {

    /**
     * Forces chunk 0,0, which holds every block these tests place.
     */
    private static ServerLevel level() {
        ServerLevel level = new ServerLevel();
        level.setChunkForced(0, 0, true);
        return level;
    }

    @Test
    void orphanedLeavesDecayOnlyBeyondSixStepsOfARemainingLog() {
        ServerLevel level = level();
        BlockState leaves = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("oak_leaves")).defaultBlockState();
        // A standing log at x 0, a row of leaves x 1..9, the felled log stood at x 10 (now air).
        level.setBlock(new BlockPos(0, 64, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        // Leaves at x 1..9 sit 1..9 face steps from the standing log at x 0, the one log left once
        // the felled spot at x 10 is air.
        for (int x = 1; x <= 9; x++) level.setBlock(new BlockPos(x, 64, 0), leaves, 3);
        // A player-placed leaf beside the felled log, far from any log: it never decays.
        level.setBlock(new BlockPos(10, 65, 0), leaves.setValue(BlockStateProperties.PERSISTENT, true), 3);
        // Decay is searched from the felled log's spot; the persistent leaf at 10,65,0 touches
        // that spot yet is not returned.
        Set<BlockPos> decay = ChainBreaker.findLeavesToDecay(level, Set.of(new BlockPos(10, 64, 0)));
        // Leaves up to 6 face steps from the log stay; 7, 8 and 9 are orphaned.
        assertEquals(Set.of(new BlockPos(7, 64, 0), new BlockPos(8, 64, 0), new BlockPos(9, 64, 0)), decay);
    }

    @Test
    void replantItemsComeFromInventoryThenNearbyDropsAndNoneWhenShort() {
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(level);
        BlockPos spot = new BlockPos(3, 64, 3);
        player.getInventory().setItem(4, new ItemStack(Items.WHEAT_SEEDS, 2));
        ItemEntity near = new ItemEntity(level, 5, 64, 5, new ItemStack(Items.WHEAT_SEEDS, 3));
        // The near drop lies 2 blocks off the spot in x and z; the far one lies 17 blocks off in
        // x.
        ItemEntity far = new ItemEntity(level, 20, 64, 3, new ItemStack(Items.WHEAT_SEEDS, 5));
        level.addFreshEntity(near);
        level.addFreshEntity(far);
        // Short (2 held + 3 near < 6; the far drop does not count): nothing is taken.
        assertFalse(ChainBreaker.takeItems(player, Items.WHEAT_SEEDS, 6, spot));
        assertEquals(2, player.getInventory().getItem(4).getCount());
        assertEquals(3, near.getItem().getCount());
        // Enough: the inventory is emptied first, then the nearby drop pays the rest.
        assertTrue(ChainBreaker.takeItems(player, Items.WHEAT_SEEDS, 4, spot));
        assertTrue(player.getInventory().getItem(4).isEmpty());
        assertEquals(1, near.getItem().getCount());
        assertTrue(near.isAlive());
        // Paying 1 takes the near drop's last seed; the far drop stays at 5.
        assertTrue(ChainBreaker.takeItems(player, Items.WHEAT_SEEDS, 1, spot));
        assertFalse(near.isAlive(), "an emptied drop is removed");
        assertEquals(5, far.getItem().getCount());
    }

    @Test
    void onlyRipeCropsAndPlantsCountAsMature() {
        Config.blockPreset = Config.BLOCK_PRESET_ALL;
        Config.lastMenu = "vein";
        // Each crop counts only at its top age: wheat and melon stem at 7, beetroots at 3, pitcher
        // crop at 4; an attached pumpkin stem counts with no age at all.
        assertFalse(ChainBreaker.isMatureCrop(age(Blocks.WHEAT, BlockStateProperties.AGE_7, 6)));
        assertTrue(ChainBreaker.isMatureCrop(age(Blocks.WHEAT, BlockStateProperties.AGE_7, 7)));
        assertTrue(ChainBreaker.isMatureCrop(age(Blocks.BEETROOTS, BlockStateProperties.AGE_3, 3)));
        assertFalse(ChainBreaker.isMatureCrop(age(Blocks.PITCHER_CROP, BlockStateProperties.AGE_4, 3)));
        assertTrue(ChainBreaker.isMatureCrop(age(Blocks.PITCHER_CROP, BlockStateProperties.AGE_4, 4)));
        assertFalse(ChainBreaker.isMatureCrop(age(Blocks.MELON_STEM, BlockStateProperties.AGE_7, 6)));
        assertTrue(ChainBreaker.isMatureCrop(age(Blocks.MELON_STEM, BlockStateProperties.AGE_7, 7)));
        assertTrue(ChainBreaker.isMatureCrop(Blocks.ATTACHED_PUMPKIN_STEM.defaultBlockState()));
        // Vertical plants follow the same rule: sweet berry bush at 3, cocoa at 2, nether wart not
        // at 2; cactus counts in its default state.
        assertFalse(ChainBreaker.isMatureVerticalPlant(age(Blocks.SWEET_BERRY_BUSH, BlockStateProperties.AGE_3, 2)));
        assertTrue(ChainBreaker.isMatureVerticalPlant(age(Blocks.SWEET_BERRY_BUSH, BlockStateProperties.AGE_3, 3)));
        assertFalse(ChainBreaker.isMatureVerticalPlant(age(Blocks.COCOA, BlockStateProperties.AGE_2, 1)));
        assertTrue(ChainBreaker.isMatureVerticalPlant(age(Blocks.COCOA, BlockStateProperties.AGE_2, 2)));
        assertFalse(ChainBreaker.isMatureVerticalPlant(age(Blocks.NETHER_WART, BlockStateProperties.AGE_3, 2)));
        assertTrue(ChainBreaker.isMatureVerticalPlant(Blocks.CACTUS.defaultBlockState()));
    }

    /**
     * Default state of the block with one age property set to the given value.
     */
    private static BlockState age(Block block, IntegerProperty age, int value) {
        return block.defaultBlockState().setValue(age, value);
    }

    @Test
    void triggerModeAndLastMenuPickTheOneModeThatFires() {
        for (String menu : new String[] {"vein", "tunnel", "chunk"}) {
            Config.lastMenu = menu;
            for (int mode = 0; mode <= 2; mode++) {
                Config.triggerMode = mode;
                for (boolean sneaking : new boolean[] {false, true}) {
                    // Mode 1 fires only when sneaking, mode 2 only when not, mode 0 never;
                    // lastMenu then picks the one check that may return true, so menu tunnel, mode
                    // 2, not sneaking expects only shouldTunnel.
                    boolean fires = mode == 1 ? sneaking : mode == 2 && !sneaking;
                    // Names the failing combination in each assertion message.
                    String at = menu + " mode " + mode + " sneaking " + sneaking;
                    assertEquals(fires && menu.equals("vein"), Config.shouldChain(sneaking), at);
                    assertEquals(fires && menu.equals("tunnel"), Config.shouldTunnel(sneaking), at);
                    assertEquals(fires && menu.equals("chunk"), Config.shouldChunk(sneaking), at);
                }
            }
        }
    }
}
