// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: options, GUI, renderers, language, and while in a world its player, level and connection. */
public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final Options options;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final Set<String> resourceNamespaces = new TreeSet<>(Set.of("minecraft"));
    /** Assets are read from assets/<namespace>/<path> on the classpath, for the namespaces whose packs are loaded. */
    private final ResourceManager resourceManager = new ResourceManager() {
        @Override public Set<String> getNamespaces() { return resourceNamespaces; }

        @Override public Optional<InputStream> getResource(Identifier location) {
            if (!resourceNamespaces.contains(location.namespace())) return Optional.empty();
            return Optional.ofNullable(Minecraft.class.getResourceAsStream("/assets/" + location.namespace() + "/" + location.path()));
        }
    };
    public Player player;
    public ClientLevel level;
    private Connection connection;
    private MinecraftServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        instance = this;
        options = new Options(gameDirectory);
    }

    public static Minecraft getInstance() { return instance; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Loads a mod's assets as a resource pack: NeoForge does this for every mod, Fabric Loader alone does not. */
    public void addResourcePack(String namespace) { resourceNamespaces.add(namespace); }

    public void reloadResourcePacks() { languageManager.onResourceManagerReload(resourceManager); }

    /** Enters a world as player over connection; integratedServer is null when the server is remote. */
    public void join(Connection connection, Player player, ClientLevel level, MinecraftServer integratedServer) {
        this.connection = connection;
        this.player = player;
        this.level = level;
        this.singleplayerServer = integratedServer;
    }

    public void disconnect() {
        if (connection == null) return;
        connection.disconnect(new DisconnectionDetails(Component.translatable("disconnect.quitting")));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        player = null;
        level = null;
        singleplayerServer = null;
    }

    /** A key press: the open screen gets it, otherwise the key mapping bound to that key. */
    public void keyPress(InputConstants.Key key) {
        if (gui.screen() != null) gui.screen().keyPressed(key.value());
        else KeyMapping.click(key);
    }

    public void tick() {
        if (connection != null) connection.deliver();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
