// Stand-in host for Minecraft, Fabric Loader and NeoForge (no registry serves them): a headless game that loads
// the mod as the chosen loader does and runs one command per line from standard input.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class Host {
    private final boolean fabric;
    private final Minecraft mc = new Minecraft(Path.of("").toAbsolutePath());
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final Set<BlockPos> touched = new HashSet<>();
    private ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;
    private int screenshots;

    private Host(boolean fabric) {
        this.fabric = fabric;
    }

    public static void main(String[] args) throws Exception {
        boolean fabric = args.length == 1 && args[0].equals("fabric");
        if (!fabric && !(args.length == 1 && args[0].equals("neoforge"))) {
            System.err.println("usage: host.Host fabric|neoforge");
            System.exit(2);
        }
        // Fabric Loader applies Mixins inside its own Knot class loader as classes load, but here
        // a Java agent on the system class loader does it, so the fabric mode refuses to start
        // unless the agent's premain has set this property.
        if (fabric && System.getProperty("mixin.service") == null) {
            System.err.println("fabric needs the Mixin agent: java -javaagent:stubs.jar ...");
            System.exit(2);
        }
        Host host = start(fabric);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(host.exec(line));
        }
    }

    /** Starts the game as the given loader does, in the current directory. */
    public static Host start(boolean fabric) throws Exception {
        Host host = new Host(fabric);
        host.start();
        return host;
    }

    /** Runs one command line and returns what it printed. */
    public String exec(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            run(line.strip().split("\\s+"), line.strip());
        } catch (Exception e) {
            System.out.println("error: " + e);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public ServerLevel level() { return level; }
    public ServerPlayer player() { return player; }
    public Minecraft minecraft() { return mc; }

    private void start() throws Exception {
        if (fabric) net.fabricmc.loader.impl.ModLoader.load();
        else net.neoforged.fml.ModLoader.load(Dist.CLIENT);
        mc.options.load();
        mc.reloadResourcePacks();
        connect(true);
        System.out.println("ready: " + (fabric ? "fabric" : "neoforge"));
    }

    private void run(String[] a, String line) throws Exception {
        Screen before = mc.gui.screen();
        switch (a[0]) {
            case "setblock" -> set(pos(a, 1), state(a[4]));
            // Unlike the game's fill command, which refuses regions over its block limit (32768 by
            // default), this fills a box of any size, calling set once per position.
            case "fill" -> {
                BlockState state = state(a[7]);
                BlockPos from = pos(a, 1), to = pos(a, 4);
                for (BlockPos p : box(from, to)) set(p, state);
            }
            case "give" -> give(a);
            case "tp" -> player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "gamemode" -> {
                gameType = GameType.valueOf(a[1].toUpperCase(Locale.ROOT));
                player.setGameMode(gameType);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) System.out.println("tick " + level.getGameTime() + ": broke " + tick());
            }
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            case "mine" -> mine(pos(a, 1));
            case "look" -> look(pos(a, 1));
            case "key" -> key(line.substring(4).strip());
            case "screen" -> screen();
            case "click" -> {
                if (a.length == 3 && a[1].matches("\\d+") && a[2].matches("\\d+")) clickAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                else click(line.substring(6).strip());
            }
            case "scroll" -> System.out.println((mc.gui.screen().mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0,
                    Double.parseDouble(a[3])) ? "scrolled " : "not scrolled ") + a[3]);
            case "type" -> type(line.substring(5).strip());
            case "esc" -> mc.keyPress(InputConstants.Type.KEYSYM.getOrCreate(256));
            case "modmenu" -> modMenu();
            case "connect" -> connect(a[1].equals("local"));
            case "disconnect" -> {
                mc.disconnect();
                System.out.println("disconnected");
            }
            case "lang" -> {
                mc.getLanguageManager().setSelected(a[1]);
                mc.reloadResourcePacks();
            }
            case "block" -> System.out.println(level.getBlockState(pos(a, 1)));
            case "count" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(id(a[1]));
                System.out.println(touched.stream().filter(p -> level.getBlockState(p).is(block)).count());
            }
            case "inv" -> inventory();
            case "entities" -> entities();
            default -> System.out.println("unknown command");
        }
        Screen after = mc.gui.screen();
        if (after != before) System.out.println("screen: " + (after == null ? "none" : after.getClass().getSimpleName()));
    }

    /** Joins the client to the server: integrated (singleplayer) or as if remote, where getSingleplayerServer() is null. */
    private void connect(boolean local) {
        mc.disconnect();
        ServerPlayer old = player;
        player = new ServerPlayer(level);
        player.setGameMode(gameType);
        if (old == null) {
            player.setPos(0.5, 64, 0.5);
        } else {
            player.setPos(old.getX(), old.getY(), old.getZ());
            Inventory from = old.getInventory(), to = player.getInventory();
            for (int i = 0; i < from.getContainerSize(); i++) to.setItem(i, from.getItem(i));
        }
        Connection connection = new Connection();
        new ClientCommonPacketListenerImpl(mc, connection);
        mc.join(connection, player, new ClientLevel(level), local ? server : null);
        server.getPlayerList().placeNewPlayer(connection, player);
        System.out.println("connected " + (local ? "local" : "remote"));
    }

    /** One game tick: the server, then the client. Returns the blocks that went from something to air. */
    private int tick() {
        List<BlockPos> solid = new ArrayList<>();
        for (BlockPos p : touched) if (!level.getBlockState(p).isAir()) solid.add(p);
        server.tickServer(() -> true);
        mc.tick();
        int broken = 0;
        for (BlockPos p : solid) if (level.getBlockState(p).isAir()) broken++;
        return broken;
    }

    /** Digs as a held attack button would: the block's progress per tick, then ticks until it breaks. */
    private void mine(BlockPos pos) {
        face(pos);
        BlockState state = level.getBlockState(pos);
        float progress = state.getDestroyProgress(player, level, pos);
        System.out.printf(Locale.ROOT, "progress %.4f per tick%n", progress);
        if (state.isAir() || progress <= 0) {
            System.out.println("cannot break");
            return;
        }
        player.gameMode.startDestroyBlock(pos);
        int ticks = 1;
        for (; player.gameMode.isDestroyingBlock(); ticks++) tick();
        System.out.println(level.getBlockState(pos).isAir() ? "broken after " + ticks + " ticks" : "not broken");
    }

    /** Turns the player so the crosshair (from the eyes) points at the block's centre. */
    private void face(BlockPos pos) {
        double dx = pos.getX() + 0.5 - player.getX(), dz = pos.getZ() + 0.5 - player.getZ();
        double dy = pos.getY() + 0.5 - player.getY() - player.getEyeHeight();
        player.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    private void look(BlockPos pos) {
        face(pos);
        SubmitNodeCollector collector = mc.levelRenderer.renderLevel(pos);
        System.out.println(collector.shapeOutlines().size() + " outlines");
        for (SubmitNodeCollector.ShapeOutline o : collector.shapeOutlines()) {
            for (AABB b : o.boxes()) {
                System.out.printf(Locale.ROOT, "outline %.2f %.2f %.2f .. %.2f %.2f %.2f color %08x%n",
                        b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ, o.color());
            }
        }
    }

    private void key(String name) {
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.getName().equals(name)) {
                mc.keyPress(mapping.getKey());
                System.out.println("pressed " + mapping.getKey().getName());
                return;
            }
        }
        System.out.println("no key mapping " + name);
    }

    private void screen() throws Exception {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            System.out.println("no screen; overlay: " + (mc.gui.hud.overlayMessage() == null ? "none" : mc.gui.hud.overlayMessage().getString()));
            return;
        }
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget w : screen.children()) {
            if (!w.visible) continue;
            System.out.println("  " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\""
                    + (w instanceof EditBox box ? " value=\"" + box.getValue() + "\"" : "") + (w.active ? "" : " inactive")
                    + " at " + w.getX() + "," + w.getY());
        }
        // A screenshot in the game copies the window's framebuffer; here the screen is drawn into
        // a fixed Gui.WIDTH by Gui.HEIGHT image over a dark fill, with the mouse placed at -1,-1.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        g.fill(0, 0, Gui.WIDTH, Gui.HEIGHT, 0xFF202020);
        screen.extractRenderState(g, -1, -1, 0);
        Path file = Path.of("screenshots", "screen-" + ++screenshots + ".png");
        Files.createDirectories(file.getParent());
        ImageIO.write(g.image(), "png", file.toFile());
        System.out.println("saved " + file);
    }

    /** The visible widget whose label is the given text, or else the first whose label starts with it. */
    private AbstractWidget widget(String label) {
        Screen screen = mc.gui.screen();
        if (screen == null) throw new IllegalStateException("no screen");
        AbstractWidget prefix = null;
        for (AbstractWidget w : screen.children()) {
            String text = w.getMessage().getString();
            if (!w.visible) continue;
            if (text.equals(label)) return w;
            if (prefix == null && text.startsWith(label)) prefix = w;
        }
        if (prefix == null) throw new IllegalArgumentException("no widget \"" + label + "\"");
        return prefix;
    }

    private void click(String label) {
        AbstractWidget w = widget(label);
        // In the game a click lands wherever the cursor is, and a release follows the press; here
        // only the press is sent, and it goes to the widget's centre.
        boolean handled = mc.gui.screen().mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), false);
        System.out.println((handled ? "clicked \"" : "not clicked \"") + w.getMessage().getString() + "\"");
    }

    /** A left click at a screen point, for what is drawn there rather than a labelled widget (list rows, scrollbars). */
    private void clickAt(int x, int y) {
        Screen screen = mc.gui.screen();
        if (screen == null) throw new IllegalStateException("no screen");
        System.out.println((screen.mouseClicked(new MouseButtonEvent(x, y, 0), false) ? "clicked " : "not clicked ") + x + " " + y);
    }

    /** Selects all of the labelled box's text and types over it; the label is the longest box label the line starts with. */
    private void type(String rest) {
        // The game types through key and character events one at a time; here the box is emptied
        // and the rest inserted at once, e.g. "Name Foo bar" against a box labelled "Name" matches
        // "Name " and leaves the value "Foo bar".
        EditBox target = null;
        for (AbstractWidget w : mc.gui.screen().children()) {
            String label = w.getMessage().getString();
            if (w instanceof EditBox box && w.visible && rest.startsWith(label + " ")
                    && (target == null || label.length() > target.getMessage().getString().length())) target = box;
        }
        if (target == null) throw new IllegalArgumentException("no text box for \"" + rest + "\"");
        target.setValue("");
        target.insertText(rest.substring(target.getMessage().getString().length() + 1));
        System.out.println("\"" + target.getMessage().getString() + "\" = \"" + target.getValue() + "\"");
    }

    /** The mod list's config button: Mod Menu's entrypoint on Fabric, the IConfigScreenFactory extension on NeoForge. */
    private void modMenu() {
        // Mod Menu builds a screen only for the mod whose config button is pressed; here every
        // mod's factory is called and the first screen in the list is opened, so any other screens
        // are built and then dropped.
        Screen parent = mc.gui.screen();
        List<Screen> screens = new ArrayList<>();
        if (fabric) {
            for (ModMenuApi api : net.fabricmc.loader.impl.ModLoader.entrypoints("modmenu", ModMenuApi.class)) {
                screens.add(api.getModConfigScreenFactory().create(parent));
            }
        } else {
            ModList.get().forEachModContainer((id, container) -> container.getCustomExtension(IConfigScreenFactory.class)
                    .ifPresent(factory -> screens.add(factory.createScreen(container, parent))));
        }
        if (screens.isEmpty()) System.out.println("no config screen");
        else mc.gui.setScreen(screens.get(0));
    }

    /**
     * Reads the item id, an optional count and then damage=, can_break= and enchant=id:level,...
     * words, unlike the game's give command, which names a target player and reads such data as
     * bracketed item components.
     */
    private void give(String[] a) {
        int count = a.length > 2 && a[2].matches("\\d+") ? Integer.parseInt(a[2]) : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id(a[1])), count);
        for (int i = 2; i < a.length; i++) {
            if (a[i].startsWith("damage=")) {
                stack.setDamageValue(Integer.parseInt(a[i].substring(7)));
            } else if (a[i].startsWith("can_break=")) {
                stack.setCanBreak(Arrays.stream(a[i].substring(10).split(",")).map(b -> BuiltInRegistries.BLOCK.getValue(id(b))).collect(Collectors.toSet()));
            } else if (a[i].startsWith("enchant=")) {
                for (String e : a[i].substring(8).split(",")) {
                    String[] nl = e.split(":(?=\\d+$)");
                    stack.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, id(nl[0]))), Integer.parseInt(nl[1]));
                }
            }
        }
        // Into the first hotbar slot, which becomes the selected one; what it held goes back into the inventory.
        player.getInventory().add(player.getInventory().getItem(0));
        player.getInventory().setItem(0, stack);
        player.getInventory().setSelectedSlot(0);
        System.out.println("holding " + describe(stack));
    }

    private void inventory() {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (!inv.getItem(i).isEmpty()) System.out.println("slot " + i + (inv.getItem(i) == inv.getSelectedItem() ? "*" : "") + ": " + describe(inv.getItem(i)));
        }
        System.out.println("xp " + player.totalExperience);
    }

    private void entities() {
        for (Entity e : level.getEntitiesOfClass(Entity.class, new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7))) {
            String what = e instanceof ItemEntity item ? "item " + describe(item.getItem())
                    : e instanceof ExperienceOrb orb ? "xp orb " + orb.getValue() : e.getClass().getSimpleName();
            System.out.printf(Locale.ROOT, "%s at %.1f %.1f %.1f%n", what, e.getX(), e.getY(), e.getZ());
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder out = new StringBuilder(stack.toString());
        if (stack.isDamageableItem()) out.append(" damage ").append(stack.getDamageValue()).append('/').append(stack.getMaxDamage());
        stack.getEnchantments().forEach((k, v) -> out.append(' ').append(k.identifier()).append(' ').append(v));
        return out.toString();
    }

    private void set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        // The area the commands touched, one block wider, is where count and tick look for blocks.
        for (BlockPos p : box(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) touched.add(p);
    }

    private static List<BlockPos> box(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) out.add(new BlockPos(x, y, z));
        return out;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Identifier id(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? Identifier.fromNamespaceAndPath("minecraft", text)
                : Identifier.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }

    /** id[name=value,...] as the setblock command reads it. */
    private static BlockState state(String text) {
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(id(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) throw new IllegalArgumentException("unknown block " + text);
        BlockState state = block.defaultBlockState();
        if (bracket < 0) return state;
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no property " + kv[0]));
            state = with(state, property, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("bad value " + value)));
    }
}
