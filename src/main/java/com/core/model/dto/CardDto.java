/*
 * Holds a fixed in-code catalogue of ten cards, five of each CardType, keyed by a string that is
 * also their region and name. getCards builds the map once through of and returns the same
 * instance afterwards.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.ObjectMap;

public class CardDto {
    public int id;
    public String region;
    public String name;
    public String desc;
    public CardType cardType;

    /**
     * Null until getCards first runs.
     */
    public static ObjectMap<String, CardDto> cards;

    public static ObjectMap<String, CardDto> getCards() {
        if (cards == null) {
            cards = new ObjectMap<>();
            // Ids restart per type, so damage_1 and health_1 both carry id 1; the string key is
            // what tells cards apart.
            cards.put("damage_1", of(1, "damage_1", CardType.DAMAGE, "damage_1", ""));
            cards.put("damage_2", of(2, "damage_2", CardType.DAMAGE, "damage_2", ""));
            cards.put("damage_3", of(3, "damage_3", CardType.DAMAGE, "damage_3", ""));
            cards.put("damage_4", of(4, "damage_4", CardType.DAMAGE, "damage_4", ""));
            cards.put("damage_5", of(5, "damage_5", CardType.DAMAGE, "damage_5", ""));
            cards.put("health_1", of(1, "health_1", CardType.HEALTH, "health_1", ""));
            cards.put("health_2", of(2, "health_2", CardType.HEALTH, "health_2", ""));
            cards.put("health_3", of(3, "health_3", CardType.HEALTH, "health_3", ""));
            cards.put("health_4", of(4, "health_4", CardType.HEALTH, "health_4", ""));
            cards.put("health_5", of(5, "health_5", CardType.HEALTH, "health_5", ""));
        }
        return cards;
    }

    /**
     * Parameter order differs from field order: region second, cardType third.
     */
    public static CardDto of(int id, String region, CardType cardType,
                             String name, String desc) {
        CardDto data = new CardDto();
        data.id = id;
        data.region = region;
        data.name = name;
        data.desc = desc;
        data.cardType = cardType;
        return data;
    }

    public enum CardType {
        DAMAGE, HEALTH
    }
}
