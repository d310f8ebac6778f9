/*
 * Drives a host game started for Fabric through Game helpers: "key" presses a binding, "tick" runs
 * a client tick, "screen" reports the open screen and overlay, and "esc", "modmenu" and "lang"
 * change the UI. One game is started for the whole class and shared by all tests; each test starts
 * with screens closed, but Config statics and the options file carry over, so tests that need a
 * menu set Config.lastMenu themselves.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.drabenix.exothermbutanyminer.client.ChunkScreen;
import com.drabenix.exothermbutanyminer.client.ConfigScreen;
import com.drabenix.exothermbutanyminer.client.ExtrasScreen;
import com.drabenix.exothermbutanyminer.mixin.CategorySortOrderAccessor;

import host.Host;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Key binds, mode toggle, menu key, mod-list screen and translations on Fabric: client entrypoint, OptionsKeysMixin, ClientTickMixin, Mod Menu, LanguageReloadMixin. */
class FabricClientTest {

    /**
     * Shared by every test; set once in start.
     */
    static Host game;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(true);
    }

    @BeforeEach
    void closeScreens() {
        Game.closeScreens(game);
    }

    static Screen screen() {
        return game.minecraft().gui.screen();
    }

    @Test
    void keysAddedOnceInTheirCategoryAndSavedBindingWins() throws Exception {
        // Saves a P binding for the menu key to options.txt in the working directory, then reloads
        // options: the key must still appear once, bound to P, while the toggle key keeps left
        // Alt.
        Files.writeString(Path.of("options.txt"), "key_key.exothermbutanyminer.open_menu:key.keyboard.p\n");
        game.minecraft().options.load();
        assertEquals(1, Arrays.stream(game.minecraft().options.keyMappings)
                .filter(k -> k.getName().equals("key.exothermbutanyminer.open_menu")).count(), "second load adds nothing");
        assertEquals("pressed key.keyboard.p\n", game.exec("key key.exothermbutanyminer.open_menu"));
        assertEquals("pressed key.keyboard.left.alt\n", game.exec("key key.exothermbutanyminer.toggle_chain"));
        // The accessor reads the game's key-category sort order; the mod's exotherm:main category
        // must have been registered in it.
        assertTrue(CategorySortOrderAccessor.exotherm$sortOrder().stream()
                .anyMatch(c -> c.id().equals(Identifier.fromNamespaceAndPath("exotherm", "main"))));
    }

    @Test
    void toggleKeyCyclesSavesAndFlashes() throws Exception {
        // A first tick and a cleared overlay, so the overlay read below can only come from this
        // press.
        game.exec("tick");
        game.minecraft().gui.hud.setOverlayMessage(null, false);
        Game.run(game, "key key.exothermbutanyminer.toggle_chain", "tick");
        assertEquals("tunnel", Config.lastMenu);
        // The toggle writes the file at once, read here through the path FabricConfigSyncTest also
        // uses.
        assertTrue(Files.readString(FabricConfigSyncTest.FILE).contains("\"lastMenu\": \"tunnel\""));
        assertEquals("no screen; overlay: Tunnel mode (no sneak)\n", game.exec("screen"));
        // The cycle goes on to chunk and back to vein; an unknown value restarts at vein.
        Config.toggleMode();
        assertEquals("chunk", Config.lastMenu);
        Config.toggleMode();
        assertEquals("vein", Config.lastMenu);
        Config.lastMenu = "bogus";
        Config.toggleMode();
        assertEquals("vein", Config.lastMenu);
    }

    @Test
    void menuKeyOpensLastMenuOnlyWithNoScreen() {
        // With no screen open, one press and one tick open the screen for lastMenu: ConfigScreen
        // here, ExtrasScreen for tunnel.
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick");
        assertInstanceOf(ConfigScreen.class, screen());
        game.exec("esc");
        Config.lastMenu = "tunnel";
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick");
        assertInstanceOf(ExtrasScreen.class, screen());
        game.exec("esc");
        Config.lastMenu = "chunk";
        // A press still queued when a screen opens is dropped.
        Game.run(game, "key key.exothermbutanyminer.open_menu", "modmenu");
        Screen open = screen();
        game.exec("tick");
        assertSame(open, screen());
    }

    @Test
    void modMenuScreenFollowsLastMenuAndReturnsToParent() {
        Config.lastMenu = "tunnel";
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick");
        Screen parent = screen();
        // Mod Menu opens a new screen for lastMenu with the open screen as its parent; esc must
        // return to that exact instance.
        game.exec("modmenu");
        assertInstanceOf(ExtrasScreen.class, screen());
        assertNotSame(parent, screen());
        game.exec("esc");
        assertSame(parent, screen());
        Config.lastMenu = "chunk";
        game.exec("modmenu");
        // The chunk menu maps to ChunkScreen.
        assertInstanceOf(ChunkScreen.class, screen());
    }

    @Test
    void languageReloadKeepsBundledTranslations() {
        // Switching to de_de reloads the languages.
        game.exec("lang de_de");
        // No de_de is bundled: the mod's keys fall back to en_us, the game's own keys still resolve.
        assertEquals("Chunk Digging", Component.translatable("gui.exothermbutanyminer.chunk_mode.title").getString());
        assertEquals("Done", Component.translatable("gui.done").getString());
    }
}
