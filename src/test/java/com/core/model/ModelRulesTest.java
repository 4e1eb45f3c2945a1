/*
 * Checks the model rules: number formatting, daily quest targets and progress, quest chain codes,
 * clamping of inventory, profile and level counts, and LevelData's table lookups and remote
 * overrides. Every test but the formatter one starts the shared game through GameHarness and runs
 * on its render thread, since the models read the session, remote config and loaded tables. Tests
 * write remote-config keys and session fields that cleanUp removes or resets afterwards, so later
 * tests start from the file data.
 */
package com.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.utils.IntMap;
import com.core.model.composite.DailyQuest;
import com.core.model.composite.Inventory;
import com.core.model.composite.Level;
import com.core.model.composite.Profile;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.FoodData;
import com.core.model.loader.LevelData;
import com.core.model.loader.WaveData;
import com.game.GameHarness;
import com.game.GameMain;
import com.game.NumberFormatter;
import com.game.world.types.QuestType;

public class ModelRulesTest {
    /**
     * Skipped when no game was started, as when only the formatter test runs.
     */
    @After
    public void cleanUp() {
        if (GameMain.instance == null) return;
        GameHarness.run(() -> {
            // Removes every key these tests override, then flushes, so the next read sees no
            // override.
            for (String key : new String[] {"food_data", "getQuestCoin", "wave_data_0", "total_quest"}) GameHarness.remoteConfig().remove(key);
            GameHarness.remoteConfig().flush();
            // Reloads the food and wave tables from their file data once the overrides are gone.
            LevelData.loadDataFood();
            LevelData.loadDataWave();
            // The quest-target test sets the session's timeline to 1, and defeatEnemy on a
            // standalone Level still sets the session's isClearGame, so both are put back here.
            GameMain.getSession().level.curTimeline = 0;
            GameMain.getSession().playData.isClearGame = false;
        });
    }

    @Test
    public void numberFormatterKeepsSmallNumbersWholeAndNamesThousands() {
        // Values below the suffix range are cut, not rounded: 999.99 shows as 999. The switch to
        // suffixes is expected between 1009 and 1010, not at 1000, and suffixed values keep at
        // most two decimals with trailing zeros dropped, as 2.5B and 1T show.
        assertEquals("999", NumberFormatter.formatNumber(999.99));
        assertEquals("1009", NumberFormatter.formatNumber(1009));
        assertEquals("1.01K", NumberFormatter.formatNumber(1010));
        assertEquals("1.23M", NumberFormatter.formatNumber(1_234_567));
        assertEquals("2.5B", NumberFormatter.formatNumber(2.5e9));
        assertEquals("1T", NumberFormatter.formatNumber(1e12));
        // After T the suffixes go on as letter pairs, AA at 1e15 and AB at 1e18, one step per
        // factor of 1000.
        assertEquals("1AA", NumberFormatter.formatNumber(1e15));
        assertEquals("1AB", NumberFormatter.formatNumber(1e18));
    }

    @Test
    public void questTargetsFollowTheFoodTimeAndTheirRounding() {
        GameHarness.start();
        GameHarness.run(() -> {
            DailyQuest q = GameMain.getSession().dailyQuest;
            // With a single-row food table of timeSpawn 0.5, FOOD asks for 0.5 × 100 = 50; every
            // other type derives its target from the same value with its own rounding.
            GameHarness.remoteConfig().putString("food_data", "[{\"timeSpawn\":\"0.5\",\"cost\":1}]");
            assertEquals(201, q.getQuestTarget(QuestType.COIN), 0); // 200.5 rounds up
            assertEquals(16, q.getQuestTarget(QuestType.DEFEAT_ENEMY), 0); // 16.5 stays below 0.8
            assertEquals(16, q.getQuestTarget(QuestType.SPAWN1), 0);
            assertEquals(50, q.getQuestTarget(QuestType.FOOD), 0);
            assertEquals(13, q.getQuestTarget(QuestType.SPAWN2), 0); // 12.5
            assertEquals(5, q.getQuestTarget(QuestType.SPAWN3), 0);
            assertEquals(3, q.getQuestTarget(QuestType.ADS), 0);
            // A new override takes effect on the next target with no reload of the food table.
            GameHarness.remoteConfig().putString("food_data", "[{\"timeSpawn\":\"0.54\",\"cost\":1}]");
            assertEquals(18, q.getQuestTarget(QuestType.SPAWN_UNIT), 0); // 17.9
            assertEquals(5, q.getQuestTarget(QuestType.SPAWN3), 0); // 5.4 always down
            // Coin targets also depend on getQuestCoin and the current timeline; with timeSpawn 2,
            // getQuestCoin 5 and timeline 1 the test expects 30.
            GameHarness.remoteConfig().putString("food_data", "[{\"timeSpawn\":\"2\",\"cost\":1}]");
            GameHarness.remoteConfig().putString("getQuestCoin", "5");
            GameMain.getSession().level.curTimeline = 1;
            assertEquals(30, q.getQuestTarget(QuestType.COIN), 0);
        });
    }

    @Test
    public void questProgressCountsOnlyUnlockedMatchingEventsAndTheChainWraps() {
        GameHarness.start();
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            // A fresh quest rather than the session's, yet counting still checks the session
            // profile's unlock of the quest UI.
            DailyQuest q = DailyQuest.ofDefault();
            q.numTarget = 20;
            // While the quest UI is locked, even a matching COIN update adds nothing.
            s.profile.unlockUI.remove("quest");
            q.updateQuest(QuestType.COIN, 5);
            assertEquals(0, q.numCollect, 0);
            s.profile.unlockUI("quest");
            q.updateQuest(QuestType.FOOD, 5);
            assertEquals(0, q.numCollect, 0);
            // 18 then 5 would make 23, but progress is capped at the target of 20.
            q.updateQuest(QuestType.COIN, 18);
            assertFalse(q.isComplete());
            q.updateQuest(QuestType.COIN, 5);
            assertEquals(20, q.numCollect, 0);
            assertTrue(q.isComplete());
            // A completed quest keeps its type and target when reloaded.
            q.quests.put(1, 1);
            q.loadDataQuest(true);
            assertSame(QuestType.COIN, q.typeQuest);
            assertEquals(20, q.numTarget, 0);
            // upQuest loads the next position; an absent one falls back to COIN.
            q.upQuest();
            assertEquals(2, q.idQuest);
            assertSame(QuestType.COIN, q.typeQuest);
            assertFalse(q.isComplete());
            // With total_quest set to 2, advancing past position 2 wraps to 1 and marks the day
            // finished.
            GameHarness.remoteConfig().putInteger("total_quest", 2);
            q.upQuest();
            assertEquals(1, q.idQuest);
            assertTrue(q.isFinish());
            // A target of 0 completes on any matching update.
            q.numTarget = 0;
            q.numCollect = 0;
            // 0 collected already meets a target of 0, so even an update by 0 completes it.
            q.updateQuest(QuestType.COIN, 0);
            assertTrue(q.isComplete());
        });
    }

    @Test
    public void questChainsAreShuffledCodesAndReBalanceRepairsThem() {
        GameHarness.start();
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            // The session profile is shared with later tests, so its tutorial step is saved here
            // and restored below.
            int step = s.profile.stepTutorial;
            DailyQuest q = DailyQuest.ofDefault();
            s.profile.stepTutorial = 1;
            // Before the tutorial ends the chain holds codes 0 to 6 at positions 1 to 7; after it
            // ends, one more code fills positions 1 to 8.
            q.initQuest();
            assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6), values(q.quests));
            s.profile.stepTutorial = TutorialDto.getTutorials().size;
            q.initQuest();
            assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), values(q.quests));
            assertTrue(q.quests.containsKey(8) && !q.quests.containsKey(0));
            s.profile.stepTutorial = step;

            // The test expects reBalance to send both position 6 and position 0 back to 1.
            q.idQuest = 6;
            q.reBalance();
            assertEquals(1, q.idQuest);
            q.idQuest = 0;
            q.reBalance();
            assertEquals(1, q.idQuest);
            q.idQuest = 3;
            // Null quests and type are rebuilt as an empty map and COIN, and the position again
            // becomes 1.
            q.quests = null;
            q.typeQuest = null;
            q.reBalance();
            assertEquals(1, q.idQuest);
            assertTrue(q.quests.size == 0);
            assertSame(QuestType.COIN, q.typeQuest);
        });
    }

    /**
     * Reads the values at keys 1 to size, so it assumes positions start at 1 without gaps; a
     * missing key adds null and makes the set comparison fail.
     */
    static Set<Integer> values(IntMap<Integer> map) {
        Set<Integer> set = new HashSet<>();
        for (int i = 1; i <= map.size; i++) set.add(map.get(i));
        return set;
    }

    @Test
    public void inventoryAndProfileCountsNeverGoBelowZero() {
        GameHarness.start();
        GameHarness.run(() -> {
            Inventory inventory = Inventory.ofDefault();
            // Removing 5 from 3 cards leaves 0, not -2; the same floor holds for items never held.
            inventory.addCard("damage_1", 3);
            inventory.addCard("damage_1", -5);
            assertEquals(0, inventory.remainCard("damage_1"));
            inventory.addItem(2, -1);
            assertEquals(0, inventory.remain(2));
            // The expected damage bonus is the product of one factor per upgraded card: 1.03 for
            // damage_1 after one step and 1.08 for damage_2 after two; health_1 after one step
            // gives 1.03.
            inventory.upgradeCardBoost("damage_1");
            inventory.upgradeCardBoost("damage_2");
            inventory.upgradeCardBoost("damage_2");
            inventory.upgradeCardBoost("health_1");
            assertEquals(1.03f * 1.08f, inventory.totalBonusDamage(), 1e-5);
            assertEquals(1.03f, inventory.totalBonusHealth(), 1e-5);
            // reBalance clamps negative ad cards to 0 and replaces the null boost map, leaving a
            // damage factor of 1.
            inventory.cardAds = -2;
            inventory.lvCardBoost = null;
            inventory.reBalance();
            assertEquals(0, inventory.cardAds);
            assertEquals(1f, inventory.totalBonusDamage(), 0);

            Profile profile = Profile.ofDefault();
            profile.addMoney(10);
            profile.addMoney(-25);
            assertEquals(0, profile.money, 0);
            profile.addCard(-1);
            assertEquals(0, profile.card);
            // reBalance is expected to clamp rate and money to 0, raise the tutorial step to 1,
            // rebuild levelState so only chapter 1 is unlocked, and give a zero id a new value.
            profile.rate = -1;
            profile.money = -3;
            profile.stepTutorial = 0;
            profile.levelState = null;
            profile.id = 0;
            profile.reBalance();
            assertEquals(0, profile.rate);
            assertEquals(0, profile.money, 0);
            assertEquals(1, profile.stepTutorial);
            assertEquals(1, profile.checkUnlockChapter(1));
            assertEquals(0, profile.checkUnlockChapter(2));
            assertTrue(profile.id != 0);
        });
    }

    @Test
    public void levelAdvancesOnlyOnTheFurthestEnemyAndANewTimelineRestarts() {
        GameHarness.start();
        GameHarness.run(() -> {
            Level level = Level.ofDefault();
            // A new Level starts with both counters at 0; defeating the enemy at the furthest
            // point moves both to 1.
            level.defeatEnemy();
            assertEquals(1, level.curTimelineEnemy);
            assertEquals(1, level.maxTimelineEnemy);
            // Defeating an enemy behind the furthest point changes nothing.
            level.curTimelineEnemy = 0;
            level.defeatEnemy();
            assertEquals(0, level.curTimelineEnemy);
            assertEquals(1, level.maxTimelineEnemy);
            // At the last enemy of the timeline the counters stay put and the session's game-clear
            // flag is set.
            level.curTimelineEnemy = level.maxTimelineEnemy = LevelData.getMaxTimeline() - 1;
            level.defeatEnemy();
            assertEquals(LevelData.getMaxTimeline() - 1, level.maxTimelineEnemy);
            assertTrue(GameMain.getSession().playData.isClearGame);

            // Moving to a new timeline zeroes the food, base and enemy counters and relocks every
            // warrior but warrior 1.
            level.unlockWarriors(2);
            level.curLvFood = level.curLvBase = 3;
            level.upgradeTimeline();
            assertEquals(1, level.curTimeline);
            assertEquals(0, level.curLvFood + level.curLvBase + level.curTimelineEnemy + level.maxTimelineEnemy);
            assertFalse(level.isUnlockWarrior(2) || level.isUnlockWarrior(3));
            assertTrue(level.isUnlockWarrior(1));
            // reBalance turns warrior 1 back on and clamps a negative battle count to 0.
            level.unlockWarriors.put(1, false);
            level.totalBattle = -1;
            level.reBalance();
            assertTrue(level.isUnlockWarrior(1));
            assertEquals(0, level.totalBattle);
        });
    }

    @Test
    public void levelDataClampsIndicesAndOverridesReplaceARow() {
        GameHarness.start();
        GameHarness.run(() -> {
            int foods = LevelData.getMaxFoodData();
            // Indices past the end give the last row itself, the same object, for food and
            // base-health tables alike.
            FoodData last = LevelData.getFoodData(foods - 1);
            assertSame(last, LevelData.getFoodData(foods + 2));
            int rows = LevelData.getMaxBaseHealth(0);
            assertSame(LevelData.getBaseHealthData(0, rows - 1), LevelData.getBaseHealthData(0, rows + 5));

            int waves = LevelData.getMaxWave(0);
            // An override that is not JSON is ignored: the wave count and the very same first row
            // remain.
            GameHarness.remoteConfig().putString("wave_data_0", "not json");
            WaveData first = LevelData.getWaveData(0, 0);
            assertEquals(waves, LevelData.getMaxWave(0));
            assertSame(first, LevelData.getWaveData(0, 0));
            // A valid override replaces the chapter-0 wave table whole, so only its single row is
            // left.
            GameHarness.remoteConfig().putString("wave_data_0", "[{\"numSpawn\":4,\"kindWarrior\":2,\"timeSpawn\":1.5}]");
            assertEquals(4, LevelData.getWaveData(0, 0).numSpawn);
            assertEquals(1.5f, LevelData.getWaveData(0, 0).timeSpawn, 0);
            assertEquals(1, LevelData.getMaxWave(0));
        });
    }
}
