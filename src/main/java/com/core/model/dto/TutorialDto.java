/*
 * Lists five tutorials keyed 1 to 5, each tied to a TutorialType and a battle number, built once
 * by getTutorials and reused afterwards.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class TutorialDto {
    /**
     * Package-private, unlike the other DTO caches here, so code outside com.core.model.dto must
     * go through getTutorials.
     */
    static IntMap<TutorialDto> tutorials;
    public int id;
    public String name;
    public TutorialType type;
    public int battle;

    public static IntMap<TutorialDto> getTutorials() {
        if (tutorials == null) {
            tutorials = new IntMap<>();

            // Battle numbers rise with the key (0, 1, 3, 5, 6), so ordering by key also orders by
            // battle.
            tutorials.put(1, of(1, "warrior", 0, TutorialType.WARRIOR));
            tutorials.put(2, of(2, "upgrade", 1, TutorialType.UPGRADE));
            tutorials.put(3, of(3, "evolution", 3, TutorialType.EVOLVE));
            tutorials.put(4, of(4, "quest", 5, TutorialType.QUEST));
            tutorials.put(5, of(5, "shop", 6, TutorialType.CARD_SHOP));
        }
        return tutorials;
    }

    public static TutorialDto of(int id, String name, int battle, TutorialType tutorialType) {
        TutorialDto data = new TutorialDto();
        data.id = id;
        data.name = name;
        data.type = tutorialType;
        data.battle = battle;
        return data;
    }

    public enum TutorialType {
        WARRIOR, UPGRADE, EVOLVE, QUEST, CARD_SHOP
    }
}
