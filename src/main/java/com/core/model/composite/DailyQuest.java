/*
 * Runs a chain of daily quests: quests maps slot numbers from 1 upward to quest type codes,
 * idQuest is the current slot, and numTarget and numCollect are its goal and progress. newDay
 * fills and shuffles the slots and loads the first one, loadDataQuest turns the slot's code into
 * typeQuest and a target, updateQuest adds progress for matching events, and upQuest moves to the
 * next slot. Names and targets read the shared session through GameMain, so a session must be set
 * before these run.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntMap;
import com.core.model.dto.CharacterDto;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.FoodData;
import com.core.model.loader.LevelData;
import com.game.GameMain;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

public class DailyQuest {
    public int idQuest;
    public boolean isFinish;

    public IntMap<Integer> quests;
    public boolean isNewDay;
    public double numCollect;
    public double numTarget;
    public QuestType typeQuest;
    public boolean isComplete;

    public static DailyQuest ofDefault() {
        DailyQuest dailyQuest = new DailyQuest();
        dailyQuest.idQuest = 1;
        dailyQuest.numCollect = 0;
        dailyQuest.numTarget = 0;
        dailyQuest.isFinish = false;
        dailyQuest.typeQuest = QuestType.COIN;
        dailyQuest.quests = new IntMap<>();
        return dailyQuest;
    }

    public int getIdQuest() {
        return idQuest;
    }

    public String getQuestName(QuestType questType) {
        String lang = GameMain.getSession().setting.getI18nKey();
        I18NBundle bundle = GameMain.getAssetLoader().getBundle(lang);
        switch (questType) {
            case DEFEAT_ENEMY:
                return bundle.get("defeat_enemy");
            case SPAWN_UNIT:
                return bundle.get("spawn") + " " + bundle.get("units");
            case COIN:
                return bundle.get("collect_coins");
            case FOOD:
                return bundle.get("produce_food");
            case ADS:
                return bundle.get("watch_ads");
            case SPAWN1:
            case SPAWN2:
            case SPAWN3:
                int timeline = GameMain.getSession().level.curTimeline;
                // The character id scales with the timeline: a stored code of 5 gives id 2 at
                // timeline 0 and id 4 at timeline 1.
                int id = ((quests.get(idQuest) - 3) * (timeline + 1));
                CharacterDto characterDto = CharacterDto.getCharacterMap().get(id);
                return bundle.get("spawn") + " " + characterDto.name;
        }
        return bundle.get("collect_coins");
    }

    public double getQuestTarget(QuestType questType) {
        FoodData foodData = LevelData.getFoodData(GameMain.getSession().level.curLvFood);
        switch (questType) {

            case COIN:
                // The second term grows tenfold per timeline; for example timeSpawn 2, a quest
                // coin value of 50 and timeline 1 give 2 × (50 + 10) = 120.
                double coinTarget = foodData.timeSpawn * (GameConfig.getQuestCoin() + Math.pow(10, GameMain.getSession().level.curTimeline));
                double coinFloor = Math.floor(coinTarget);
                // Rounds half up by hand, so 120.5 gives 121 and 120.4 gives 120; Math.round
                // returns a long that is widened back to double.
                if (coinTarget - coinFloor >= 0.5) {
                    return Math.round(coinTarget);
                } else {
                    return Math.floor(coinTarget);
                }
            case DEFEAT_ENEMY:
            case SPAWN_UNIT:
            case SPAWN1:
                double unitTarget = (foodData.timeSpawn * 35) - 1;
                double unitFloor = Math.floor(unitTarget);
                // Unit targets round up only when the fraction is at least 0.8: timeSpawn 1.5
                // gives 51.5, which floors to 51, while 51.8 would round to 52.
                if (unitTarget - unitFloor >= 0.8f) {
                    return Math.round(unitTarget);
                } else {
                    return Math.floor(unitTarget);
                }
            case FOOD:
                double foodTarget = foodData.timeSpawn * 100;
                double foodFloor = Math.floor(foodTarget);
                if (foodTarget - foodFloor >= 0.5) {
                    return Math.round(foodTarget);
                } else {
                    return Math.floor(foodTarget);
                }
            case ADS:
                return GameConfig.getQuestAds();
            case SPAWN2:
                double spawn2Target = (foodData.timeSpawn * 29) - 2;
                double spawn2Floor = Math.floor(spawn2Target);
                if (spawn2Target - spawn2Floor >= 0.5) {
                    return Math.round(spawn2Target);
                } else {
                    return Math.floor(spawn2Target);
                }
            case SPAWN3:
                // Always floors, so timeSpawn 1.25 gives 12.
                float spawn3Target = foodData.timeSpawn * 10;
                return Math.floor(spawn3Target);
        }
        // Reached only for a type not covered above; with a target of 0 the first matching update
        // completes the quest.
        return 0;
    }

    public void initQuest() {
        Array<Integer> listQuest = new Array<>();
        // Codes 0 to 6 are always offered; code 7 joins only once stepTutorial reaches the
        // tutorial count, so a finished tutorial yields eight slots and otherwise seven.
        listQuest.add(0, 1, 2, 3);
        if (GameMain.getSession().profile.stepTutorial >= TutorialDto.getTutorials().size) {
            listQuest.add(4, 5, 6, 7);
        } else {
            listQuest.add(4, 5, 6);
        }
        listQuest.shuffle();
        // Keys start at 1 to match idQuest; put overwrites earlier entries under the same keys
        // without clearing any others.
        for (int i = 1; i <= listQuest.size; i++) {
            quests.put(i, listQuest.get(i - 1));
        }
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void loadDataQuest() {
        loadDataQuest(false);
    }

    public void newDay() {
        idQuest = 1;
        numCollect = 0;
        isFinish = false;
        isNewDay = false;
        isComplete = false;
        // initQuest must run before loadDataQuest, which reads the current slot from quests.
        initQuest();
        loadDataQuest();
        GameMain.refreshUi();
    }

    /**
     * Keeps idQuest within 1..getTotalQuest, and a missing map also restarts the chain at 1. A
     * missing type falls back to COIN; HomeScreen.show loads its target (no session is set yet).
     */
    public void reBalance() {
        if (idQuest < 1 || idQuest > GameConfig.getTotalQuest()) {
            idQuest = 1;
        }
        if (quests == null) {
            quests = new IntMap<>();
            idQuest = 1;
        }
        if (typeQuest == null) {
            typeQuest = QuestType.COIN;
        }
    }

    public void upQuest() {
        idQuest++;
        numCollect = 0;
        // isComplete is cleared before loadDataQuest because that method returns early while a
        // quest is complete.
        isComplete = false;
        loadDataQuest();
        if (idQuest > GameConfig.getTotalQuest()) {
            idQuest = 1;
            isFinish = true;
        }
    }

    public void updateQuest(QuestType questType) {
        updateQuest(questType, 1);
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void loadDataQuest(boolean reset) {
        // A completed quest keeps its type and target until upQuest or newDay clears isComplete.
        if (isComplete) {
            return;
        }
        // A slot with no entry falls back to code 0.
        Integer typeID = quests.get(idQuest, 0);
        typeQuest = QuestType.fromCode(typeID);
        numTarget = getQuestTarget(typeQuest);
        if (reset) {
            numCollect = 0;
        }

    }

    public void updateQuest(QuestType questType, double point) {
        // Events are dropped until the quest UI is unlocked in the profile, and also when they do
        // not match the current quest type.
        if (GameMain.getSession().profile.isUnlockUI("quest") == false) {
            return;
        }
        if (typeQuest != questType) {
            return;
        }
        numCollect += point;
        // Progress is capped at the target: target 120, progress 115 and a point of 10 give 120
        // and mark the quest complete.
        numCollect = Math.min(numCollect, numTarget);
        isComplete = numCollect >= numTarget;
    }
}
