/*
 * Enumerates the daily quest kinds and decodes numeric quest codes.
 */
package com.game.world.types;

public enum QuestType {
    COIN, FOOD, ADS, SPAWN1, SPAWN2, SPAWN3, SPAWN_UNIT, DEFEAT_ENEMY;

    public static QuestType fromCode(int code) {
        // Codes follow their own order, not the ordinals: 2 gives DEFEAT_ENEMY, whose ordinal is
        // 7. Any code outside 0 to 7 falls back to COIN.
        switch (code) {
            case 0:
                return COIN;
            case 1:
                return FOOD;
            case 2:
                return DEFEAT_ENEMY;
            case 3:
                return SPAWN_UNIT;
            case 4:
                return SPAWN1;
            case 5:
                return SPAWN2;
            case 6:
                return SPAWN3;
            case 7:
                return ADS;
        }

        return COIN;
    }
}
