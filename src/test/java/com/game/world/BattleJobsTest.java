/*
 * Drives the game's battle flow end to end through GameHarness, clicking HUD paths such as
 * "spawnBar/grid/warrior1" and polling until conditions hold before asserting. Every battle test
 * enters through fight(), which picks the enemy land, presses Fight and waits out the paused intro
 * at raised time scale. Tests then edit session, level and base fields directly to force a result
 * quickly, such as food, base hp or speed. home() runs before and after each test, but it only
 * resets popups, the clear flag, the screen and the speeds. Level and quest fields a test changes
 * stay changed for the tests after it.
 */
package com.game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.composite.Level;
import com.core.model.loader.LevelData;
import com.core.util.Screen;
import com.game.GameHarness;
import com.game.GameMain;
import com.game.projectile.Slipper;
import com.game.unit.character.monster.Monster;
import com.game.world.entity.structure.HomeBuilding;
import com.game.world.types.QuestType;

import app.physics.PhysicsActor;

public class BattleJobsTest {
    /**
     * Static because the waitUntil lambda cannot assign captured locals; each poll ORs into them,
     * so something seen in any poll still counts after it has left the group.
     */
    private static boolean sawSlipper, sawDeadEnemy;

    private static Level level() {
        return GameMain.getSession().level;
    }

    private static Actor hud(String path) {
        // A path with no actor gives null, which home() and the locked-card assertion rely on.
        return GameMain.getHud().find(path, Actor.class);
    }

    private static boolean shown(String path) {
        Actor a = hud(path);
        // Needs a stage as well as visibility, because a removed scene2d actor loses its stage but
        // keeps isVisible() true.
        return a != null && a.getStage() != null && a.isVisible();
    }

    private static HomeBuilding base(int i) {
        // Index 0 is the player's home and 1 the enemy's. baseGroup also takes Slipper actors (see
        // the win test), so this cast holds only for the first two children.
        return (HomeBuilding) BattleManager.baseGroup.getChildren().get(i);
    }

    private static int allies() {
        int n = 0;
        // warriorGroup holds enemy Monsters too, so only models with isAlly are counted.
        for (Actor a : BattleManager.warriorGroup.getChildren())
            if (((Monster) a).getModel().isAlly) n++;
        return n;
    }

    private static void quest(QuestType type) {
        // numCollect starts at 0, so later assertions read exactly what this test's battle added
        // to the quest.
        GameMain.getSession().profile.unlockUI.put("quest", true);
        GameMain.getSession().dailyQuest.isNewDay = false;
        GameMain.getSession().dailyQuest.typeQuest = type;
        GameMain.getSession().dailyQuest.numCollect = 0;
        GameMain.getSession().dailyQuest.numTarget = 1000;
    }

    @Before
    @After
    public void home() {
        // Running after as well as before means a failed test cannot leave a battle or a raised
        // speed behind for the next one.
        GameHarness.start();
        GameHarness.run(() -> {
            // drops delayed popups of a battle that a failed test left
            GameMain.getHud().clearActions();
            for (String popup : new String[] {"coinCollect", "pause", "endGame"})
                if (hud(popup) != null) hud(popup).remove();
            GameMain.getSession().playData.isClearGame = false;
            if (GameMain.getRootScreen() != GameMain.getHomeScreen()) {
                GameMain.getHud().sendEvent("spawnBarHandler", "hide", 0, null);
                GameMain.instance.setScreen(GameMain.getHomeScreen());
            }
        });
        // Waits outside run() and only resets the speeds afterwards. Tests raise both Screen time
        // scale and game speed to between 3 and 5.
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 5);
        GameHarness.run(() -> {
            Screen.setTimeScale(1);
            GameMain.getPlayScreen().setGameSpeed(1);
        });
    }

    /** Fights the enemy land through the land screen's Fight button and waits out the intro. */
    private static void fight(int enemyTimeline) {
        GameHarness.run(() -> {
            level().curTimelineEnemy = enemyTimeline;
            // Raises the reached land if needed so the land UI accepts the chosen enemy land.
            level().maxTimelineEnemy = Math.max(level().maxTimelineEnemy, enemyTimeline);
            GameMain.getHud().sendEvent("landUIHandler", "show", 1, null);
        });
        // The Fight button takes no touch until the land UI has finished showing, so a click
        // before that would be lost.
        GameHarness.waitUntil(() -> hud("landUI/gBtn/battle").isTouchable(), 3);
        GameHarness.click("landUI/gBtn/battle");
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getPlayScreen(), 5);
        GameHarness.run(() -> assertTrue("the intro holds the battle", BattleManager.isPaused()));
        // Five times time scale shortens the intro. It is set back to 1 so the test's own timing
        // starts from normal speed.
        GameHarness.run(() -> Screen.setTimeScale(5));
        GameHarness.waitUntil(() -> !BattleManager.isPaused(), 8);
        GameHarness.run(() -> Screen.setTimeScale(1));
    }

    /** Food for the cards, then waits for a food tick, which makes affordable cards touchable. */
    private static void feed(int food) {
        GameHarness.run(() -> GameMain.getSession().playData.totalFood = food);
        // Passes once a tick has added food on top of the set value, so feed(30) returns at 31 or
        // more with card touchability already refreshed.
        GameHarness.waitUntil(() -> GameMain.getSession().playData.totalFood > food, 3);
    }

    @Test
    public void landArrowsPickTheReachedEnemyLandAndFightOpensTheBattle() {
        GameHarness.run(() -> {
            // With max 1 only lands 0 and 1 can be picked, so the right arrow must stop after one
            // step.
            level().maxTimelineEnemy = 1;
            level().curTimelineEnemy = 0;
            GameMain.getHud().sendEvent("landUIHandler", "show", 1, null);
        });
        GameHarness.pause(0.6f);
        GameHarness.click("landUI/gBtn/right");
        GameHarness.run(() -> {
            assertEquals(1, level().curTimelineEnemy);
            // Titles count from 1, so timeline index 1 reads "Battle 2".
            assertEquals("Battle 2", GameMain.getHud().find("topBar/title", Label.class).getText().toString());
            // land 2 is the furthest reached, so the right arrow stops there
            assertEquals(Touchable.disabled, hud("landUI/gBtn/right").getTouchable());
        });
        GameHarness.click("landUI/gBtn/left");
        GameHarness.run(() -> {
            assertEquals(0, level().curTimelineEnemy);
            assertEquals("Battle 1", GameMain.getHud().find("topBar/title", Label.class).getText().toString());
        });
        fight(1);
        GameHarness.run(() -> {
            assertEquals(1, BattleManager.timeline);
            // Both bases exist once the battle starts. The spawn bar and pause button show, and
            // the home footer is hidden.
            assertEquals(2, BattleManager.baseGroup.getChildren().size);
            assertTrue(shown("spawnBar") && shown("topBar/pause"));
            assertFalse(shown("footer"));
        });
    }

    @Test
    public void foodGrowsCardsSpawnUnlockedAlliesAndAdsOfferFoodAndSpeed() {
        GameHarness.run(() -> {
            level().unlockWarriors.put(2, true);
            // Removing 3 leaves only cards 1 and 2, which the null check below depends on.
            level().unlockWarriors.remove(3);
            // Sets the battle count to the threshold at which the ad offers appear during the food
            // tick.
            level().totalBattle = GameConfig.getBattleToShowVideoAds();
        });
        fight(0);
        // The food bar's second child gains width as food grows, which shows the tick is running.
        GameHarness.waitUntil(() -> ((Group) hud("spawnBar/grid/food/pb")).getChild(1).getWidth() > 0, 3);
        GameHarness.waitUntil(() -> GameMain.getSession().playData.totalFood >= 1, 3);
        GameHarness.run(() -> {
            assertNotNull(hud("spawnBar/grid/warrior1"));
            assertNotNull(hud("spawnBar/grid/warrior2"));
            assertNull("locked warriors get no card", hud("spawnBar/grid/warrior3"));
        });

        // After battleToShowVideoAds battles the food tick offers food and speed for an ad.
        GameHarness.waitUntil(() -> shown("spawnBar/gAds") && shown("topBar/gAds"), 3);
        // Read before the click so the ad's food can be checked against a known start.
        int food = GameHarness.call(() -> GameMain.getSession().playData.totalFood);
        GameHarness.click("spawnBar/gAds");
        GameHarness.run(() -> {
            assertTrue(GameMain.getSession().playData.totalFood >= food + (int) (2 * GameConfig.getWatchAdsFood()));
            assertFalse(shown("spawnBar/gAds"));
        });
        GameHarness.click("topBar/gAds");
        GameHarness.run(() -> {
            assertEquals(GameConfig.getSpeedUp(), GameMain.getPlayScreen().getGameSpeed(), 0);
            assertTrue(shown("topBar/speed_up"));
        });

        feed(30);
        GameHarness.click("spawnBar/grid/warrior2");
        GameHarness.run(() -> {
            assertEquals(1, allies());
            Monster ally = (Monster) BattleManager.warriorGroup.getChildren().peek();
            assertEquals("warrior 2 is the ranged one", 4, ally.getModel().rangeAtk, 0.01f);
            // 31 or 32 food less the card's 20, give or take a tick
            assertTrue(GameMain.getSession().playData.totalFood <= 13);
        });
        // Not enough food: the card takes no touch and nothing spawns.
        GameHarness.run(() -> GameMain.getSession().playData.totalFood = 0);
        // At 0 food the card's touchability drops within one tick. No click follows, and the ally
        // count of 1 is checked again below.
        GameHarness.waitUntil(() -> !hud("spawnBar/grid/warrior1").isTouchable(), 2);

        // Desktop digit keys change the speed while held.
        GameHarness.run(() -> {
            // Calls the input processor directly. NUM_0 held gives speed 3, release gives 1, and
            // NUM_2 gives 0.2.
            Gdx.input.getInputProcessor().keyDown(Keys.NUM_0);
            assertEquals(3f, GameMain.getPlayScreen().getGameSpeed(), 0);
            Gdx.input.getInputProcessor().keyUp(Keys.NUM_0);
            assertEquals(1f, GameMain.getPlayScreen().getGameSpeed(), 0);
            Gdx.input.getInputProcessor().keyDown(Keys.NUM_2);
            assertEquals(0.2f, GameMain.getPlayScreen().getGameSpeed(), 0);
            Gdx.input.getInputProcessor().keyUp(Keys.NUM_2);
            assertEquals(1, allies());
        });
    }

    @Test
    public void alliesWinTheBattleAndTheWatchedAdMultipliesTheCoins() {
        GameHarness.run(() -> {
            // A chained assignment sets both fields to 0, so a win must move both to land 1.
            level().curTimelineEnemy = level().maxTimelineEnemy = 0;
            level().unlockWarriors.put(2, true);
            quest(QuestType.DEFEAT_ENEMY);
        });
        fight(0);
        sawSlipper = sawDeadEnemy = false;
        int battles = GameHarness.call(() -> level().totalBattle);
        // Lowers the enemy base to 150 hp so the allies can finish it within the 40 wait.
        GameHarness.run(() -> base(1).setHp(150));
        feed(1000);
        // i % 2 alternates cards 1, 2, 1, 2…, so eight clicks spawn four melee and four ranged
        // allies from 1000 food.
        for (int i = 0; i < 8; i++) GameHarness.click("spawnBar/grid/warrior" + (1 + i % 2));
        GameHarness.run(() -> {
            assertEquals(8, allies());
            GameMain.getPlayScreen().setGameSpeed(3);
            Screen.setTimeScale(3);
        });
        GameHarness.waitUntil(() -> {
            for (Actor a : BattleManager.baseGroup.getChildren()) sawSlipper |= a instanceof Slipper;
            for (Actor a : BattleManager.warriorGroup.getChildren())
                sawDeadEnemy |= ((Monster) a).isDead() && !((Monster) a).getModel().isAlly;
            // Only the enemy base ending the wait counts. A loss makes the wait fail instead.
            return base(1).isCollapsed();
        }, 40);
        GameHarness.run(() -> {
            assertTrue("a ranged ally threw its slipper", sawSlipper);
            assertFalse(base(0).isCollapsed());
            // The battle stays paused once a base collapses, so no unit moves while the result is
            // checked.
            assertTrue(BattleManager.isPaused());
            assertFalse("the enemy home is shown broken", hud("landUI/landRight/home2").isVisible());
            assertEquals(battles + 1, level().totalBattle);
            assertEquals("the next land is reached", 1, level().curTimelineEnemy);
            assertEquals(1, level().maxTimelineEnemy);
        });
        GameHarness.waitUntil(() -> shown("coinCollect"), 6);
        double money = GameHarness.call(() -> {
            assertTrue(GameMain.getSession().playData.coin >= GameConfig.getCoinMinimum());
            assertTrue("an enemy fell", sawDeadEnemy);
            assertTrue("its coins count toward DEFEAT_ENEMY", GameMain.getSession().dailyQuest.numCollect > 0);
            // Switched to ADS before watching, so numCollect of exactly 1 afterwards shows that
            // the watched ad counted once.
            quest(QuestType.ADS);
            return GameMain.getSession().profile.money;
        });
        int coins = GameHarness.call(() -> GameMain.getSession().playData.coin);
        GameHarness.click("coinCollect/watch_ads");
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 5);
        GameHarness.run(() -> {
            // The watched ad banks coins times (coinAds + 1). For example, 10 coins with coinAds 2
            // add 30 to money.
            assertEquals(money + coins * (GameConfig.getCoinAds() + 1), GameMain.getSession().profile.money, 0.01);
            assertEquals(1, GameMain.getSession().dailyQuest.numCollect, 0);
        });
    }

    @Test
    public void enemiesRazeTheHomeBaseAndCollectBanksTheCoins() {
        GameHarness.run(() -> level().curTimelineEnemy = level().maxTimelineEnemy = 0);
        fight(0);
        int battles = GameHarness.call(() -> level().totalBattle);
        GameHarness.run(() -> {
            // Lowers the player's home to 30 hp so enemies raze it within the wait.
            base(0).setHp(30);
            GameMain.getPlayScreen().setGameSpeed(4);
            Screen.setTimeScale(4);
        });
        GameHarness.waitUntil(() -> base(0).isCollapsed(), 40);
        GameHarness.run(() -> {
            assertFalse(base(1).isCollapsed());
            assertFalse(hud("landUI/landLeft/home2").isVisible());
            assertEquals(battles + 1, level().totalBattle);
            assertEquals("a loss reaches no new land", 0, level().maxTimelineEnemy);
        });
        GameHarness.waitUntil(() -> shown("coinCollect"), 6);
        double money = GameHarness.call(() -> GameMain.getSession().profile.money);
        int coins = GameHarness.call(() -> GameMain.getSession().playData.coin);
        GameHarness.click("coinCollect/hide");
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 5);
        // Collecting without the ad banks the coins once, with no multiplier.
        GameHarness.run(() -> assertEquals(money + coins, GameMain.getSession().profile.money, 0.01));
    }

    @Test
    public void pauseResumesOrEndsTheBattle() {
        // Counted before the battle. Equality at the end shows that ending the battle took its
        // root listener away.
        int listeners = GameHarness.call(() -> Screen.getStage().getRoot().getListeners().size);
        fight(0);
        GameHarness.click("topBar/pause");
        GameHarness.run(() -> assertTrue(BattleManager.isPaused() && shown("pause")));
        GameHarness.click("pause/hide");
        GameHarness.run(() -> assertFalse(BattleManager.isPaused()));
        int battles = GameHarness.call(() -> level().totalBattle);
        double money = GameHarness.call(() -> {
            // A fixed coin count makes the amount banked by ending the battle exactly 12.
            GameMain.getSession().playData.coin = 12;
            return GameMain.getSession().profile.money;
        });
        GameHarness.click("topBar/pause");
        GameHarness.pause(0.7f);
        GameHarness.click("pause/endBattle");
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 5);
        GameHarness.run(() -> {
            assertEquals(battles + 1, level().totalBattle);
            assertEquals(money + 12, GameMain.getSession().profile.money, 0.01);
            assertEquals("the battle's touch listener goes with it", listeners, Screen.getStage().getRoot().getListeners().size);
        });
    }

    @Test
    public void anActorWithoutABodyTakesTouchesInItsOwnFrame() {
        PhysicsActor actor = new PhysicsActor();
        actor.setPosition(100, 50);
        // With no body, parentToLocalCoordinates only subtracts the position: (105, 57) − (100,
        // 50) = (5, 7).
        assertEquals(new Vector2(5, 7), actor.parentToLocalCoordinates(new Vector2(105, 57)));
    }

    @Test
    public void winningOnTheLastLandClearsTheGame() {
        // The highest land index, one below the timeline count.
        int last = LevelData.getMaxTimeline() - 1;
        // allies of the same age as the last land's enemies
        int own = GameHarness.call(() -> level().curTimeline);
        GameHarness.run(() -> level().curTimeline = last);
        try {
            winLastLand(last);
        } finally {
            GameHarness.run(() -> level().curTimeline = own);
        }
    }

    private static void winLastLand(int last) {
        fight(last);
        GameHarness.run(() -> {
            // Sets home to 100000 hp and the enemy to 1, so the allies' first hit on the enemy
            // base ends the battle.
            base(0).setHp(100000);
            base(1).setHp(1);
        });
        feed(100);
        for (int i = 0; i < 8; i++) GameHarness.click("spawnBar/grid/warrior1");
        GameHarness.run(() -> {
            GameMain.getPlayScreen().setGameSpeed(4);
            Screen.setTimeScale(4);
        });
        // Stops on either collapse, so a loss fails at the assertion below rather than at the time
        // limit.
        GameHarness.waitUntil(() -> base(1).isCollapsed() || base(0).isCollapsed(), 40);
        GameHarness.run(() -> {
            assertTrue(base(1).isCollapsed());
            assertTrue(GameMain.getSession().playData.isClearGame);
        });
        GameHarness.waitUntil(() -> shown("coinCollect"), 6);
        GameHarness.click("coinCollect/hide");
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 5);
        // The endGame popup appears at home only after the coins are collected on the last land.
        GameHarness.run(() -> assertTrue("game-over popup at home", shown("endGame")));
    }
}
