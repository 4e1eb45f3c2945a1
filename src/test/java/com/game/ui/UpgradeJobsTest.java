/*
 * Tests the upgrade tab's purchases and what they change in the session and the HUD: food and
 * base-health levels, unlocking a warrior, the stats popup, evolving to the next timeline,
 * clamping of level tables, product card bonuses and the affordability badges. Setup puts the
 * profile past the tutorial, unlocks the upgrade and evolution tabs and resets timeline, levels,
 * warriors 2 and 3, cards and money, then refreshes the upgrade panel. Teardown removes the popups
 * the tests may open, shows upgradeUI again and returns to battle. openUpgradeTab sets money
 * before opening the tab, so prices and badges are judged against that amount. Session and HUD
 * work runs through GameHarness.run or call on the render thread.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.core.model.Session;
import com.core.model.composite.Level;
import com.core.model.dto.CharacterDto;
import com.core.model.dto.TimelineDto;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.LevelData;
import com.core.model.loader.WarriorData;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.TabWidget;
import com.game.GameHarness;
import com.game.GameMain;
import com.game.world.GameConfig;

public class UpgradeJobsTest {
    /**
     * Path prefix for the upgrade group's children, as in UP + "BaseFood/food/btnUpgrade".
     */
    static final String UP = "upgradeUI/gUpgrades/";

    static HudManager hud() {
        return GameMain.getHud();
    }

    static Session s() {
        return GameMain.getSession();
    }

    /** Render thread only. */
    static String text(String path) {
        return hud().find(path, Label.class).getText().toString();
    }

    /**
     * Counts an actor as shown only if it exists, is attached and is visible; a detached actor
     * with its visible flag set is not shown.
     */
    static boolean shown(String path) {
        return GameHarness.call(() -> {
            Actor a = hud().find(path, Actor.class);
            return a != null && a.hasParent() && a.isVisible();
        });
    }

    /**
     * Collects only direct Label children, in child order; nested groups are not searched.
     */
    static List<String> labels(Group group) {
        List<String> out = new ArrayList<>();
        for (Actor a : group.getChildren()) if (a instanceof Label) out.add(((Label) a).getText().toString());
        return out;
    }

    /** The state the finished tutorial leaves: upgrade tab and evolution tab unlocked, timeline 0 fresh. */
    @Before
    public void setUp() {
        GameHarness.start();
        GameHarness.run(() -> {
            // One past the tutorial count so that no tutorial step is treated as pending.
            s().profile.stepTutorial = TutorialDto.getTutorials().size + 1;
            s().profile.unlockUI("upgrade");
            s().profile.unlockUI("evolution");
            hud().sendEvent("footerHandler", "unlockUI", 0, "upgrade");
            hud().sendEvent("upgradeUIHandler", "unlockUI", 0, "evolution");
            Level l = s().level;
            l.curTimeline = 0;
            l.curTimelineEnemy = 0;
            l.curLvFood = 0;
            l.curLvBase = 0;
            // Warriors 2 and 3 start locked, which the unlock and evolve tests rely on.
            l.unlockWarriors.put(2, false);
            l.unlockWarriors.put(3, false);
            s().inventory.lvCardBoost.clear();
            s().profile.money = 0;
            // Refreshes the upgrade panel so buttons and labels reflect the reset state.
            hud().sendEvent("upgradeUIHandler", "update_hack", 0, null);
        });
    }

    @After
    public void backHome() {
        GameHarness.run(() -> {
            // The popups are removed outright, whatever state the test left them in.
            for (String p : new String[] {"unlockWarrior", "statusUI", "evolve"}) {
                Actor a = hud().find(p, Actor.class);
                if (a != null) a.remove();
            }
            // Unlock and evolve popups hide upgradeUI, so it is made visible again for the next
            // test.
            hud().find("upgradeUI", Actor.class).setVisible(true);
            s().level.curTimeline = 0;
            s().profile.money = 0;
            s().inventory.lvCardBoost.clear();
            hud().sendEvent("upgradeUIHandler", "update_hack", 0, null);
            hud().sendEvent("footerHandler", "battle", 0, null);
        });
        GameHarness.pause(0.3f);
    }

    static void openUpgradeTab(double money) {
        // Money is set before the tab opens, so the panel judges affordability against it.
        GameHarness.run(() -> s().profile.money = money);
        GameHarness.click("footer/upgrade");
        GameHarness.pause(0.3f);
        assertTrue(shown("upgradeUI/gUpgrades"));
    }

    @Test
    public void upgradeFoodAndBaseHealthPayTheNextLevelAndCountUp() {
        openUpgradeTab(1000);
        // Food level 1's cost, the price of the first step from level 0.
        int foodCost = GameHarness.call(() -> LevelData.getFoodData(1).cost);
        GameHarness.click(UP + "BaseFood/food/btnUpgrade");
        GameHarness.run(() -> {
            assertEquals(1, s().level.curLvFood);
            assertEquals(1000 - foodCost, s().profile.money, 0);
        });
        // The status is the spawn rate as a double plus "/s", so a rate of 2 reads "2.0/s".
        String food = GameHarness.call(() -> (double) LevelData.getFoodData(1).timeSpawn + "/s");
        // The label counts up to the new value, hence the wait.
        GameHarness.waitUntil(() -> text(UP + "BaseFood/food/status").equals(food), 3);

        // Timeline 0's base-health data at level 1, since curTimeline is 0 here.
        int baseCost = GameHarness.call(() -> LevelData.getBaseHealthData(0, 1).cost);
        GameHarness.click(UP + "BaseFood/baseHome/btnUpgrade");
        GameHarness.run(() -> {
            assertEquals(1, s().level.curLvBase);
            assertEquals(1000 - foodCost - baseCost, s().profile.money, 0);
        });
        String health = GameHarness.call(() -> (double) LevelData.getBaseHealthData(0, 1).health + "");
        GameHarness.waitUntil(() -> text(UP + "BaseFood/baseHome/status").equals(health), 3);

        // Too little money: the (held-button) event changes nothing.
        GameHarness.run(() -> {
            // Money of 1 is below either next price, so both events must leave levels and money
            // unchanged.
            s().profile.money = 1;
            hud().sendEvent("upgradeUIHandler", "upgrade_food", 0, null);
            hud().sendEvent("upgradeUIHandler", "upgrade_baseHealth", 0, null);
            assertEquals(1, s().level.curLvFood);
            assertEquals(1, s().level.curLvBase);
            assertEquals(1, s().profile.money, 0);
        });

        // The data ends at the top level, so the last food upgrade keeps the rate and its count ends at once.
        GameHarness.run(() -> {
            s().profile.money = 1e9;
            // One below the top food level, so this purchase reaches the top.
            s().level.curLvFood = LevelData.getMaxFoodData() - 1;
            hud().sendEvent("upgradeUIHandler", "show", 0, null);
            hud().sendEvent("upgradeUIHandler", "upgrade_food", 0, null);
        });
        // The wait checks that the status label returns to white within the timeout.
        GameHarness.waitUntil(() -> hud().find(UP + "BaseFood/food/status", Label.class).getColor().equals(Color.WHITE), 2);

        // At the top level both buttons show Max and take no touch, even with money.
        GameHarness.run(() -> {
            s().profile.money = 1e9;
            s().level.curLvFood = LevelData.getMaxFoodData();
            s().level.curLvBase = LevelData.getMaxBaseHealth(0);
            hud().sendEvent("upgradeUIHandler", "show", 0, null);
        });
        GameHarness.pause(0.2f);
        // The loop variable is a fresh effectively-final value each pass, so the lambda can
        // capture it.
        for (String item : new String[] {"food", "baseHome"}) {
            GameHarness.run(() -> {
                TabWidget btn = hud().find(UP + "BaseFood/" + item + "/btnUpgrade", TabWidget.class);
                assertEquals("Max", btn.getLabel().getText().toString());
                assertEquals(Touchable.disabled, btn.getTouchable());
            });
        }
        // nor does a held button's repeat buy past it
        GameHarness.run(() -> {
            hud().sendEvent("upgradeUIHandler", "upgrade_food", 0, null);
            hud().sendEvent("upgradeUIHandler", "upgrade_baseHealth", 0, null);
            assertEquals(LevelData.getMaxFoodData(), s().level.curLvFood);
            assertEquals(LevelData.getMaxBaseHealth(0), s().level.curLvBase);
            // 1e9 is untouched, so neither event charged anything.
            assertEquals(1e9, s().profile.money, 0);
        });
    }

    @Test
    public void unlockWarriorShowsPopupAndAddsTheSpawnCard() {
        // Ally index 1 of timeline 0 is warrior 2; the extra 5 is what should remain after the
        // unlock.
        WarriorData w2 = GameHarness.call(() -> LevelData.getAllyWarriorData(0, 1));
        openUpgradeTab(w2.costUnlock + 5);
        assertFalse(shown(UP + "warriors/warrior2/info"));
        GameHarness.click(UP + "warriors/warrior2/btnUpgrade");
        GameHarness.run(() -> {
            assertTrue(s().level.isUnlockWarrior(2));
            assertEquals(5, s().profile.money, 0);
            // The unlock popup replaces the upgrade panel while it is open.
            assertFalse(hud().find("upgradeUI", Actor.class).isVisible());
            UnlockWarriorPopup popup = hud().find("unlockWarrior", UnlockWarriorPopup.class);
            assertTrue(popup.hasParent() && popup.isVisible());
            assertEquals(CharacterDto.getCharacterMap().get(2).name, popup.find("group/name", Label.class).getText().toString());
            // The effect and the hero are both children of the popup's group.
            assertSame(popup.find("group", Group.class), popup.effect.getParent());
            assertSame(popup.find("group", Group.class), popup.hero.getParent());
            // Warrior 3 costs more than what is left: nothing changes.
            hud().sendEvent("upgradeUIHandler", "unlock_warrior", 3, null);
            assertFalse(s().level.isUnlockWarrior(3));
            assertEquals(5, s().profile.money, 0);
        });
        // The overlay takes taps once the panel has popped in; a tap returns to the upgrade screen.
        GameHarness.waitUntil(() -> hud().find("unlockWarrior/ov", Actor.class).getTouchable() == Touchable.enabled, 3);
        GameHarness.click("unlockWarrior/ov");
        GameHarness.pause(0.3f);
        assertTrue(shown("upgradeUI"));
        // Once unlocked, the row shows info in place of its upgrade button.
        assertTrue(shown(UP + "warriors/warrior2/info"));
        assertFalse(shown(UP + "warriors/warrior2/btnUpgrade"));

        // The battle's spawn bar now builds a card for warrior 2, none for the locked warrior 3.
        GameHarness.run(() -> {
            FoodSpawnPanel bar = hud().findHandler("spawnBarHandler", FoodSpawnPanel.class);
            // Uses the existing spawn bar handler, or builds one if none is registered; either way
            // it is removed at the end.
            if (bar == null) bar = new FoodSpawnPanel();
            hud().sendEvent("spawnBarHandler", "show", 0, null);
            assertNotNull(hud().find("spawnBar/grid/warrior1", Actor.class));
            assertNotNull(hud().find("spawnBar/grid/warrior2", Actor.class));
            assertNull(hud().find("spawnBar/grid/warrior3", Actor.class));
            bar.remove();
        });
    }

    @Test
    public void infoShowsStatsWithCardBonusesForBothSides() {
        GameHarness.run(() -> {
            s().inventory.lvCardBoost.put("damage_1", 1);
            // damage_1 at level 1 and health_2 at level 2 give the two bonuses checked below.
            s().inventory.lvCardBoost.put("health_2", 2);
        });
        openUpgradeTab(0);
        GameHarness.click(UP + "warriors/warrior1/info");
        GameHarness.run(() -> {
            StatusPopup popup = hud().find("statusUI", StatusPopup.class);
            assertTrue(popup.hasParent() && popup.isVisible());
            WarriorData ally = LevelData.getAllyWarriorData(0, 0);
            WarriorData enemy = LevelData.getEnemyWarriorData(0, 0);
            // the bonuses of card levels 1 and 2, shown to two decimals
            double dmg = 1.03, hp = 1.08;
            List<String> a = labels(popup.find("gAlly", Group.class));
            assertTrue(a.toString(), a.contains(Localizer.get("damage") + ": " + ally.damage));
            assertTrue(a.toString(), a.contains(Localizer.get("health") + ": " + ally.hp));
            // Bonus lines read "x" plus the multiplier, a space and the localized label, such as
            // "x1.03 " followed by the all_damage text.
            assertTrue(a.toString(), a.contains("x" + dmg + " " + Localizer.get("all_damage")));
            assertTrue(a.toString(), a.contains("x" + hp + " " + Localizer.get("all_health")));
            List<String> e = labels(popup.find("gEnemy", Group.class));
            assertTrue(e.toString(), e.contains(Localizer.get("damage") + ": " + enemy.damage));
            assertTrue(e.toString(), e.contains(Localizer.get("health") + ": " + enemy.hp));
        });
        GameHarness.click("statusUI/hide");
        GameHarness.pause(0.3f);
    }

    @Test
    public void evolveAdvancesTheTimelineForItsPrice() {
        // The price comes from timeline entry 2; the tab is opened with one less.
        int price = GameHarness.call(() -> TimelineDto.getTimeline().get(2).price);
        openUpgradeTab(price - 1);
        GameHarness.click("upgradeUI/evolution");
        GameHarness.pause(0.3f);
        assertTrue(shown("upgradeUI/gEvolution"));
        // Too little money: the button takes no touch and the event changes nothing.
        GameHarness.run(() -> {
            assertEquals(Touchable.disabled, hud().find("upgradeUI/gEvolution/btnUpgrade", Actor.class).getTouchable());
            // Sending the event directly also confirms the handler checks the price and not only
            // the button.
            hud().sendEvent("upgradeUIHandler", "evolve", 0, null);
            assertEquals(0, s().level.curTimeline);
            assertEquals(price - 1, s().profile.money, 0);
        });

        GameHarness.run(() -> {
            // Gives the evolution progress to wipe: warrior 2 unlocked, food 3, base 2 and
            // daily-quest progress 3; tab_evolution refreshes the tab so the button takes touches.
            s().profile.money = price;
            s().level.unlockWarriors.put(2, true);
            s().level.curLvFood = 3;
            s().level.curLvBase = 2;
            s().dailyQuest.isComplete = false;
            s().dailyQuest.numCollect = 3;
            hud().sendEvent("upgradeUIHandler", "tab_evolution", 0, null);
        });
        GameHarness.pause(0.3f);
        GameHarness.click("upgradeUI/gEvolution/btnUpgrade");
        GameHarness.run(() -> {
            // Evolving moves to timeline 1, takes exactly the price and resets warriors 2 and 3,
            // food and base to their starting values, while warrior 1 stays unlocked.
            assertEquals(1, s().level.curTimeline);
            assertEquals(0, s().profile.money, 0);
            assertFalse(s().level.isUnlockWarrior(2));
            assertFalse(s().level.isUnlockWarrior(3));
            assertTrue(s().level.isUnlockWarrior(1));
            assertEquals(0, s().level.curLvFood);
            assertEquals(0, s().level.curLvBase);
            // Quest progress resets to 0 and the target is recomputed for the current quest type.
            assertEquals(0, s().dailyQuest.numCollect, 0);
            assertEquals(s().dailyQuest.getQuestTarget(s().dailyQuest.typeQuest), s().dailyQuest.numTarget, 0);
            assertFalse(hud().find("upgradeUI", Actor.class).isVisible());
            EvolvePanel panel = hud().find("evolve", EvolvePanel.class);
            assertTrue(panel.hasParent() && panel.isVisible());
            // The panel presents the timeline just reached (entry curTimeline + 1, as the evolution tab counts).
            assertEquals(Localizer.get(TimelineDto.getTimeline().get(2).name), panel.find("group/name", Label.class).getText().toString());
        });
        // The overlay accepts touches only after the panel's entrance finishes.
        GameHarness.waitUntil(() -> hud().find("evolve/ov", Actor.class).getTouchable() == Touchable.enabled, 3);
        GameHarness.click("evolve/ov");
        GameHarness.pause(0.5f);
        // Closing goes to the battle tab.
        assertEquals(FooterBar.Tab.BATTLE, FooterBar.currentTab);
        assertTrue(shown("landUI"));
    }

    @Test
    public void levelTablesClampAndCardBonusesMultiply() {
        GameHarness.run(() -> {
            int food = LevelData.getMaxFoodData(), base = LevelData.getMaxBaseHealth(1);
            // Past the top level, the tables return the same object as the last entry, whether for
            // food beyond the max or for base health at the max.
            assertSame(LevelData.getFoodData(food - 1), LevelData.getFoodData(food + 3));
            assertSame(LevelData.getBaseHealthData(1, base - 1), LevelData.getBaseHealthData(1, base));
            s().inventory.lvCardBoost.put("damage_1", 1);
            s().inventory.lvCardBoost.put("damage_3", 2);
            s().inventory.lvCardBoost.put("health_1", 3);
            // A level-0 card adds no factor, so health equals the level-3 multiplier alone.
            s().inventory.lvCardBoost.put("health_2", 0);
            // Damage is the product of the level-1 and level-2 multipliers.
            assertEquals(GameConfig.getBonusMultiplier(1) * GameConfig.getBonusMultiplier(2), s().inventory.totalBonusDamage(), 1e-6);
            assertEquals(GameConfig.getBonusMultiplier(3), s().inventory.totalBonusHealth(), 1e-6);
        });
    }

    @Test
    public void badgesShowWhenAnUpgradeIsAffordable() {
        int food = GameHarness.call(() -> LevelData.getFoodData(1).cost);
        int price = GameHarness.call(() -> TimelineDto.getTimeline().get(2).price);
        // Enough for the evolution: its tab shows the badge while the upgrades tab is open.
        openUpgradeTab(price);
        assertTrue(shown("upgradeUI/evolution") && GameHarness.call(() -> hud().find("upgradeUI/evolution", TabWidget.class).getIcon().isVisible()));
        // The footer badge stays hidden while the upgrade tab is open and appears once the player
        // leaves it.
        assertFalse(shown("footer/upgrade/noti"));
        GameHarness.click("footer/battle");
        GameHarness.pause(0.3f);
        assertTrue(shown("footer/upgrade/noti"));

        // Less than the cheapest upgrade: no badge anywhere.
        openUpgradeTab(food - 1);
        // With food cost minus one, nothing is affordable, so the evolution badge is hidden.
        assertFalse(GameHarness.call(() -> hud().find("upgradeUI/evolution", TabWidget.class).getIcon().isVisible()));
        GameHarness.click("footer/battle");
        GameHarness.pause(0.3f);
        assertFalse(shown("footer/upgrade/noti"));
    }
}
