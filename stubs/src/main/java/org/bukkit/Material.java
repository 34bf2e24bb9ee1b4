// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit;

/**
 * Only the materials that the stand-in's worlds and hands need.
 */
public enum Material {
    AIR, STONE, WATER, LAVA, LADDER, VINE, SCAFFOLDING, ICE, SLIME_BLOCK, SOUL_SAND, SOUL_SOIL,
    OAK_STAIRS, STONE_SLAB, WHITE_CARPET, HONEY_BLOCK, MACE, DIAMOND_SWORD, TOTEM_OF_UNDYING
}
