// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.Map;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Map<Integer, String> NAMED = Map.ofEntries(Map.entry(-1, "unknown"), Map.entry(32, "space"),
            Map.entry(256, "escape"), Map.entry(257, "enter"), Map.entry(258, "tab"), Map.entry(259, "backspace"),
            Map.entry(340, "left.shift"), Map.entry(341, "left.control"), Map.entry(342, "left.alt"),
            Map.entry(344, "right.shift"), Map.entry(345, "right.control"), Map.entry(346, "right.alt"));

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Makes a new Key on each call, where Minecraft caches one Key per code; as records, two
         * Keys with the same type and code still compare equal.
         */
        public Key getOrCreate(int code) { return new Key(this, code); }
    }

    /** A physical key or mouse button; its name is what options.txt stores. */
    public record Key(Type type, int value) {
        public String getName() {
            return switch (type) {
                case KEYSYM -> "key.keyboard." + keyName(value);
                case SCANCODE -> "scancode." + value;
                case MOUSE -> "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1));
            };
        }
    }

    private static String keyName(int code) {
        if (code >= 'A' && code <= 'Z') return String.valueOf((char) (code + 32));
        if (code >= '0' && code <= '9') return String.valueOf((char) code);
        if (code >= 290 && code <= 314) return "f" + (code - 289);
        return NAMED.getOrDefault(code, String.valueOf(code));
    }

    /** By saved name (key.keyboard.o, key.mouse.left...) or by plain key code. */
    public static Key getKey(String name) {
        if (name.matches("-?\\d+")) return Type.KEYSYM.getOrCreate(Integer.parseInt(name));
        for (Type type : Type.values()) {
            for (int code = -1; code <= 348; code++) {
                if (type.getOrCreate(code).getName().equals(name)) return type.getOrCreate(code);
            }
        }
        // A name that matches no code gives UNKNOWN here, where Minecraft throws.
        return UNKNOWN;
    }
}
