/*
 * Starts one NeoForge game for the whole class and runs its tests in it, driving the host's key,
 * tick, esc, modmenu, lang and screen commands. The checks look at Config, the saved config file
 * and the open screen. Because the tests share the game, each begins with Game.closeScreens, so it
 * starts with no screen and vein mode whatever the previous test left.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.drabenix.exothermbutanyminer.client.ConfigScreen;
import com.drabenix.exothermbutanyminer.client.ExtrasScreen;

import host.Host;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Key binds, mode toggle, menu key and mod-list screen on NeoForge: RegisterKeyMappingsEvent, the client tick listener, IConfigScreenFactory. */
class NeoClientTest {

    /**
     * Shared by every test here, so language, overlay and options set by one test stay for the
     * next.
     */
    static Host game;

    @BeforeAll
    static void start() throws Exception {
        game = Game.start(false);
    }

    @BeforeEach
    void closeScreens() {
        // configScreenFactoryOpensTheVeinMenuAndReturnsToParent ends with a screen open and
        // lastMenu set to tunnel, so without this the next test would start in that state.
        Game.closeScreens(game);
    }

    static Screen screen() {
        // Null while no screen is open.
        return game.minecraft().gui.screen();
    }

    @Test
    void keysRegisteredInTheirCategory() {
        // The key command prints the bound key's saved name: with the stub, O (code 79) plus 32
        // gives "o".
        assertEquals("pressed key.keyboard.o\n", game.exec("key key.exothermbutanyminer.open_menu"));
        assertEquals("pressed key.keyboard.left.alt\n", game.exec("key key.exothermbutanyminer.toggle_chain"));
        // A second registration of the mod's category must fail, which shows the mod already
        // registered exotherm:main.
        assertThrows(IllegalArgumentException.class,
                () -> KeyMapping.Category.register(Identifier.fromNamespaceAndPath("exotherm", "main")), "already registered");
    }

    @Test
    void toggleKeySavesAndFlashesInTheModsLanguage() throws Exception {
        Game.run(game, "lang de_de", "tick");
        // Clears any overlay left by an earlier test, so the screen command reports only this
        // toggle.
        game.minecraft().gui.hud.setOverlayMessage(null, false);
        Game.run(game, "key key.exothermbutanyminer.toggle_chain", "tick");
        // closeScreens left vein mode, so one toggle moves to tunnel.
        assertEquals("tunnel", Config.lastMenu);
        assertTrue(Files.readString(FabricConfigSyncTest.FILE).contains("\"lastMenu\": \"tunnel\""));
        // The overlay text is English although the game language is de_de.
        assertEquals("no screen; overlay: Tunnel mode (no sneak)\n", game.exec("screen"));
    }

    @Test
    void menuKeyOpensLastMenuOnlyWithNoScreen() {
        Config.lastMenu = "tunnel";
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick");
        assertInstanceOf(ExtrasScreen.class, screen());
        game.exec("esc");
        // The press is only queued here and modmenu opens a screen before the tick runs it.
        Game.run(game, "key key.exothermbutanyminer.open_menu", "modmenu");
        Screen open = screen();
        game.exec("tick");
        // With a screen already open, the queued press opens nothing and the screen is the same
        // object.
        assertSame(open, screen());
    }

    @Test
    void configScreenFactoryOpensTheVeinMenuAndReturnsToParent() {
        Config.lastMenu = "tunnel";
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick");
        Screen parent = screen();
        // Opened from the tunnel menu, modmenu still gives the vein menu.
        game.exec("modmenu");
        assertInstanceOf(ConfigScreen.class, screen());
        game.exec("esc");
        // Esc returns to the very ExtrasScreen instance it was opened from.
        assertSame(parent, screen());
    }
}
