package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.client.LangInjector;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the mod's injected translations ({@link LangInjector}) for the current language whenever
 * the client reloads language resources.
 */
@Environment(EnvType.CLIENT)
@Mixin(LanguageManager.class)
public abstract class LanguageReloadMixin {

    /**
     * The code of the selected language, which selects the translations LangInjector applies.
     */
    @Shadow private String currentCode;

    /**
     * At TAIL the reload has finished, so the injected translations land on the freshly loaded
     * language rather than being replaced by it.
     */
    @Inject(method = "onResourceManagerReload", at = @At("TAIL"))
    private void exotherm$applyLang(ResourceManager manager, CallbackInfo ci) {
        try {
            LangInjector.apply(currentCode);
        } catch (Throwable ignored) {
            // Cosmetic: never let a translation error disturb the reload.
        }
    }
}
