/*
 * Lists the three weapon kinds.
 */
package com.game.world.types;

public enum WeaponType {
    STICK, SPEAR, RANGE;
}
