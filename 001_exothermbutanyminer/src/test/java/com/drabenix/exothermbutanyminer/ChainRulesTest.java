package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules under the vein, tunnel, chunk and tool protection jobs. */
class ChainRulesTest {
    private final ServerLevel level = new ServerLevel();

    @AfterEach
    void restore() {
        Config.durabilityReserve = 2;
        Config.lastMenu = "vein";
    }

    private static ItemStack tool(String id, int damage) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)));
        stack.setDamageValue(damage);
        return stack;
    }

    @Test
    void limitByDurabilityKeepsTheReserveAndWidensWithUnbreaking() {
        List<BlockPos> ordered = new ArrayList<>();
        for (int i = 0; i < 1000; i++) ordered.add(new BlockPos(i, 0, 0));
        ItemStack pick = tool("iron_pickaxe", 50);
        Config.durabilityReserve = 10;
        // 250 - 50 - 1 for the origin - 10 reserve, cut from the front of the wave order.
        List<BlockPos> kept = ChainBreaker.limitByDurability(ordered, pick, level);
        assertEquals(189, kept.size());
        assertEquals(ordered.subList(0, 189), kept);
        pick.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING), 3);
        assertEquals(189 * 4, ChainBreaker.limitByDurability(ordered, pick, level).size());
        Config.durabilityReserve = 0;
        assertEquals(199 * 4, ChainBreaker.limitByDurability(ordered, pick, level).size());
        // Past the reserve nothing goes; a tool without durability is never trimmed.
        Config.durabilityReserve = 10;
        assertTrue(ChainBreaker.limitByDurability(ordered, tool("iron_pickaxe", 245), level).isEmpty());
        assertEquals(1000, ChainBreaker.limitByDurability(ordered, new ItemStack(Items.STICK), level).size());
    }

    @Test
    void chunkDepthKeepsTheOriginsColumnAndLayersDown() {
        BlockPos origin = new BlockPos(0, 64, 0);
        assertTrue(ChainBreaker.withinChunkDepth(origin, new BlockPos(15, 62, 15), 3));
        assertFalse(ChainBreaker.withinChunkDepth(origin, new BlockPos(-1, 64, 0), 3));
        assertFalse(ChainBreaker.withinChunkDepth(origin, new BlockPos(0, 64, 16), 3));
        assertFalse(ChainBreaker.withinChunkDepth(origin, new BlockPos(0, 65, 0), 3));
        assertFalse(ChainBreaker.withinChunkDepth(origin, new BlockPos(0, 61, 0), 3));
        // Negative coordinates: x -1 and -16 share chunk -1, x -17 is in chunk -2.
        BlockPos west = new BlockPos(-1, 64, -1);
        assertTrue(ChainBreaker.withinChunkDepth(west, new BlockPos(-16, 64, -16), 1));
        assertFalse(ChainBreaker.withinChunkDepth(west, new BlockPos(-17, 64, -1), 1));
        assertEquals(Set.of(new BlockPos(3, 63, 3)), ChainBreaker.clipChunkDepth(origin,
                Set.of(new BlockPos(3, 63, 3), new BlockPos(3, 66, 3), new BlockPos(19, 63, 3)), 2));
    }

    @Test
    void tunnelPlaneFollowsFacingAndTakesOnlyWhatTheToolCanMine() {
        Config.lastMenu = "tunnel";
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        BlockPos origin = new BlockPos(0, 64, 3);
        for (int x = -1; x <= 1; x++)
            for (int y = 63; y <= 65; y++)
                for (int z = 2; z <= 4; z++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        ItemStack pick = tool("stone_pickaxe", 0);
        // Yaw 0 faces south (x-y plane), -90 east (y-z plane); a pitch past 45 gives the flat x-z plane.
        player.setYRot(0);
        assertTrue(ChainBreaker.collectTunnel(level, origin, player, pick).stream().allMatch(p -> p.getZ() == 3));
        player.setYRot(-90);
        assertTrue(ChainBreaker.collectTunnel(level, origin, player, pick).stream().allMatch(p -> p.getX() == 0));
        player.setXRot(60);
        Set<BlockPos> flat = ChainBreaker.collectTunnel(level, origin, player, pick);
        assertEquals(8, flat.size());
        assertTrue(flat.stream().allMatch(p -> p.getY() == 64));

        // The flat ring around the origin, one block of each kind.
        Block[] ring = {Blocks.DIRT, Blocks.OAK_LOG, Blocks.DIAMOND_ORE, Blocks.IRON_ORE, Blocks.BEDROCK, Blocks.CHEST,
                Blocks.OBSIDIAN, Blocks.STONE};
        List<BlockPos> spots = new ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int z = 2; z <= 4; z++) if (x != 0 || z != 3) spots.add(new BlockPos(x, 64, z));
        for (int i = 0; i < ring.length; i++) level.setBlock(spots.get(i), ring[i].defaultBlockState(), 3);
        // Stone pickaxe: dirt is soft, iron ore and stone are its own; the log it barely scratches, diamond ore and
        // obsidian need a better pickaxe, bedrock and the chest never go.
        assertEquals(Set.of(spots.get(0), spots.get(3), spots.get(7)), ChainBreaker.collectTunnel(level, origin, player, pick));
        // An axe cuts the log; an empty hand tunnels nothing.
        assertEquals(Set.of(spots.get(0), spots.get(1)), ChainBreaker.collectTunnel(level, origin, player, tool("stone_axe", 0)));
        assertTrue(ChainBreaker.collectTunnel(level, origin, player, ItemStack.EMPTY).isEmpty());
    }
}
