// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** An entity hurt for a cause; no modifiers, so the final damage is the damage. */
public class EntityDamageEvent extends Event {

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        this.entity = damagee;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public double getFinalDamage() { return damage; }

    /** A direct hit, the sweep of a sword's hit onto entities beside its target, or thorns. */
    public enum DamageCause {
        ENTITY_ATTACK,
        ENTITY_SWEEP_ATTACK,
        THORNS
    }
}
