/*
 * Drives the shop screen end to end through GameHarness, changing the session and the HUD only
 * inside GameHarness.run or GameHarness.call and then polling with waitUntil. Before each test,
 * the card inventory, ad count and card balance are zeroed, the shop tab is unlocked, time runs
 * four times faster and the shop tab is opened. After each test, the speed is restored, boosts are
 * cleared, any pack or upgrade popup is closed and the footer goes back to battle. Helpers look
 * actors up by slash-separated HUD paths and feed synthetic touches straight to the libGDX input
 * processor, converting stage points to screen points first. copies() both counts owned card
 * copies and checks that every owned card has a visible row.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.Session;
import com.core.model.dto.CardDto;
import com.core.util.Screen;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameHarness;
import com.game.GameMain;
import com.game.screen.LoadingScreen;
import com.game.world.GameConfig;

public class ShopJobsTest {
    @Before
    public void openShop() {
        // The harness has to be started before any HUD or session call below can run.
        GameHarness.start();
        // What the tutorial's shop step sets: the profile flag and the footer tab unlocked.
        GameHarness.run(() -> {
            GameMain.getSession().profile.unlockUI("shop");
            GameMain.getHud().sendEvent("footerHandler", "unlockUI", 0, "shop");
            // Both boost maps start empty, so copies() and the grid see only what the test itself
            // adds.
            GameMain.getSession().inventory.lvCardBoost.clear();
            GameMain.getSession().inventory.numCardBoost.clear();
            GameMain.getSession().inventory.cardAds = 0;
            // With zero cards, neither pack button is affordable until a test sets a balance.
            GameMain.getSession().profile.card = 0;
            // Re-sends the card update so the shop rebuilds its card view from the cleared
            // inventory before the tab is shown.
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
            // A faster clock keeps pack and popup animations inside the waitUntil timeouts; goHome
            // sets it back to 1.
            Screen.setTimeScale(4);
        });
        GameHarness.click("footer/shop");
        // The click only queues input, so the test waits until both the footer state and the shop
        // group show the switch.
        GameHarness.waitUntil(() -> FooterBar.currentTab == FooterBar.Tab.SHOP && shop("gShop").isVisible(), 5);
    }

    @After
    public void goHome() {
        GameHarness.run(() -> {
            Screen.setTimeScale(1);
            // No boosts left for other tests' warriors.
            GameMain.getSession().inventory.lvCardBoost.clear();
            GameMain.getSession().inventory.numCardBoost.clear();
            // Each popup is hidden through its own handler only if it is still attached; one a
            // test already closed is skipped.
            for (String popup : new String[] {"upgradeCard", "spawnCard"}) {
                Actor actor = GameMain.getHud().find(popup, Actor.class);
                if (actor != null && actor.hasParent()) ((HudHandler) actor).handleEvent(null, "hide", 0, null);
            }
            GameMain.getHud().sendEvent("footerHandler", "battle", 0, null);
        });
        // Waiting for the battle tab and a hidden shopUI means the next test starts from the same
        // screen.
        GameHarness.waitUntil(() -> FooterBar.currentTab == FooterBar.Tab.BATTLE && !GameMain.getHud().find("shopUI", Actor.class).isVisible(), 5);
    }

    static Actor shop(String path) {
        return GameMain.getHud().find("shopUI/" + path, Actor.class);
    }

    /**
     * Must run on the render thread; it assumes a Label exists at the path and fails with a null
     * pointer otherwise.
     */
    static String text(String path) {
        return GameMain.getHud().find(path, Label.class).getText().toString();
    }

    /** Taps the pack to open it, waits for the revealed cards, taps the pack where the hint shows to close it. */
    static void openPack(int revealed) {
        // The spawnCard screen can exist detached, so the wait also needs it to have a parent.
        GameHarness.waitUntil(() -> GameMain.getHud().find("spawnCard", PackOpenScreen.class) != null
                && GameMain.getHud().find("spawnCard", PackOpenScreen.class).hasParent(), 5);
        PackOpenScreen pack = GameHarness.call(() -> GameMain.getHud().find("spawnCard", PackOpenScreen.class));
        // The overlay becoming touchable marks the pack as ready for the first tap.
        GameHarness.waitUntil(() -> pack.find("ov", Actor.class).isTouchable(), 5);
        // The pack waits in the middle of the screen.
        GameHarness.run(() -> assertEquals(Screen.getHeight() / 2f, pack.packSpine.localToStageCoordinates(new Vector2()).y, 100));
        tapPack(pack);
        // Cards are named card1, card2 and so on, so the highest index appearing means all of them
        // are revealed; a 10-card buy reveals up to card3 in this test.
        GameHarness.waitUntil(() -> pack.find("card" + revealed, Actor.class) != null, 20);
        GameHarness.run(() -> {
            for (int i = 1; i <= revealed; i++) assertTrue(pack.find("card" + i, Actor.class).isVisible());
            // A single-card pack uses the new-item effect, and larger packs use the item effect.
            assertNotNull(revealed == 1 ? pack.newItemEffect : pack.itemEffect);
        });
        // The overlay turns touchable again once the reveal settles, and only then does a tap
        // close the pack.
        GameHarness.waitUntil(() -> pack.find("ov", Actor.class).isTouchable(), 10);
        tapPack(pack);
        GameHarness.waitUntil(() -> !pack.hasParent(), 5);
    }

    /** Taps the overlay near the bottom left, where no card lies over it. */
    static void tapOverlay() {
        // Stage y grows upward, so (40, 40) lies near the bottom-left corner.
        tapAt(() -> new Vector2(40, 40));
    }

    /** Taps the pack spine where it is drawn. */
    static void tapPack(PackOpenScreen pack) {
        // The spine's local origin is mapped to stage space when the tap fires, so it follows the
        // spine if it moves.
        tapAt(() -> pack.packSpine.localToStageCoordinates(new Vector2()));
    }

    /**
     * Sends one press and release at a stage point supplied at tap time, read on the render
     * thread.
     */
    static void tapAt(java.util.function.Supplier<Vector2> stagePoint) {
        GameHarness.run(() -> {
            // The input processor takes screen coordinates, whose y axis runs opposite to the
            // stage's, so the point is converted first.
            Vector2 point = Screen.getStage().stageToScreenCoordinates(stagePoint.get());
            InputProcessor input = Gdx.input.getInputProcessor();
            // Pointer 0 down and up at the same spot is what scene2d treats as a click.
            input.touchDown((int) point.x, (int) point.y, 0, Buttons.LEFT);
            input.touchUp((int) point.x, (int) point.y, 0, Buttons.LEFT);
        });
        // The short pause lets the stage handle the click before the caller checks its result.
        GameHarness.pause(0.1f);
    }

    /**
     * Each owned card counts its level plus its unspent copies. For example, one card at level 1
     * with 0 left gives 1, and every card must stay at level 1 with a visible grid row.
     */
    static int copies() {
        int n = 0;
        for (ObjectMap.Entry<String, Integer> e : GameMain.getSession().inventory.lvCardBoost) {
            n += e.value + GameMain.getSession().inventory.remainCard(e.key);
            assertEquals(1, (int) e.value);
            assertTrue(shop("gCard/grid/card_" + e.key).isVisible());
        }
        return n;
    }

    @Test
    public void packsSpendCardsAndAddDrawnCards() {
        int cost1 = GameHarness.call(GameConfig::getCostCard1);
        int cost10 = GameHarness.call(GameConfig::getCostCard10);
        GameHarness.run(() -> {
            // One short of the 10-card price, so only the single pack can be bought; the top bar
            // is refreshed to show the new balance.
            GameMain.getSession().profile.card = cost10 - 1;
            GameMain.getHud().sendEvent("topBarHandler", "update_card", 0, null);
        });
        GameHarness.click("shopUI/card");
        GameHarness.run(() -> {
            assertEquals(Touchable.enabled, shop("gCard/spawnCard/btn1Card").getTouchable());
            assertEquals(Touchable.disabled, shop("gCard/spawnCard/btn10Card").getTouchable());
        });
        GameHarness.click("shopUI/gCard/spawnCard/btn1Card");
        openPack(1);
        GameHarness.run(() -> {
            // Only the single-pack price has been taken from the starting balance.
            assertEquals(cost10 - 1 - cost1, GameMain.getSession().profile.card);
            assertEquals("" + GameMain.getSession().profile.card, text("topBar/card/lb"));
            assertEquals(1, GameMain.getSession().inventory.lvCardBoost.size);
            assertEquals(1, copies());
            assertTrue(shop("gCard").isVisible());
            // Exactly the 10-card price; the shop update with false only re-evaluates the buttons.
            GameMain.getSession().profile.card = cost10;
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, false);
            assertEquals(Touchable.enabled, shop("gCard/spawnCard/btn10Card").getTouchable());
        });
        GameHarness.click("shopUI/gCard/spawnCard/btn10Card");
        openPack(3);
        GameHarness.run(() -> {
            // The 10-card price was the whole balance, so nothing is left.
            assertEquals(0, GameMain.getSession().profile.card);
            // One copy from the first pack plus ten from the second gives 11.
            assertEquals(11, copies());
            // A balance of zero also disables the single pack.
            assertEquals(Touchable.disabled, shop("gCard/spawnCard/btn1Card").getTouchable());
        });
    }

    @Test
    public void adPackAddsCardsUpToTheDailyLimitThenCountsDown() {
        // max is the daily watch limit and reward is the cards granted per watch.
        int max = GameHarness.call(GameConfig::getTimeWatchAddCard);
        int reward = GameHarness.call(GameConfig::getCardWatchAds);
        GameHarness.run(() -> assertEquals("0/" + max, ((TabWidget) shop("gShop/pack_4/btnBuy")).getLabel().getText().toString()));
        for (int i = 1; i <= max; i++) {
            GameHarness.click("shopUI/gShop/pack_4/btnBuy");
            // A fresh effectively-final copy of i is needed for the lambda below.
            int watched = i;
            // Lets the reward icons fly off the button before the next tap.
            GameHarness.pause(0.5f);
            GameHarness.waitUntil(() -> GameMain.getSession().inventory.cardAds == watched, 5);
        }
        // One tap past the limit, which must not grant anything more.
        GameHarness.click("shopUI/gShop/pack_4/btnBuy");
        GameHarness.run(() -> {
            assertEquals(max, GameMain.getSession().inventory.cardAds);
            assertEquals(max * reward, GameMain.getSession().profile.card);
            TabWidget button = (TabWidget) shop("gShop/pack_4/btnBuy");
            assertEquals(Touchable.disabled, button.getTouchable());
            String left = button.getLabel().getText().toString();
            // Past the limit the button label becomes an HH:MM:SS countdown and its icon is
            // hidden.
            assertTrue(left, left.matches("\\d\\d:\\d\\d:\\d\\d"));
            assertFalse(button.getIcon().isVisible());
            int seconds = GameMain.getHud().findHandler("shopUIHandler", ShopPanel.class).secondsUntilMidnight();
            // The countdown may lag the panel's own clock by up to 2 seconds.
            assertTrue(Math.abs(seconds - toSeconds(left)) <= 2);
        });
        // The reward icons land on the top bar's card counter.
        GameHarness.waitUntil(() -> text("topBar/card/lb").equals("" + max * reward), 5);
        // The next start on a later day resets the count.
        GameHarness.run(() -> {
            // 86,400,000 ms is 24 hours, so the last visit falls on the day before.
            GameMain.getSession().profile.lastOnline = System.currentTimeMillis() - 86_400_000L;
            GameMain.refreshUi();
            // Running the loading screen again repeats the start-up path that checks the day
            // change.
            LoadingScreen loading = new LoadingScreen();
            GameMain.getRootScreen().goToScreen(loading);
            loading.showSpinner();
        });
        GameHarness.waitUntil(() -> GameMain.getRootScreen() instanceof LoadingScreen, 5);
        // Start-up ends on the home screen; the longer timeout allows for loading.
        GameHarness.waitUntil(() -> GameMain.getRootScreen() == GameMain.getHomeScreen(), 30);
        GameHarness.run(() -> assertEquals(0, GameMain.getSession().inventory.cardAds));
    }

    /**
     * Parses H:M:S into seconds. For example, "01:02:03" gives 3600 + 120 + 3 = 3723; any input
     * without three colon-separated parts throws.
     */
    static int toSeconds(String hms) {
        String[] p = hms.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    /** Drags on the card list, from the given row's Upgrade button, by dy stage units in small steps. */
    static void dragList(String row, float dy) {
        GameHarness.run(() -> {
            Actor button = shop("gCard/grid/" + row + "/btnUpgrade");
            Vector2 from = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
            InputProcessor input = Gdx.input.getInputProcessor();
            // Every step is converted from stage to screen space, so drag direction follows stage
            // y, with positive dy moving up.
            Vector2 point = Screen.getStage().stageToScreenCoordinates(from.cpy());
            input.touchDown((int) point.x, (int) point.y, 0, Buttons.LEFT);
            for (int i = 1; i <= 10; i++) {
                point = Screen.getStage().stageToScreenCoordinates(new Vector2(from.x, from.y + dy * i / 10));
                input.touchDragged((int) point.x, (int) point.y, 0);
            }
            input.touchUp((int) point.x, (int) point.y, 0, Buttons.LEFT);
        });
        GameHarness.pause(0.1f);
    }

    @Test
    public void cardListScrollsToRowsBeyondItsArea() {
        // An array lets the lambda hand the row names back to the test body.
        String[] rows = new String[2];
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            // Every card at level 1 gives more rows than the grid shows at once.
            for (String key : CardDto.getCards().keys()) s.inventory.lvCardBoost.put(key, 1);
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
            Group grid = (Group) shop("gCard/grid");
            rows[0] = grid.getChildren().first().getName();
            // The first and last children are the top and bottom rows, named "card_" plus the card
            // key; substring(5) strips that 5-character prefix.
            rows[1] = grid.getChildren().peek().getName();
            // Copies for the first and last rows' cards, so a tap on either button would upgrade.
            for (String row : rows) s.inventory.numCardBoost.put(row.substring(5), GameConfig.getUpgradeCardValue(1) + 1);
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
        });
        GameHarness.click("shopUI/card");
        // A short drag that starts on the first row's button moves the list up with it and upgrades nothing.
        float top = GameHarness.call(() -> shop("gCard/grid/" + rows[0]).getY());
        dragList(rows[0], 100);
        GameHarness.run(() -> {
            // The press began on the Upgrade button, but a drag must not count as a tap.
            assertEquals(1, GameMain.getSession().inventory.lvCardBoost(rows[0].substring(5)));
            assertTrue(shop("gCard/grid/" + rows[0]).getY() > top);
        });
        // A long drag upward stops with the last row at the bottom of the list's area.
        dragList(rows[0], 2000);
        GameHarness.run(() -> {
            Actor last = shop("gCard/grid/" + rows[1]);
            // Scrolling stops with the last row's bottom at 0 within half a unit.
            assertEquals(0, last.getY(), 0.5f);
            assertTrue(last.getTop() <= shop("gCard/grid").getHeight());
        });
        GameHarness.click("shopUI/gCard/grid/" + rows[1] + "/btnUpgrade");
        // After the scroll, the last row's button is reachable and the tap upgrades it from level
        // 1 to 2.
        GameHarness.run(() -> assertEquals(2, GameMain.getSession().inventory.lvCardBoost(rows[1].substring(5))));
        UpgradeCardPopup popup = GameHarness.call(() -> GameMain.getHud().find("upgradeCard", UpgradeCardPopup.class));
        GameHarness.waitUntil(() -> "1.08".equals(popup.card.find("bonus", Label.class).getText().toString()), 5);
        tapOverlay();
        GameHarness.waitUntil(() -> !popup.hasParent() && shop("gCard").isVisible(), 5);
        // A drag downward brings the first row back to the top.
        dragList(rows[1], -2000);
        // Dragging down 2000 units clamps so that the first row's top meets the grid's top edge.
        GameHarness.run(() -> assertEquals(shop("gCard/grid").getHeight(), shop("gCard/grid/" + rows[0]).getTop(), 0.5f));
    }

    @Test
    public void upgradeSpendsCopiesRaisesLevelAndBonus() {
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            // damage_2 has one copy more than level 1 needs; health_5 is at the top level given by
            // upgradeLevels.length.
            s.inventory.lvCardBoost.put("damage_2", 1);
            s.inventory.numCardBoost.put("damage_2", GameConfig.getUpgradeCardValue(1) + 1);
            s.inventory.lvCardBoost.put("health_1", 1);
            s.inventory.lvCardBoost.put("health_5", GameConfig.upgradeLevels.length);
            GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
        });
        GameHarness.click("shopUI/card");
        GameHarness.run(() -> {
            assertTrue(text("shopUI/gCard/grid/card_damage_2/lv").endsWith(" 1"));
            // Status reads have/need, so if level 1 needed 10 it would show "11/10".
            assertEquals((GameConfig.getUpgradeCardValue(1) + 1) + "/" + GameConfig.getUpgradeCardValue(1), text("shopUI/gCard/grid/card_damage_2/status"));
            assertEquals("x" + GameConfig.getBonusMultiplier(1), text("shopUI/gCard/grid/card_damage_2/curPercent"));
            // A maxed card has no upgrade button.
            assertFalse(shop("gCard/grid/card_health_5/btnUpgrade").isVisible());
            assertTrue(shop("gCard/grid/card_damage_2/btnUpgrade").isVisible());
            // Rows narrower than the grid are centred across it.
            assertEquals((Screen.getWidth() - 680) / 2f, shop("gCard/grid/card_damage_2").getX(), 0.5f);
        });
        GameHarness.click("shopUI/gCard/grid/card_damage_2/btnUpgrade");
        UpgradeCardPopup popup = GameHarness.call(() -> GameMain.getHud().find("upgradeCard", UpgradeCardPopup.class));
        GameHarness.run(() -> {
            Session s = GameMain.getSession();
            assertEquals(2, s.inventory.lvCardBoost("damage_2"));
            // The upgrade spends the required copies out of the one-extra total, leaving 1.
            assertEquals(1, s.inventory.remainCard("damage_2"));
            assertTrue(popup.hasParent());
            assertTrue(text("shopUI/gCard/grid/card_damage_2/lv").endsWith(" 2"));
            // What FoodSpawnPanel multiplies a new warrior's damage and health by.
            assertEquals(GameConfig.getBonusMultiplier(2), s.inventory.totalBonusDamage(), 1e-6);
            // Health combines health_1 at level 1 with health_5 at the top level.
            assertEquals(GameConfig.getBonusMultiplier(1) * GameConfig.getBonusMultiplier(GameConfig.upgradeLevels.length), s.inventory.totalBonusHealth(), 1e-6);
        });
        // The popup counts the new bonus up to 1.08 (default bonus_card_lv2 0.08).
        GameHarness.waitUntil(() -> "1.08".equals(popup.card.find("bonus", Label.class).getText().toString()), 5);
        tapOverlay();
        GameHarness.run(() -> {
            assertFalse(popup.hasParent());
            assertTrue(GameMain.getHud().find("shopUI", Actor.class).isVisible());
            assertEquals("1.08", text("shopUI/gCard/totalBonus/lbDamage"));
            // 1.03 x 1.4 = 1.442, rounded up.
            assertEquals("1.45", text("shopUI/gCard/totalBonus/lbHealth"));
        });
        // Too few copies: nothing is spent.
        GameHarness.click("shopUI/gCard/grid/card_damage_2/btnUpgrade");
        GameHarness.run(() -> {
            assertEquals(2, GameMain.getSession().inventory.lvCardBoost("damage_2"));
            assertNull(popup.getParent());
        });
    }
}
