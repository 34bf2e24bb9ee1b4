// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.potion;

import java.util.List;

/**
 * An effect type known by its name.
 */
public abstract class PotionEffectType {

    private static final List<String> NAMES = List.of("SPEED", "HASTE", "JUMP_BOOST", "LEVITATION",
            "SLOW_FALLING", "DOLPHINS_GRACE");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    /** Null for a name that is no effect type. */
    public static PotionEffectType getByName(String name) {
        String upper = name.toUpperCase();
        return NAMES.contains(upper) ? new PotionEffectType(upper) {} : null;
    }

    public String getName() { return name; }
}
