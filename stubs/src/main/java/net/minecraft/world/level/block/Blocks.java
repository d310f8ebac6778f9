// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Loot;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The blocks: game hardness, tool tags and tiers, loot (silk touch, fortune, shears, ripeness) and
 * where plants may stand.
 */
public final class Blocks {
    private static final TagKey<Block> COAL_ORES = tag("minecraft", "coal_ores"), REDSTONE_ORES = tag("minecraft", "redstone_ores"),
            DIAMOND_ORES = tag("minecraft", "diamond_ores"), LAPIS_ORES = tag("minecraft", "lapis_ores"),
            EMERALD_ORES = tag("minecraft", "emerald_ores"), ORES = tag("c", "ores"),
            LEAF_DECAY_ANCHORS = tag("minecraft", "prevents_nearby_leaf_decay"), WART_BLOCKS = tag("minecraft", "wart_blocks");
    private static final TagKey<Block> PICK = BlockTags.MINEABLE_WITH_PICKAXE, AXE = BlockTags.MINEABLE_WITH_AXE,
            SHOVEL = BlockTags.MINEABLE_WITH_SHOVEL, HOE = BlockTags.MINEABLE_WITH_HOE;
    private static final Loot NONE = (s, t) -> List.of();
    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    public static final Block AIR = register("air", new Block(props(0, SoundType.STONE)));
    public static final Block STONE = register("stone", new Block(hard(1.5F).drops(silkOr(() -> Blocks.COBBLESTONE.asItem()))), PICK);
    public static final Block COBBLESTONE = register("cobblestone", new Block(hard(2.0F)), PICK);
    public static final Block DEEPSLATE = register("deepslate", new Block(hard(3.0F).drops(silkOr(() -> Blocks.COBBLED_DEEPSLATE.asItem()))), PICK);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(hard(3.5F)), PICK);
    public static final Block DIRT = register("dirt", new Block(props(0.5F, SoundType.GRAVEL)), SHOVEL, BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block",
            new Block(props(0.6F, SoundType.GRASS).drops(silkOr(() -> Blocks.DIRT.asItem()))), SHOVEL, BlockTags.DIRT);
    public static final Block FARMLAND = register("farmland", new Block(props(0.6F, SoundType.GRAVEL).drops((s, t) -> one(DIRT.asItem()))), SHOVEL);
    public static final Block SAND = register("sand", new Block(props(0.5F, SoundType.SAND)), SHOVEL);
    public static final Block RED_SAND = register("red_sand", new Block(props(0.5F, SoundType.SAND)), SHOVEL);
    public static final Block SOUL_SAND = register("soul_sand", new Block(props(0.5F, SoundType.SAND)), SHOVEL);
    public static final Block END_STONE = register("end_stone", new Block(hard(3.0F)), PICK);
    public static final Block NETHERRACK = register("netherrack", new Block(hard(0.4F)), PICK);
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(hard(0.4F).drops(silkOr(() -> NETHERRACK.asItem()))), PICK);
    public static final Block WARPED_NYLIUM = register("warped_nylium", new Block(hard(0.4F).drops(silkOr(() -> NETHERRACK.asItem()))), PICK);
    public static final Block WATER = register("water", new Block(props(100.0F, SoundType.STONE).drops(NONE)));
    public static final Block BEDROCK = register("bedrock", new Block(props(-1.0F, SoundType.STONE)));
    public static final Block OBSIDIAN = register("obsidian", new Block(hard(50.0F)), PICK);

    public static final Block COAL_ORE = ore("coal_ore", 3.0F, 0, 2, () -> Items.COAL, 1, 1, COAL_ORES);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", 4.5F, 0, 2, () -> Items.COAL, 1, 1, COAL_ORES);
    public static final Block IRON_ORE = ore("iron_ore", 3.0F, 0, 0, () -> Items.RAW_IRON, 1, 1, BlockTags.IRON_ORES);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5F, 0, 0, () -> Items.RAW_IRON, 1, 1, BlockTags.IRON_ORES);
    public static final Block COPPER_ORE = ore("copper_ore", 3.0F, 0, 0, () -> Items.RAW_COPPER, 2, 5, BlockTags.COPPER_ORES);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", 4.5F, 0, 0, () -> Items.RAW_COPPER, 2, 5, BlockTags.COPPER_ORES);
    public static final Block GOLD_ORE = ore("gold_ore", 3.0F, 0, 0, () -> Items.RAW_GOLD, 1, 1, BlockTags.GOLD_ORES);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", 4.5F, 0, 0, () -> Items.RAW_GOLD, 1, 1, BlockTags.GOLD_ORES);
    public static final Block REDSTONE_ORE = ore("redstone_ore", 3.0F, 1, 5, () -> Items.REDSTONE, 4, 5, REDSTONE_ORES);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", 4.5F, 1, 5, () -> Items.REDSTONE, 4, 5, REDSTONE_ORES);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3.0F, 3, 7, () -> Items.DIAMOND, 1, 1, DIAMOND_ORES);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5F, 3, 7, () -> Items.DIAMOND, 1, 1, DIAMOND_ORES);
    public static final Block LAPIS_ORE = ore("lapis_ore", 3.0F, 2, 5, () -> Items.LAPIS_LAZULI, 4, 9, LAPIS_ORES);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", 4.5F, 2, 5, () -> Items.LAPIS_LAZULI, 4, 9, LAPIS_ORES);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3.0F, 3, 7, () -> Items.EMERALD, 1, 1, EMERALD_ORES);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5F, 3, 7, () -> Items.EMERALD, 1, 1, EMERALD_ORES);
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore", 3.0F, 2, 5, () -> Items.QUARTZ, 1, 1);
    public static final Block NETHER_GOLD_ORE = ore("nether_gold_ore", 3.0F, 0, 1, () -> Items.GOLD_NUGGET, 2, 6, BlockTags.GOLD_ORES);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(hard(30.0F)), PICK, ORES);
    /**
     * With no loot of its own it always yields its own item, whereas Minecraft's gilded blackstone
     * sometimes drops gold nuggets instead.
     */
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(hard(1.5F)), PICK);

    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block JUNGLE_LOG = log("jungle_log", BlockTags.JUNGLE_LOGS);
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block PALE_OAK_LOG = log("pale_oak_log");
    public static final Block CHERRY_LOG = log("cherry_log");
    public static final Block MANGROVE_LOG = log("mangrove_log");
    public static final Block CRIMSON_STEM = log("crimson_stem");
    public static final Block WARPED_STEM = log("warped_stem");
    public static final Block OAK_WOOD = log("oak_wood");
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log");

    public static final Block OAK_SAPLING = sapling("oak_sapling");
    public static final Block SPRUCE_SAPLING = sapling("spruce_sapling");
    public static final Block BIRCH_SAPLING = sapling("birch_sapling");
    public static final Block JUNGLE_SAPLING = sapling("jungle_sapling");
    public static final Block ACACIA_SAPLING = sapling("acacia_sapling");
    public static final Block DARK_OAK_SAPLING = sapling("dark_oak_sapling");
    public static final Block PALE_OAK_SAPLING = sapling("pale_oak_sapling");
    public static final Block CHERRY_SAPLING = sapling("cherry_sapling");
    public static final Block MANGROVE_PROPAGULE = sapling("mangrove_propagule");
    public static final Block CRIMSON_FUNGUS = plant("crimson_fungus", 0, below(s -> s.is(CRIMSON_NYLIUM) || s.is(WARPED_NYLIUM) || s.is(BlockTags.DIRT)), null);
    public static final Block WARPED_FUNGUS = plant("warped_fungus", 0, below(s -> s.is(CRIMSON_NYLIUM) || s.is(WARPED_NYLIUM) || s.is(BlockTags.DIRT)), null);

    static {
        leaves("oak_leaves", OAK_SAPLING, 20, true);
        leaves("spruce_leaves", SPRUCE_SAPLING, 20, false);
        leaves("birch_leaves", BIRCH_SAPLING, 20, false);
        leaves("jungle_leaves", JUNGLE_SAPLING, 40, false);
        leaves("acacia_leaves", ACACIA_SAPLING, 20, false);
        leaves("dark_oak_leaves", DARK_OAK_SAPLING, 20, true);
        leaves("pale_oak_leaves", PALE_OAK_SAPLING, 20, false);
        leaves("cherry_leaves", CHERRY_SAPLING, 20, false);
        leaves("mangrove_leaves", null, 0, false);
        register("nether_wart_block", new Block(props(1.0F, SoundType.WOOL)), HOE, WART_BLOCKS);
        register("warped_wart_block", new Block(props(1.0F, SoundType.WOOL)), HOE, WART_BLOCKS);
    }

    public static final Block SHROOMLIGHT = register("shroomlight", new Block(props(1.0F, SoundType.WOOL)), HOE);

    public static final Block WHEAT = register("wheat", new CropBlock(crop((s, t) -> ((CropBlock) s.getBlock()).getAge(s) == 7
            ? List.of(new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT_SEEDS, 1 + binomial(3 + fortune(t), 0.5714)))
            : one(Items.WHEAT_SEEDS)), BlockStateProperties.AGE_7, 7));
    public static final Block CARROTS = register("carrots", new CropBlock(crop(ripeCount(() -> Items.CARROT)), BlockStateProperties.AGE_7, 7));
    public static final Block POTATOES = register("potatoes", new CropBlock(crop(ripeCount(() -> Items.POTATO)), BlockStateProperties.AGE_7, 7));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(crop((s, t) -> ((CropBlock) s.getBlock()).getAge(s) == 3
            ? List.of(new ItemStack(Items.BEETROOT), new ItemStack(Items.BEETROOT_SEEDS, 1 + binomial(3 + fortune(t), 0.5714)))
            : one(Items.BEETROOT_SEEDS)), BlockStateProperties.AGE_3, 3));
    /** Its age only reaches 1: at 2 the game turns it into a torchflower. */
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop",
            new CropBlock(crop((s, t) -> one(Items.TORCHFLOWER_SEEDS)), BlockStateProperties.AGE_1, 2));
    public static final Block PITCHER_CROP = register("pitcher_crop", new PitcherCropBlock(crop((s, t) ->
            one(s.getValue(BlockStateProperties.AGE_4) == 4 ? Items.PITCHER_PLANT : Items.PITCHER_POD))));
    public static final Block MELON_STEM = stem("melon_stem", () -> Items.MELON_SEEDS, BlockStateProperties.AGE_7);
    public static final Block PUMPKIN_STEM = stem("pumpkin_stem", () -> Items.PUMPKIN_SEEDS, BlockStateProperties.AGE_7);
    public static final Block ATTACHED_MELON_STEM = stem("attached_melon_stem", () -> Items.MELON_SEEDS, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block ATTACHED_PUMPKIN_STEM = stem("attached_pumpkin_stem", () -> Items.PUMPKIN_SEEDS, BlockStateProperties.HORIZONTAL_FACING);

    /** Sugar cane stands on cane, or on dirt or sand with water beside that block. */
    public static final Block SUGAR_CANE = plant("sugar_cane", 0, (level, pos) -> {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(Blocks.SUGAR_CANE)) return true;
        if (!below.is(BlockTags.DIRT) && !below.is(SAND) && !below.is(RED_SAND)) return false;
        // Only a water block beside the soil counts here; Minecraft also accepts frosted ice and
        // blocks holding water, such as waterlogged ones.
        for (Direction d : Direction.Plane.HORIZONTAL) if (level.getBlockState(pos.below().relative(d)).is(WATER)) return true;
        return false;
    }, null, BlockStateProperties.AGE_15);
    /**
     * Only the block below is checked; Minecraft's cactus also cannot stand with a solid block or
     * lava beside it.
     */
    public static final Block CACTUS = plant("cactus", 0.4F, below(s -> s.is(Blocks.CACTUS) || s.is(SAND) || s.is(RED_SAND)), null,
            BlockStateProperties.AGE_15);
    public static final Block BAMBOO = plant("bamboo", 1.0F, (l, p) -> true, (s, t) -> one(Items.BAMBOO), BlockStateProperties.AGE_1);
    public static final Block BAMBOO_SAPLING = plant("bamboo_sapling", 1.0F, (l, p) -> true, (s, t) -> one(Items.BAMBOO));
    public static final Block KELP = plant("kelp", 0, (l, p) -> true, null, BlockStateProperties.AGE_25);
    public static final Block KELP_PLANT = plant("kelp_plant", 0, (l, p) -> true, (s, t) -> one(Items.KELP));
    public static final Block COCOA = register("cocoa", new CocoaBlock(props(0.2F, SoundType.WOOD).drops((s, t) ->
            List.of(new ItemStack(Items.COCOA_BEANS, s.getValue(CocoaBlock.AGE) == 2 ? 3 : 1)))), AXE);
    public static final Block NETHER_WART = plant("nether_wart", 0, below(s -> s.is(SOUL_SAND)), (s, t) ->
            one(Items.NETHER_WART, s.getValue(BlockStateProperties.AGE_3) == 3 ? 2 + rand(2) + rand(fortune(t)) : 1),
            BlockStateProperties.AGE_3);
    /** Chorus grows on end stone or on chorus plant; a plant may also lean on a plant beside it. */
    public static final Block CHORUS_PLANT = plant("chorus_plant", 0.4F, (level, pos) -> {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(END_STONE) || below.is(Blocks.CHORUS_PLANT)) return true;
        for (Direction d : Direction.Plane.HORIZONTAL) if (level.getBlockState(pos.relative(d)).is(Blocks.CHORUS_PLANT)) return true;
        return false;
    }, (s, t) -> rand(1) == 0 ? List.of() : one(Items.CHORUS_FRUIT));
    public static final Block CHORUS_FLOWER = plant("chorus_flower", 0.4F, below(s -> s.is(END_STONE) || s.is(CHORUS_PLANT)), null,
            BlockStateProperties.AGE_5);
    public static final Block SWEET_BERRY_BUSH = plant("sweet_berry_bush", 0, below(s -> s.is(BlockTags.DIRT) || s.is(FARMLAND)), (s, t) -> {
        int age = s.getValue(BlockStateProperties.AGE_3);
        return age < 2 ? List.of() : one(Items.SWEET_BERRIES, age == 3 ? 2 + rand(1) : 1 + rand(1));
    }, BlockStateProperties.AGE_3);
    public static final Block WEEPING_VINES = plant("weeping_vines", 0, (l, p) -> true, vines(() -> Items.WEEPING_VINES), BlockStateProperties.AGE_25);
    public static final Block WEEPING_VINES_PLANT = plant("weeping_vines_plant", 0, (l, p) -> true, vines(() -> Items.WEEPING_VINES));
    public static final Block TWISTING_VINES = plant("twisting_vines", 0, (l, p) -> true, vines(() -> Items.TWISTING_VINES), BlockStateProperties.AGE_25);
    public static final Block TWISTING_VINES_PLANT = plant("twisting_vines_plant", 0, (l, p) -> true, vines(() -> Items.TWISTING_VINES));
    public static final Block CAVE_VINES = plant("cave_vines", 0, (l, p) -> true, glowBerries(), BlockStateProperties.AGE_25, CaveVines.BERRIES);
    public static final Block CAVE_VINES_PLANT = plant("cave_vines_plant", 0, (l, p) -> true, glowBerries(), CaveVines.BERRIES);

    public static final Block COBWEB = register("cobweb", new Block(props(4.0F, SoundType.WOOL).requiresCorrectToolForDrops()
            .drops((s, t) -> silk(t) || t.getItem() instanceof ShearsItem ? self(s) : one(Items.STRING))));
    public static final Block GLASS = glass("glass");
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(props(0.3F, SoundType.GLASS)));
    public static final Block GLASS_PANE = glass("glass_pane");
    public static final DyedBlocks STAINED_GLASS = dyed("stained_glass");
    public static final DyedBlocks STAINED_GLASS_PANE = dyed("stained_glass_pane");
    public static final Block GLOWSTONE = register("glowstone", new Block(props(0.3F, SoundType.GLASS)
            .drops(silkOr((s, t) -> one(Items.GLOWSTONE_DUST, Math.min(4, 2 + rand(2) + rand(fortune(t))))))));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(props(0.3F, SoundType.GLASS)
            .drops(silkOr((s, t) -> one(Items.PRISMARINE_CRYSTALS, Math.min(5, 2 + rand(1) + rand(fortune(t))))))));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(props(0.3F, SoundType.GLASS)));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new Block(props(0.3F, SoundType.WOOD)));
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", new Block(props(0.3F, SoundType.WOOD)));
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", new Block(props(0.3F, SoundType.WOOD)));
    public static final Block SLIME_BLOCK = register("slime_block", new Block(props(0, SoundType.WOOL)));
    public static final Block HONEY_BLOCK = register("honey_block", new Block(props(0, SoundType.WOOL)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(props(3.0F, SoundType.WOOD)), AXE);
    public static final Block RED_BED = register("red_bed", new BedBlock(props(0.2F, SoundType.WOOL)));
    public static final Block CHEST = register("chest", new ChestBlock(props(2.5F, SoundType.WOOD)), AXE);

    static {
        for (String color : COLORS) {
            register(color + "_wool", new Block(props(0.8F, SoundType.WOOL)), BlockTags.WOOL);
            register(color + "_carpet", new Block(props(0.1F, SoundType.WOOL)), BlockTags.WOOL_CARPETS);
        }
        needs(1, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE);
        needs(2, GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
                EMERALD_ORE, DEEPSLATE_EMERALD_ORE);
        needs(3, OBSIDIAN, ANCIENT_DEBRIS);
        for (Block b : new Block[] {BAMBOO, BAMBOO_SAPLING, CHORUS_PLANT, CHORUS_FLOWER}) b.tag(AXE);
        try {
            Class.forName(Items.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Blocks() {}

    /** Tool tier a block needs to drop: 1 stone, 2 iron, 3 diamond. */
    private static void needs(int tier, Block... blocks) {
        for (Block b : blocks) {
            b.tag(BlockTags.INCORRECT_FOR_WOODEN_TOOL, BlockTags.INCORRECT_FOR_GOLD_TOOL);
            if (tier >= 2) b.tag(BlockTags.INCORRECT_FOR_STONE_TOOL);
            if (tier >= 3) b.tag(BlockTags.INCORRECT_FOR_IRON_TOOL);
        }
    }

    private static TagKey<Block> tag(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace, path));
    }

    @SafeVarargs
    private static <B extends Block> B register(String id, B block, TagKey<Block>... tags) {
        block.tag(tags);
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }

    private static Properties props(float hardness, SoundType sound) { return Properties.of().strength(hardness).sound(sound); }

    private static Properties hard(float hardness) { return props(hardness, SoundType.STONE).requiresCorrectToolForDrops(); }

    private static Properties crop(Loot loot) { return props(0, SoundType.CROP).drops(loot); }

    @SafeVarargs
    private static Block ore(String id, float hardness, int minXp, int maxXp, Supplier<Item> drop, int min, int max, TagKey<Block>... tags) {
        Loot loot = silkOr((s, t) -> one(drop.get(), (min + rand(max - min)) * (1 + Math.max(0, rand(fortune(t) + 1) - 1))));
        Block ore = register(id, new DropExperienceBlock(minXp, maxXp, hard(hardness).drops(loot)), PICK, ORES);
        ore.tag(tags);
        return ore;
    }

    @SafeVarargs
    private static Block log(String id, TagKey<Block>... tags) {
        Block log = register(id, new Block(props(2.0F, SoundType.WOOD)), AXE, BlockTags.LOGS, LEAF_DECAY_ANCHORS);
        log.tag(tags);
        return log;
    }

    private static Block sapling(String id) { return register(id, new SaplingBlock(props(0, SoundType.GRASS))); }

    /** Natural leaves drop their sapling 1 in saplingChance, sticks 1 in 50, apples 1 in 200; shears or silk give the leaves. */
    private static void leaves(String id, Block sapling, int saplingChance, boolean apples) {
        Block leaves = register(id, new Block(props(0.2F, SoundType.GRASS).drops(shearsOr((s, t) -> {
            List<ItemStack> out = new ArrayList<>();
            // Fortune is ignored in all three chances here, while Minecraft's leaf loot raises the
            // sapling, stick and apple chances with fortune.
            if (sapling != null && rand(saplingChance - 1) == 0) out.add(new ItemStack(sapling.asItem()));
            if (rand(49) == 0) out.add(new ItemStack(Items.STICK, 1 + rand(1)));
            if (apples && rand(199) == 0) out.add(new ItemStack(Items.APPLE));
            return out;
        })), BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT), HOE, BlockTags.LEAVES);
        leaves.registerDefaultState(leaves.defaultBlockState().setValue(BlockStateProperties.DISTANCE, 7));
    }

    /** A stem drops 0-3 seeds, likelier the older it is; attached stems count as fully grown. */
    private static Block stem(String id, Supplier<Item> seeds, Property<?> property) {
        return plant(id, 0, below(s -> s.is(FARMLAND)), (s, t) -> {
            int age = s.hasProperty(BlockStateProperties.AGE_7) ? s.getValue(BlockStateProperties.AGE_7) : 7;
            int n = binomial(3, (age + 1) / 15.0);
            return n == 0 ? List.of() : one(seeds.get(), n);
        }, property);
    }

    private static Block glass(String id) { return register(id, new Block(props(0.3F, SoundType.GLASS).drops(silkOr(NONE)))); }

    private static DyedBlocks dyed(String suffix) {
        List<Block> out = new ArrayList<>();
        for (String color : COLORS) out.add(glass(color + "_" + suffix));
        return new DyedBlocks(List.copyOf(out));
    }

    private static Block plant(String id, float hardness, BiPredicate<LevelReader, BlockPos> soil, Loot loot, Property<?>... properties) {
        Properties p = props(hardness, SoundType.GRASS);
        if (loot != null) p.drops(loot);
        return register(id, new Plant(p, soil, properties));
    }

    private static BiPredicate<LevelReader, BlockPos> below(Predicate<BlockState> soil) {
        return (level, pos) -> soil.test(level.getBlockState(pos.below()));
    }

    private static Loot ripeCount(Supplier<Item> produce) {
        return (s, t) -> one(produce.get(), ((CropBlock) s.getBlock()).getAge(s) == 7 ? 1 + binomial(3 + fortune(t), 0.5714) : 1);
    }

    /**
     * A flat 1 in 3 whatever the fortune level, where Minecraft raises this chance with fortune.
     */
    private static Loot vines(Supplier<Item> item) { return shearsOr((s, t) -> rand(2) == 0 ? one(item.get()) : List.of()); }

    private static Loot glowBerries() { return (s, t) -> CaveVines.hasGlowBerries(s) ? one(Items.GLOW_BERRIES) : List.of(); }

    private static Loot silkOr(Supplier<Item> item) { return silkOr((s, t) -> one(item.get())); }

    private static Loot silkOr(Loot otherwise) { return (s, t) -> silk(t) ? self(s) : otherwise.drops(s, t); }

    private static Loot shearsOr(Loot otherwise) {
        return (s, t) -> silk(t) || t.getItem() instanceof ShearsItem ? self(s) : otherwise.drops(s, t);
    }

    private static boolean silk(ItemStack tool) { return tool.getEnchantments().containsKey(Enchantments.SILK_TOUCH); }

    private static int fortune(ItemStack tool) { return tool.getEnchantments().getOrDefault(Enchantments.FORTUNE, 0); }

    private static List<ItemStack> self(BlockState state) { return one(state.getBlock().asItem()); }

    private static List<ItemStack> one(Item item) { return one(item, 1); }

    private static List<ItemStack> one(Item item, int count) { return List.of(new ItemStack(item, count)); }

    /** Uniform in 0..max. */
    private static int rand(int max) { return ThreadLocalRandom.current().nextInt(max + 1); }

    private static int binomial(int n, double p) {
        int k = 0;
        for (int i = 0; i < n; i++) if (ThreadLocalRandom.current().nextDouble() < p) k++;
        return k;
    }

    /** A plant that stands only where its soil rule allows. */
    private static final class Plant extends Block {
        private final BiPredicate<LevelReader, BlockPos> soil;

        Plant(Properties properties, BiPredicate<LevelReader, BlockPos> soil, Property<?>... stateProperties) {
            super(properties, stateProperties);
            this.soil = soil;
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return soil.test(level, pos); }
    }
}
