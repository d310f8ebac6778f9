package com.drabenix.exothermbutanyminer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;

/** Optional debug tracing for chain mining. */
public final class VeinTrace {
    /** Developer switch. Set true and rebuild to emit detailed chain traces. */
    public static boolean ENABLED = false;
    private VeinTrace() {}

    /** Logs at debug level when tracing is enabled. */
    public static void log(String msg) {
        // The caller has already built the message. Only the logging is skipped.
        if (!ENABLED) return;
        Anyminer.LOGGER.debug("[EXOTHERM-TRACE] {}", msg);
    }

    /** Tool identity and durability, including the optional tool component. */
    public static String tool(ItemStack t) {
        // A null or empty stack is reported as text instead of throwing.
        if (t == null || t.isEmpty()) return "empty hand";
        try {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(t.getItem()));
            String comp;
            // A separate try means a failing component read still returns the id and durability.
            try {
                Tool tc = t.get(DataComponents.TOOL);
                comp = tc == null ? " toolComponent=absent" : " damagePerBlock=" + tc.damagePerBlock();
            } catch (Throwable th) { comp = " toolComponent=unknown"; }
            return id + " " + t.getDamageValue() + "/" + t.getMaxDamage()
                    + " damageable=" + t.isDamageableItem() + comp;
        } catch (Throwable th) { return "unreadable tool"; }
    }

    /**
     * No null check, so p must be non-null.
     */
    public static String pos(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }
}
