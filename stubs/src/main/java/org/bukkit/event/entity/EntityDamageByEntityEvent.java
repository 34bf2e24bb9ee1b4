// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An entity hurt by another; no modifiers, so the final damage is the damage. */
public class EntityDamageByEntityEvent extends Event {

    private final Entity damager;
    private final Entity entity;
    private final double damage;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, double damage) {
        this.damager = damager;
        this.entity = damagee;
        this.damage = damage;
    }

    public Entity getDamager() { return damager; }
    public Entity getEntity() { return entity; }
    public double getDamage() { return damage; }
    public double getFinalDamage() { return damage; }
}
