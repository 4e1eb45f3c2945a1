/*
 * Enumerates the status effects a unit can carry, one at a time.
 */
package com.game.world.types;

public enum StatusEffect {
    NONE, IMMORTAL, INVINCIBLE, HARMLESS, ENEMY_RED, LEVEL_UP, HURT;
}
