// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
    Collection<PotionEffect> getActivePotionEffects();
    boolean isGliding();
    boolean hasLineOfSight(Entity other);
    double getHealth();
}
