// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

/** Text; a translatable one is looked up in the current Language each time it is read. */
@FunctionalInterface
public interface Component extends FormattedText {
    static Component literal(String text) { return () -> text; }

    static Component translatable(String key, Object... args) {
        return () -> {
            String pattern = Language.getInstance().getOrDefault(key, key);
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            try {
                return String.format(pattern, shown);
            } catch (IllegalFormatException e) {
                return pattern;
            }
        };
    }
}
