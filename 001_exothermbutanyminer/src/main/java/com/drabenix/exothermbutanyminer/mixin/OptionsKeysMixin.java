package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.client.ExothermButAnyminerClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Appends our key mappings to {@code Options.keyMappings} at the HEAD of {@code load()}, so their
 * saved bindings are loaded like vanilla's. Mappings already present (same instance or same name)
 * are not added again.
 */
@Environment(EnvType.CLIENT)
@Mixin(Options.class)
public abstract class OptionsKeysMixin {

    // The key-binding array load() iterates.
    @Shadow @Mutable public KeyMapping[] keyMappings;

    /**
     * Injected at HEAD so our keys are already in the array when load() reads the saved bindings.
     * If they were appended later, they would keep their defaults.
     */
    @Inject(method = "load()V", at = @At("HEAD"))
    private void exotherm$appendKeys(CallbackInfo ci) {
        try {
            // Our keys; null ones are not registered yet and are skipped.
            List<KeyMapping> ours = new ArrayList<>(2);
            if (ExothermButAnyminerClient.openMenuKey != null) ours.add(ExothermButAnyminerClient.openMenuKey);
            if (ExothermButAnyminerClient.toggleChainKey != null) ours.add(ExothermButAnyminerClient.toggleChainKey);
            // With no keys yet or no array, there is nothing to append, and the array is left
            // untouched.
            if (ours.isEmpty() || keyMappings == null) return;

            // Never double-inject: drop any of our keys the array already carries, by identity or name.
            for (KeyMapping have : keyMappings) {
                // Matching by name as well as identity stops a second mapping with the same name
                // from being appended.
                if (have != null) ours.removeIf(want -> want == have || want.getName().equals(have.getName()));
            }
            if (ours.isEmpty()) return;

            List<KeyMapping> merged = new ArrayList<>(Arrays.asList(keyMappings));
            merged.addAll(ours);
            // The field is reassigned, which needs @Mutable. Vanilla's entries keep their order,
            // and ours go at the end.
            keyMappings = merged.toArray(new KeyMapping[0]);
        } catch (Throwable ignored) {
            // Fail safe: never let the shim break options loading.
        }
    }
}
