/*
 * Mutable stats for one warrior, filled by LevelData.loadWarrior, which never assigns typeWeapon,
 * leaving it null.
 */
package com.core.model.loader;

public class WarriorData {
    public float hp;
    public float damage;
    public float delayAtk;
    public float rangeAtk;
    public float speedAtk;
    public float speedMove;
    public float foodSpawn;
    public float costUnlock;
    public String typeWeapon;
    public int coinDrop;

}
