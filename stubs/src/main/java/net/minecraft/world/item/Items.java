// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The items: block items (every block but a few has one), drops, and the tools of each tier. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = blockItem("wheat_seeds", Blocks.WHEAT);
    public static final Item CARROT = blockItem("carrot", Blocks.CARROTS);
    public static final Item POTATO = blockItem("potato", Blocks.POTATOES);
    public static final Item BEETROOT_SEEDS = blockItem("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item TORCHFLOWER_SEEDS = blockItem("torchflower_seeds", Blocks.TORCHFLOWER_CROP);
    public static final Item PITCHER_POD = blockItem("pitcher_pod", Blocks.PITCHER_CROP);
    public static final Item MELON_SEEDS = blockItem("melon_seeds", Blocks.MELON_STEM);
    public static final Item PUMPKIN_SEEDS = blockItem("pumpkin_seeds", Blocks.PUMPKIN_STEM);
    public static final Item COCOA_BEANS = blockItem("cocoa_beans", Blocks.COCOA);
    public static final Item SWEET_BERRIES = blockItem("sweet_berries", Blocks.SWEET_BERRY_BUSH);
    public static final Item GLOW_BERRIES = blockItem("glow_berries", Blocks.CAVE_VINES);
    public static final Item SUGAR_CANE = blockItem("sugar_cane", Blocks.SUGAR_CANE);
    public static final Item NETHER_WART = blockItem("nether_wart", Blocks.NETHER_WART);
    public static final Item CHORUS_FLOWER = blockItem("chorus_flower", Blocks.CHORUS_FLOWER);
    public static final Item KELP = blockItem("kelp", Blocks.KELP);
    public static final Item BAMBOO = blockItem("bamboo", Blocks.BAMBOO);
    public static final Item WEEPING_VINES = blockItem("weeping_vines", Blocks.WEEPING_VINES);
    public static final Item TWISTING_VINES = blockItem("twisting_vines", Blocks.TWISTING_VINES);
    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item REDSTONE = item("redstone");
    public static final Item DIAMOND = item("diamond");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item EMERALD = item("emerald");
    public static final Item QUARTZ = item("quartz");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item STICK = item("stick");
    public static final Item APPLE = item("apple");
    public static final Item WHEAT = item("wheat");
    public static final Item BEETROOT = item("beetroot");
    public static final Item STRING = item("string");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item CHORUS_FRUIT = item("chorus_fruit");
    public static final Item PITCHER_PLANT = item("pitcher_plant");

    static {
        Set<Block> noItem = Set.of(Blocks.AIR, Blocks.WATER, Blocks.ATTACHED_MELON_STEM, Blocks.ATTACHED_PUMPKIN_STEM,
                Blocks.KELP_PLANT, Blocks.BAMBOO_SAPLING, Blocks.WEEPING_VINES_PLANT, Blocks.TWISTING_VINES_PLANT, Blocks.CAVE_VINES_PLANT);
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!noItem.contains(block) && !Item.BY_BLOCK.containsKey(block))
                blockItem(BuiltInRegistries.BLOCK.getKey(block).getPath(), block);
        }
        tier("wooden", 2.0F, 59, BlockTags.INCORRECT_FOR_WOODEN_TOOL);
        tier("stone", 4.0F, 131, BlockTags.INCORRECT_FOR_STONE_TOOL);
        tier("iron", 6.0F, 250, BlockTags.INCORRECT_FOR_IRON_TOOL);
        tier("golden", 12.0F, 32, BlockTags.INCORRECT_FOR_GOLD_TOOL);
        tier("diamond", 8.0F, 1561, null);
        tier("netherite", 9.0F, 2031, null);
        // The game's shears also mine vines and glow lichen at 2.0; this stub keeps cobweb, leaves
        // and wool.
        register("shears", new ShearsItem(new Item.Properties().durability(238).component(DataComponents.TOOL, new Tool(List.of(
                Tool.Rule.minesAndDrops(Blocks.COBWEB, 15.0F), Tool.Rule.overrideSpeed(BlockTags.LEAVES, 15.0F),
                Tool.Rule.overrideSpeed(BlockTags.WOOL, 5.0F)), 1.0F, 1))));
    }

    private Items() {}

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item);
    }

    private static Item item(String id) { return register(id, new Item(new Item.Properties())); }

    private static Item blockItem(String id, Block block) {
        // Block items here are plain Items that place nothing; the game makes BlockItem instances
        // for them.
        Item item = item(id);
        Item.BY_BLOCK.put(block, item);
        return item;
    }

    /** Pickaxe, axe, shovel and hoe mine their tag at the tier's speed, except blocks above the tier; swords cut cobweb. */
    private static void tier(String name, float speed, int durability, TagKey<Block> incorrect) {
        String[] kinds = {"pickaxe", "axe", "shovel", "hoe"};
        List<TagKey<Block>> tags = List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE,
                BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        for (int i = 0; i < kinds.length; i++) {
            List<Tool.Rule> rules = new ArrayList<>();
            if (incorrect != null) rules.add(Tool.Rule.deniesDrops(incorrect));
            rules.add(Tool.Rule.minesAndDrops(tags.get(i), speed));
            tool(name + "_" + kinds[i], durability, new Tool(rules, 1.0F, 1));
        }
        // The game's swords also mine the sword_efficient tag at 1.5; this stub's only sword rule
        // is cobweb.
        tool(name + "_sword", durability, new Tool(List.of(Tool.Rule.minesAndDrops(Blocks.COBWEB, 15.0F)), 1.0F, 2));
    }

    private static void tool(String id, int durability, Tool tool) {
        register(id, new Item(new Item.Properties().durability(durability).component(DataComponents.TOOL, tool)));
    }
}
