/*
 * Drives the running game through HUD events, taps and restarts, and checks what the player sees
 * and what survives in the saved session. restart imitates a cold start by building a
 * LoadingScreen while no session is set, then waits until a new session has been loaded and the
 * home screen is back. Each test mutates the shared session and remote config; cleanUp removes the
 * overrides, reloads the food table, restores the time scale and relocks the quest UI, so the next
 * test starts from the same state.
 */
package com.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.composite.DailyQuest;
import com.core.model.loader.LevelData;
import com.core.util.Screen;
import com.game.GameHarness;
import com.game.GameMain;
import com.game.NumberFormatter;
import com.game.screen.LoadingScreen;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

public class ProgressJobsTest {
    /** Starts again from the loading screen; as at a real start, no session is set while the saved one is read. */
    static Session restart() {
        // The session field is private, so it is cleared by reflection for the constructor's sake
        // and put back in finally, even if the constructor throws, so the game is never left
        // without a session.
        Session old = GameHarness.call(() -> {
            Field field = GameMain.class.getDeclaredField("session");
            field.setAccessible(true);
            Session session = (Session) field.get(GameMain.instance);
            field.set(GameMain.instance, null);
            LoadingScreen loading;
            try {
                loading = new LoadingScreen();
            } finally {
                field.set(GameMain.instance, session);
            }
            // This switch runs on the render thread; the wait below runs on the test thread so
            // frames keep rendering while loading proceeds.
            GameMain.getRootScreen().goToScreen(loading);
            loading.showSpinner();
            return session;
        });
        // A new session object, not merely any session, shows the save was read again; 30 seconds
        // is the limit.
        GameHarness.waitUntil(() -> GameMain.getSession() != old && GameMain.getRootScreen() == GameMain.getHomeScreen(), 30);
        return GameMain.getSession();
    }

    /**
     * Text of the HUD label found at a slash-separated path.
     */
    static String text(String path) {
        return GameMain.getHud().find(path, Label.class).getText().toString();
    }

    @After
    public void cleanUp() {
        GameHarness.run(() -> {
            GameHarness.remoteConfig().remove("cost_card_1");
            GameHarness.remoteConfig().remove("food_data");
            GameHarness.remoteConfig().flush();
            LevelData.loadDataFood();
            Screen.setTimeScale(1);
            GameMain.getSession().profile.unlockUI.remove("quest");
            // After the unlock is removed, show_quest is sent so the HUD updates the quest panel
            // to match.
            GameMain.getHud().sendEvent("topBarHandler", "show_quest", 0, null);
        });
    }

    @Test
    public void dailyQuestAdvancesIsClaimedFinishesTheDayAndRestartsOnANewDay() {
        GameHarness.start();
        int total = GameHarness.call(() -> {
            Session s = GameMain.getSession();
            s.profile.unlockUI("quest");
            // Cards start at 0 so that after each claim the total is an exact multiple of the
            // per-quest reward.
            s.profile.card = 0;
            // Marking a new day makes the next update_quest restart the chain at position 1 with
            // nothing collected.
            s.dailyQuest.isNewDay = true;
            // cleanUp sets the time scale back to 1.
            Screen.setTimeScale(4);
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 0, null);
            GameMain.getHud().sendEvent("topBarHandler", "show_quest", 0, null);
            DailyQuest q = s.dailyQuest;
            assertEquals(1, q.idQuest);
            assertEquals(0, q.numCollect, 0);
            assertTrue(GameMain.getHud().find("topBar/quest", Actor.class).isVisible());
            assertTrue(text("topBar/quest/lbDaily").endsWith(" 1/" + GameConfig.getTotalQuest()));
            // An event of another type does not count, a matching one does.
            QuestType other = q.typeQuest == QuestType.COIN ? QuestType.FOOD : QuestType.COIN;
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, other);
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, q.typeQuest);
            assertEquals(q.getQuestName(q.typeQuest) + " 1/" + NumberFormatter.formatNumber(q.numTarget), text("topBar/quest/lb"));
            assertFalse(q.isComplete);
            return GameConfig.getTotalQuest();
        });
        // Each pass completes and claims one quest of the day; the id check ties the pass to the
        // quest position.
        for (int i = 1; i <= total; i++) {
            int id = i;
            GameHarness.run(() -> {
                DailyQuest q = GameMain.getSession().dailyQuest;
                assertEquals(id, q.idQuest);
                // Sending 5 more than the target shows the cap: collected equals the target and
                // the label reads target/target.
                GameMain.getHud().sendEvent("topBarHandler", "update_quest", (int) q.numTarget + 5, q.typeQuest);
                assertEquals(q.numTarget, q.numCollect, 0);
                assertTrue(q.isComplete);
                String target = NumberFormatter.formatNumber(q.numTarget);
                assertTrue(text("topBar/quest/lb").endsWith(" " + target + "/" + target));
            });
            // The cards of the last claim fly over the panel; a player taps once they are gone.
            GameHarness.waitUntil(() -> {
                Actor panel = GameMain.getHud().find("topBar/quest", Actor.class);
                Vector2 centre = panel.localToStageCoordinates(new Vector2(panel.getWidth() / 2, panel.getHeight() / 2));
                // The hit test at the panel's centre finds the panel, or a child of it, only once
                // nothing is drawn above it there.
                Actor hit = Screen.getStage().hit(centre.x, centre.y, true);
                return hit != null && hit.isDescendantOf(panel);
            }, 10);
            GameHarness.click("topBar/quest");
            // A short pause lets the claim play out before the card count and the next position
            // label are read.
            GameHarness.pause(0.3f);
            GameHarness.run(() -> {
                assertEquals(id * GameConfig.getReceiveCardQuest(), GameMain.getSession().profile.card);
                if (id < total) assertTrue(text("topBar/quest/lbDaily").endsWith(" " + (id + 1) + "/" + total));
            });
        }
        GameHarness.run(() -> {
            DailyQuest q = GameMain.getSession().dailyQuest;
            assertTrue(q.isFinish);
            assertEquals(1, q.idQuest);
            assertFalse(GameMain.getHud().find("topBar/quest", Actor.class).isVisible());
            // Claiming again gives nothing.
            GameMain.getHud().sendEvent("topBarHandler", "claim_quest", 0, null);
            assertEquals(total * GameConfig.getReceiveCardQuest(), GameMain.getSession().profile.card);
            // Same day: a start keeps the day finished.
            GameMain.refreshUi();
        });
        assertTrue(restart().dailyQuest.isFinish);
        GameHarness.run(() -> {
            // Two days in milliseconds (2 × 86,400,000) before now makes the next start count as a
            // new day; refreshUi comes before each restart, as elsewhere in these tests.
            GameMain.getSession().profile.lastOnline = System.currentTimeMillis() - 2 * 86_400_000L;
            GameMain.refreshUi();
        });
        Session next = restart();
        GameHarness.run(() -> {
            DailyQuest q = next.dailyQuest;
            // On the new day the chain starts fresh: not finished, no pending new day, position 1,
            // 0 collected, and the panel visible with 0/target.
            assertFalse(q.isFinish || q.isNewDay);
            assertEquals(1, q.idQuest);
            assertEquals(0, q.numCollect, 0);
            assertTrue(GameMain.getHud().find("topBar/quest", Actor.class).isVisible());
            assertEquals(q.getQuestName(q.typeQuest) + " 0/" + NumberFormatter.formatNumber(q.numTarget), text("topBar/quest/lb"));
        });
    }

    @Test
    public void progressSurvivesARestartAndAPartialSaveIsRepaired() {
        GameHarness.start();
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            // Profile, level, inventory, setting and quest each get a distinct value, so each
            // assert after the restart shows that part was saved.
            s.profile.money = 4321;
            s.profile.card = 17;
            s.level.curLvFood = 2;
            s.level.totalBattle = 3;
            s.inventory.addItem(5, 4);
            s.inventory.lvCardBoost.put("damage_1", 2);
            s.setting.vibrateOn = false;
            s.dailyQuest.idQuest = 3;
            s.dailyQuest.numCollect = 1;
            GameMain.refreshUi();
        });
        Session before = GameMain.getSession();
        Session after = restart();
        GameHarness.run(() -> {
            assertNotSame(before, after);
            assertEquals(4321, after.profile.money, 0);
            assertEquals(17, after.profile.card);
            assertEquals(before.profile.name, after.profile.name);
            assertEquals(2, after.level.curLvFood);
            assertEquals(3, after.level.totalBattle);
            assertEquals(4, after.inventory.remain(5));
            assertEquals(2, after.inventory.lvCardBoost("damage_1"));
            assertFalse(after.setting.vibrateOn);
            assertEquals(3, after.dailyQuest.idQuest);
            assertEquals(1, after.dailyQuest.numCollect, 0);
            after.setting.vibrateOn = true;
            after.level.curLvFood = 0;
            after.inventory.userItem.remove(5);
            after.inventory.lvCardBoost.remove("damage_1");
            // A save from an older version: most parts missing, some out of range.
            Preferences saved = Gdx.app.getPreferences("session");
            // Overwrites the stored session with a partial save written with unquoted keys; level,
            // inventory and setting are missing, card is negative and the quest position is 9.
            saved.putString("session", "{profile:{money:77,card:-5,name:\"Ann Lee\"},dailyQuest:{idQuest:9}}");
            saved.flush();
        });
        Session repaired = restart();
        GameHarness.run(() -> {
            // Missing parts come back with defaults and out-of-range values are brought back in
            // range, while given values such as money and name are kept.
            assertEquals(77, repaired.profile.money, 0);
            assertEquals(0, repaired.profile.card);
            assertEquals("Ann Lee", repaired.profile.name);
            assertTrue(repaired.level.isUnlockWarrior(1));
            assertEquals(0, repaired.inventory.remain(1));
            assertTrue(repaired.setting.soundOn);
            DailyQuest q = repaired.dailyQuest;
            assertEquals(1, q.idQuest);
            // The target is recomputed from the quest type rather than left at 0.
            assertEquals(q.getQuestTarget(q.typeQuest), q.numTarget, 0);
            assertTrue(q.numTarget > 0);
        });
    }

    @Test
    public void remoteConfigChangesTheGameAndAMalformedOverrideKeepsTheFileData() {
        GameHarness.start();
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            s.profile.card = 7;
            // update_card refreshes the shop; with the default cost the one-card button stays
            // disabled at 7 cards, and a cost override of 7 enables it.
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
            Actor buy = GameMain.getHud().find("shopUI/gCard/spawnCard/btn1Card", Actor.class);
            assertEquals(Touchable.disabled, buy.getTouchable());
            GameHarness.remoteConfig().putInteger("cost_card_1", 7);
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
            assertEquals(Touchable.enabled, buy.getTouchable());

            // The food table sets quest targets: a FOOD quest asks for timeSpawn * 100.
            s.profile.unlockUI("quest");
            // Puts the quest in an unfinished state with code 1 at its position and reloads it, so
            // its target comes from the food table.
            s.dailyQuest.isFinish = false;
            s.dailyQuest.isComplete = false;
            s.dailyQuest.quests.put(s.dailyQuest.idQuest, 1);
            s.dailyQuest.loadDataQuest(true);
            GameMain.getHud().sendEvent("topBarHandler", "show_quest", 0, null);
            // The expected target uses the file's row for the current food level: round(timeSpawn
            // × 100).
            float fileTime = LevelData.getFoodData(s.level.curLvFood).timeSpawn;
            assertEquals(Math.round(fileTime * 100), s.dailyQuest.numTarget, 0);
            // A truncated override is not valid JSON and is ignored, so the target still comes
            // from the file data.
            GameHarness.remoteConfig().putString("food_data", "[{\"timeSpawn\":\"1.5\",");
            s.dailyQuest.loadDataQuest(true);
            assertEquals(Math.round(fileTime * 100), s.dailyQuest.numTarget, 0);
            // A valid one-row override applies whatever the food level, since indices past the end
            // give the last row; 3.5 × 100 = 350, shown as 0/350.
            GameHarness.remoteConfig().putString("food_data", "[{\"timeSpawn\":\"3.5\",\"cost\":10}]");
            s.dailyQuest.loadDataQuest(true);
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 0, null);
            assertEquals(350, s.dailyQuest.numTarget, 0);
            assertTrue(text("topBar/quest/lb").endsWith(" 0/350"));
        });
    }
}
