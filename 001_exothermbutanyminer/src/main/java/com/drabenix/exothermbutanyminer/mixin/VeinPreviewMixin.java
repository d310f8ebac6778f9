package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.client.VeinPreview;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the extra preview outline ({@link VeinPreview#renderExtra}) at the start of vanilla's
 * {@code submitBlockOutline}, using the level's current block outline state.
 */
@Environment(EnvType.CLIENT)
@Mixin(LevelRenderer.class)
public abstract class VeinPreviewMixin {

    /**
     * Runs at HEAD and never cancels, so vanilla still draws its own outline after this extra one.
     */
    @Inject(method = "submitBlockOutline", at = @At("HEAD"))
    private void exotherm$drawShell(PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState, CallbackInfo ci) {
        try {
            // Nothing to draw without an outline state for this frame.
            if (levelState == null || levelState.blockOutlineRenderState == null) return;
            // The outline state is passed separately only after the null check above has confirmed
            // it exists for this frame.
            VeinPreview.renderExtra(poseStack, collector, levelState, levelState.blockOutlineRenderState);
        } catch (Throwable ignored) {
            // Cosmetic: a render/state error must never break vanilla's outline.
        }
    }
}
