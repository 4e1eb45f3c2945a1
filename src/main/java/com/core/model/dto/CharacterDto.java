/*
 * Defines nine playable characters, three per warrior_N spine group, each with a weapon type and a
 * price, kept in an IntMap keyed by the same number as id. getCharacterMap fills the map once
 * through of and returns that instance on later calls.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;
import com.game.world.types.WeaponType;

public class CharacterDto {
    public int id;
    public String name;
    public String skin;
    public String spine;
    public int price;
    public int lvUnlock;
    public int watchAd;
    public WeaponType skill;
    /**
     * Null until getCharacterMap first runs.
     */
    public static IntMap<CharacterDto> characterMap;

    public static IntMap<CharacterDto> getCharacterMap() {
        if (characterMap == null) {
            characterMap = new IntMap<>();
            // The third argument goes to spine and the fourth to skin, so Broom has spine
            // warrior_1 and skin stick; every entry passes 0 for watchAd and lvUnlock.
            characterMap.put(1, of(1, "Broom", "warrior_1", "stick", 0, 0, 0, WeaponType.STICK));
            characterMap.put(2, of(2, "Slipper", "warrior_1", "range", 150, 0, 0, WeaponType.RANGE));
            characterMap.put(3, of(3, "Corgi", "warrior_1", "spear", 400, 0, 0, WeaponType.SPEAR));

            characterMap.put(4, of(4, "Farmer", "warrior_2", "stick", 0, 0, 0, WeaponType.STICK));
            characterMap.put(5, of(5, "Rooster", "warrior_2", "range", 1200, 0, 0, WeaponType.RANGE));
            characterMap.put(6, of(6, "Trolley", "warrior_2", "spear", 3200, 0, 0, WeaponType.SPEAR));

            characterMap.put(7, of(7, "Knight", "warrior_3", "stick", 0, 0, 0, WeaponType.STICK));
            characterMap.put(8, of(8, "Archer", "warrior_3", "range", 9600, 0, 0, WeaponType.RANGE));
            characterMap.put(9, of(9, "Dragon", "warrior_3", "dragon", 25600, 0, 0, WeaponType.RANGE));
        }
        return characterMap;
    }

    /**
     * watchAd precedes lvUnlock in the parameters, the reverse of the field order.
     */
    public static CharacterDto of(int id, String name, String spine, String skin, int price,
                                  int watchAd, int lvUnlock, WeaponType weaponType) {
        CharacterDto data = new CharacterDto();
        data.id = id;
        data.name = name;
        data.skin = skin;
        data.spine = spine;
        data.price = price;
        data.skill = weaponType;
        data.lvUnlock = lvUnlock;
        data.watchAd = watchAd;
        return data;
    }
}
