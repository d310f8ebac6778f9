package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;
import com.drabenix.exothermbutanyminer.NeoConfigSync;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * NeoForge client layer: config GUI, menu and mode toggle keys, config-sync apply.
 * The keys use {@link #resolveKeyboardInputType()} to find the keyboard input type by name.
 * Never loaded on a dedicated server.
 */
@Mod(value = "exothermbutanyminer", dist = Dist.CLIENT)
public final class AnyminerNeoForgeClient {

    private static KeyMapping openMenu;
    private static KeyMapping toggleChain;

    public AnyminerNeoForgeClient(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (c, parent) -> new ConfigScreen(parent));
        // The client payload handler is added only here, so the sync is applied only by clients.
        modBus.addListener(NeoConfigSync::registerClientPayloads);
        modBus.addListener(this::registerKeys);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onLogout);
        NeoVeinPreview.register();
        ModeFlash.snap(); // read the loaded config flags once so the HUD starts coherent
    }

    private void registerKeys(RegisterKeyMappingsEvent event) {
        KeyMapping.Category category = exothermCategory();
        openMenu = new KeyMapping(
                "key.exothermbutanyminer.open_menu",
                resolveKeyboardInputType(),
                GLFW.GLFW_KEY_O,
                category);
        event.register(openMenu);
        toggleChain = new KeyMapping(
                "key.exothermbutanyminer.toggle_chain",
                resolveKeyboardInputType(),
                GLFW.GLFW_KEY_LEFT_ALT,
                category);
        event.register(toggleChain);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Key mappings are created in a mod-bus event, which may arrive after ticks have started.
        if (openMenu == null || toggleChain == null) return; // keys not registered yet
        // Drains every queued press. Two presses in one tick toggle twice and cancel out.
        while (toggleChain.consumeClick()) {
            // Remote servers own modes. Client singleplayer is this host's world.
            if (client.player == null || Config.syncedFromServer) continue;
            Config.toggleMode();
            Config.save();
        }
        while (openMenu.consumeClick()) {
            // The menu key does nothing while any screen is open.
            if (client.gui.screen() != null) continue;
            // Any other lastMenu value, including null, opens ConfigScreen.
            if ("tunnel".equals(Config.lastMenu)) {
                client.gui.setScreen(new ExtrasScreen(null));
            } else if ("chunk".equals(Config.lastMenu)) {
                client.gui.setScreen(new ChunkScreen(null));
            } else {
                client.gui.setScreen(new ConfigScreen(null));
            }
        }
        ModeFlash.tick(); // HUD label tracks mode flips from any source
    }

    private void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the synced state first. The local file is then reloaded and the HUD re-read from
        // the restored flags.
        Config.clearSync();
        // Restore the local config after leaving a synced server.
        try { Config.load(); } catch (Throwable ignored) {}
        ModeFlash.snap();
    }

    private static KeyMapping.Category exothermCategory() {
        // The category id uses the namespace "exotherm", not the mod id.
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        return KeyMapping.Category.register(id);
    }

    /** Finds the keyboard input type by name. */
    private static InputConstants.Type resolveKeyboardInputType() {
        for (InputConstants.Type type : InputConstants.Type.values()) {
            String name = type.name();
            // The first type in enum order whose name matches one of these wins.
            if (name.equals("KEYSYM") || name.equals("KEYCODE") || name.equals("KEY")) {
                return type;
            }
        }
        for (InputConstants.Type type : InputConstants.Type.values()) {
            // With no name match, the first type not named MOUSE is used.
            if (!type.name().equals("MOUSE")) return type; // fallback: first non-mouse type
        }
        // Thrown only when every type is named MOUSE or there are none. Key registration then
        // fails.
        throw new IllegalStateException("no keyboard entry");
    }

}
