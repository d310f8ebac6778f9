package com.drabenix.exothermbutanyminer.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@code KeyMapping.Category.SORT_ORDER}, the list the Controls screen sorts keybind
 * categories by.
 */
@Environment(EnvType.CLIENT)
@Mixin(KeyMapping.Category.class)
public interface CategorySortOrderAccessor {
    // The body is replaced by Mixin; it is never executed.
    @Accessor("SORT_ORDER")
    static List<KeyMapping.Category> exotherm$sortOrder() {
        // If this line runs, the accessor was not applied, and the AssertionError makes that fail
        // loudly.
        throw new AssertionError();
    }
}
