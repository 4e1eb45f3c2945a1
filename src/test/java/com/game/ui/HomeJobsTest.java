/*
 * UI tests for the home screen: footer tabs and their unlocking, settings toggles and language
 * steps, the rate, game-over, tool-hack and no-network popups, toasts, the tutorial hand and
 * overlay, and each language's texts. Tests address HUD actors by slash-separated paths such as
 * "footer/shop", press them with the harness's click, and read state back inside run or call
 * blocks, with pause leaving time for animations. Helpers find actors, turn their centre into
 * screen coordinates for raw input events, read private booleans by reflection and set or clear
 * remote-config keys. backHome runs after every test so the next one begins on the battle tab with
 * no popup and no hand.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.game.GameHarness.call;
import static com.game.GameHarness.click;
import static com.game.GameHarness.pause;
import static com.game.GameHarness.remoteConfig;
import static com.game.GameHarness.run;
import static com.game.GameHarness.start;
import static com.game.GameHarness.textLeft;
import static com.game.GameHarness.waitUntil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.model.Session;
import com.core.model.composite.Setting;
import com.core.model.dto.LangDto;
import com.core.model.dto.TimelineDto;
import com.core.model.dto.TutorialDto;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.SessionHandler;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.GameMain;
import com.game.gamelogic.model.Hand;
import com.game.world.GameConfig;

import app.skeleton.particles.ParticleGroup;
import platform.bridge.AssetLoadListener;

public class HomeJobsTest {
    /**
     * Popup roots that backHome removes after each test; a test that opens another popup needs its
     * name here.
     */
    private static final String[] POPUPS = {"setting", "rate", "endGame", "toolHack", "noWifi"};

    @After
    public void backHome() {
        run(() -> {
            for (String popup : POPUPS) {
                Actor actor = GameMain.getHud().find(popup, Actor.class);
                if (actor != null) actor.remove();
            }
            // Returns to the battle tab, and a null hand event hides the tutorial cursor
            // (tutorialHandAndOverlayMessages shows that null hides it).
            GameMain.getHud().sendEvent("footerHandler", "battle", 0, null);
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
        });
        // Gives the tab switch time to finish before the next test starts.
        pause(0.3f);
    }

    /**
     * True only when the path resolves, the actor is attached and its own visible flag is set;
     * ancestors' visibility is not checked.
     */
    static boolean shown(String path) {
        Actor actor = GameMain.getHud().find(path, Actor.class);
        return actor != null && actor.hasParent() && actor.isVisible();
    }

    /** The last HUD child: the home screen brings the hand cursor and the overlay to the front. */
    static Actor front() {
        return GameMain.getHud().getChildren().peek();
    }

    /**
     * Takes the actor's centre in local coordinates to stage coordinates and then to screen
     * coordinates, which are y-down, as the input processor expects for mouseMoved and touch
     * events.
     */
    static Vector2 onScreen(String path) {
        Actor actor = GameMain.getHud().find(path, Actor.class);
        return Screen.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** A boolean field by name: Setting's toggles, MusicPlayer's private mute state. */
    static boolean flag(Class<?> type, String name, Object owner) {
        // Pass null as owner for a static field. A missing field or denied access becomes an
        // AssertionError, so it fails the test instead of forcing a throws clause.
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null value removes the key, which restores the absent state the game sees when the config
     * has no such entry.
     */
    static void config(String key, String value) throws Exception {
        Preferences prefs = remoteConfig();
        if (value == null) prefs.remove(key);
        else prefs.putString(key, value);
    }

    @Test
    public void footerTabsSwitchContentAndUnlockAsBattlesArePlayed() {
        start();
        // Sets up a player with shop and upgrade locked, tutorial step 5 and 5 battles. The
        // existing footer is then replaced by a new FooterBar that reads this state, and its
        // instance is returned so button and indicator positions can be compared.
        FooterBar footer = call(() -> {
            Session session = GameMain.getSession();
            session.profile.unlockUI.remove("upgrade");
            session.profile.unlockUI.remove("shop");
            session.profile.stepTutorial = 5;
            session.level.totalBattle = 5;
            // The footer as the home screen builds it for a player with both tabs locked.
            GameMain.getHud().find("footer", Actor.class).remove();
            FooterBar bar = new FooterBar();
            GameMain.getHud().sendEvent("footerHandler", "show", 0, null);
            return bar;
        });
        pause(1.2f);
        // Clicks on the two locked tabs must not leave the battle tab, as the next block checks.
        click("footer/shop");
        click("footer/upgrade");
        pause(0.3f);
        run(() -> {
            assertEquals(FooterBar.Tab.BATTLE, FooterBar.currentTab);
            assertTrue(shown("landUI"));
            assertFalse(shown("shopUI") || shown("upgradeUI"));
            assertTrue(shown("footer/shop/lock") && !shown("footer/shop/lb"));
            // Raising the battle count to 6 is what makes the next battle-tab click unlock the
            // shop.
            GameMain.getSession().level.totalBattle = 6;
        });
        // The card-shop step of the tutorial is due: the battle tab unlocks the shop and points the hand at it.
        click("footer/battle");
        pause(0.2f);
        ParticleGroup hand = call(() -> {
            assertTrue(GameMain.getSession().profile.isUnlockUI("shop"));
            assertTrue(!shown("footer/shop/lock") && shown("footer/shop/lb"));
            // The hand cursor is the last HUD child while the tutorial points at the shop.
            assertTrue(front() instanceof ParticleGroup && front().isVisible());
            return (ParticleGroup) front();
        });
        click("footer/shop");
        pause(0.4f);
        run(() -> {
            assertEquals(FooterBar.Tab.SHOP, FooterBar.currentTab);
            assertTrue(shown("shopUI"));
            assertFalse(shown("landUI") || shown("upgradeUI"));
            // The tab indicator slides under the selected button and must match its x within half
            // a pixel.
            assertEquals(footer.shopButton.getX(), footer.tabIndicator.getX(), 0.5f);
            // Opening the shop advances the tutorial from 5 to 6 and hides the hand.
            assertEquals(6, GameMain.getSession().profile.stepTutorial);
            assertFalse(hand.isVisible());
        });
        // Upgrade is still locked, so the click leaves the shop tab selected.
        click("footer/upgrade");
        run(() -> {
            assertEquals(FooterBar.Tab.SHOP, FooterBar.currentTab);
            // The profile unlock alone does not update the footer; the unlockUI event tells the
            // footer to unlock its button.
            GameMain.getSession().profile.unlockUI("upgrade");
            GameMain.getHud().sendEvent("footerHandler", "unlockUI", 0, "upgrade");
        });
        click("footer/upgrade");
        pause(0.4f);
        run(() -> {
            assertEquals(FooterBar.Tab.UPGRADE, FooterBar.currentTab);
            assertTrue(shown("upgradeUI"));
            assertFalse(shown("landUI") || shown("shopUI"));
            assertEquals(footer.upgradeButton.getX(), footer.tabIndicator.getX(), 0.5f);
        });
        click("footer/battle");
        pause(0.4f);
        run(() -> {
            assertEquals(FooterBar.Tab.BATTLE, FooterBar.currentTab);
            assertTrue(shown("landUI"));
            assertFalse(shown("upgradeUI") || shown("shopUI"));
            assertEquals(footer.battleButton.getX(), footer.tabIndicator.getX(), 0.5f);
        });
    }

    @Test
    public void settingsToggleSoundMusicVibrateAndStepLanguage() {
        start();
        click("topBar/setting");
        pause(0.5f);
        assertTrue(call(() -> shown("setting")));
        Session session = call(GameMain::getSession);
        // Each toggle is clicked twice, so it ends where it started. The state lives in Setting's
        // private "<name>On" field.
        for (String toggle : new String[] {"sound", "music", "vibrate"}) {
            for (int i = 0; i < 2; i++) {
                boolean before = call(() -> flag(Setting.class, toggle + "On", session.setting));
                click("setting/" + toggle);
                run(() -> {
                    boolean on = flag(Setting.class, toggle + "On", session.setting);
                    assertEquals(!before, on);
                    // Sound and music are mirrored in MusicPlayer's static "<name>Muted" field,
                    // always the opposite of "On"; vibrate has no such field.
                    if (!toggle.equals("vibrate")) assertEquals(!on, flag(MusicPlayer.class, toggle + "Muted", null));
                    Image tab = GameMain.getHud().find("setting/" + toggle + "/tab", Image.class);
                    assertEquals(GameMain.getAssetLoader().getRegion("ui", on ? "tab_on" : "tab_off"), ((TextureRegionDrawable) tab.getDrawable()).getRegion());
                });
            }
        }
        // Each arrow steps the language and wraps around; every open text follows.
        int first = call(() -> session.setting.localeId);
        int count = LangDto.getLangs().size;
        // The steps -1, +1, +1 end one step right of the starting language.
        for (int step : new int[] {-1, 1, 1}) {
            int before = call(() -> session.setting.localeId);
            click(step < 0 ? "setting/left" : "setting/right");
            run(() -> {
                // localeId runs from 1 to count and wraps. With count 5: from 1, a left step gives
                // (1-1-1+5)%5+1 = 5; from 5, a right step gives (5-1+1+5)%5+1 = 1.
                assertEquals((before - 1 + step + count) % count + 1, session.setting.localeId);
                assertEquals(LangDto.getLangs().get(session.setting.localeId).code, session.setting.locale);
                String[][] texts = {{"setting/lbLang", "language"}, {"footer/battle/lb", "battle"}, {"footer/shop/lb", "shop"}};
                for (String[] text : texts) {
                    // Open labels are read back against Localizer, so the setting popup's label
                    // and the footer labels switch language at once.
                    assertEquals(Localizer.get(text[1]), GameMain.getHud().find(text[0], Label.class).getText().toString());
                }
            });
        }
        // The choice is saved: a new start reads it back.
        Session[] loaded = new Session[1];
        run(() -> new SessionHandler().load(s -> loaded[0] = s));
        waitUntil(() -> loaded[0] != null, 5);
        // The saved id is one step right of first (first % count + 1). assertNotEquals below needs
        // at least two languages.
        assertEquals(first % count + 1, loaded[0].setting.localeId);
        assertNotEquals(first, loaded[0].setting.localeId);
        // One left step returns to the starting language before the popup closes.
        click("setting/left");
        click("setting/hide");
        pause(0.4f);
        run(() -> {
            assertEquals(first, session.setting.localeId);
            assertFalse(shown("setting"));
        });
    }

    @Test
    public void ratePopupLogsTheChosenStarsOnce() {
        start();
        List<String> logged = new ArrayList<>();
        ApplicationLogger logger = call(() -> Gdx.app.getApplicationLogger());
        run(() -> {
            // Only plain log messages are recorded; errors still reach the original logger, so
            // real failures stay visible.
            Gdx.app.setApplicationLogger(new ApplicationLogger() {
                public void log(String tag, String message) { logged.add(message); }
                public void log(String tag, String message, Throwable exception) { }
                public void error(String tag, String message) { logger.error(tag, message); }
                public void error(String tag, String message, Throwable exception) { logger.error(tag, message, exception); }
                public void debug(String tag, String message) { }
                public void debug(String tag, String message, Throwable exception) { }
            });
            GameMain.getSession().profile.isRate = false;
            // At exactly getBattleShowRate battles the popup stays closed; one battle more opens
            // it, so the count must exceed the threshold while isRate is false.
            GameMain.getSession().level.totalBattle = GameConfig.getBattleShowRate();
            GameMain.getHomeScreen().show();
            assertFalse(shown("rate"));
            GameMain.getSession().level.totalBattle++;
            GameMain.getHomeScreen().show();
        });
        try {
            pause(0.8f);
            assertTrue(call(() -> shown("rate")));
            run(() -> {
                // The narrowed prompt stays inside the popup, and the narrowed "rate" text in the middle of its button.
                Actor popup = GameMain.getHud().find("rate", Actor.class);
                Label desc = GameMain.getHud().find("rate/lbDesc", Label.class);
                float popupLeft = popup.localToStageCoordinates(new Vector2()).x;
                // The wrapped description must start right of the popup's left edge and end before
                // its right edge.
                assertTrue(textLeft(desc) > popupLeft && textLeft(desc) + desc.getGlyphLayout().width < popupLeft + popup.getWidth());
                Label rate = GameMain.getHud().find("rate/rate", TabWidget.class).getLabel();
                Actor button = GameMain.getHud().find("rate/rate", Actor.class);
                float middle = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, 0)).x;
                // The button label's centre must lie within 1 unit of the button's centre in stage
                // x.
                assertEquals(middle, textLeft(rate) + rate.getGlyphLayout().width / 2, 1);
            });
            // Hovering star 2 and then star getRateGood must show exactly the first N filled stars
            // each time.
            for (int star : new int[] {2, call(GameConfig::getRateGood)}) {
                run(() -> {
                    Vector2 point = onScreen("rate/star_off" + star);
                    Gdx.input.getInputProcessor().mouseMoved((int) point.x, (int) point.y);
                });
                pause(0.1f);
                run(() -> {
                    for (int i = 1; i <= 5; i++) assertEquals(i <= star, GameMain.getHud().find("rate/star" + i, Actor.class).isVisible());
                });
            }
            click("rate/rate");
            pause(0.3f);
            run(() -> {
                int battles = GameMain.getSession().level.totalBattle;
                // The log line carries the chosen star count and the battle total, e.g. "rating 5
                // after 12 battles" for 5 stars after 12 battles.
                assertTrue(logged.toString(), logged.contains("rating " + GameConfig.getRateGood() + " after " + battles + " battles"));
                assertTrue(logged.contains("open rating page"));
                assertTrue(GameMain.getSession().profile.isRate);
                assertFalse(shown("rate"));
                // With isRate now true, showing home again must not reopen the popup.
                GameMain.getHomeScreen().show();
                assertFalse(shown("rate"));
            });
        } finally {
            run(() -> Gdx.app.setApplicationLogger(logger));
        }
    }

    @Test
    public void gameOverPopupShowsAtHomeOnceTheGameIsCleared() {
        start();
        run(() -> {
            // The cleared flag is set only for this show call and reset right after, so later home
            // shows do not open the popup again.
            GameMain.getSession().playData.isClearGame = true;
            GameMain.getHomeScreen().show();
            GameMain.getSession().playData.isClearGame = false;
        });
        pause(0.8f);
        assertTrue(call(() -> shown("endGame")));
        click("endGame/hide");
        pause(0.3f);
        assertFalse(call(() -> shown("endGame")));
    }

    @Test
    public void toastSlidesInAndOutAndDragUpDismissesIt() {
        start();
        // The HUD height is the toast's resting y. When shown, it slides down 110 to top - 110.
        float top = call(() -> {
            BasePopup.showToast("first");
            assertEquals("first", BasePopup.toast.find("lbContent", Label.class).getText().toString());
            return GameMain.getHud().getHeight();
        });
        pause(0.5f);
        run(() -> {
            assertEquals(top - 110, BasePopup.toast.getY(), 0.5f);
            // The message lies within the screen.
            Label label = BasePopup.toast.find("lbContent", Label.class);
            float left = textLeft(label);
            assertTrue(left > 0 && left + label.getGlyphLayout().width < Screen.getWidth());
        });
        // 2.2 s later, without any input, the toast has slid back up to the top.
        pause(2.2f);
        assertEquals(top, call(() -> BasePopup.toast.getY()), 0.5f);

        run(() -> BasePopup.showToast("second"));
        pause(0.5f);
        run(() -> {
            Vector2 point = onScreen("toast");
            InputProcessor input = Gdx.input.getInputProcessor();
            // Screen y grows downward, so moving y down by 40 in steps of 10 drags the toast up;
            // it must be back at the top after 0.4 s, well before the automatic hide.
            input.touchDown((int) point.x, (int) point.y, 0, Buttons.LEFT);
            for (int dy = 10; dy <= 40; dy += 10) input.touchDragged((int) point.x, (int) point.y - dy, 0);
            input.touchUp((int) point.x, (int) point.y - 40, 0, Buttons.LEFT);
        });
        pause(0.4f);
        assertEquals(top, call(() -> BasePopup.toast.getY()), 0.5f);

        // A tap on a toast runs its callback.
        boolean[] tapped = new boolean[1];
        // The callback flips a one-element array; waitUntil allows up to 2 for the tap to reach
        // it.
        run(() -> BasePopup.showToastWithCallback("third", "", () -> tapped[0] = true));
        pause(0.4f);
        click("toast");
        waitUntil(() -> tapped[0], 2);
    }

    @Test
    public void toolHackOpensAfterTenLanguageTapsAndChangesMoneyCardsAndTimeline() throws Exception {
        start();
        run(() -> {
            // Known start values: money 5000, no cards, timeline 0, so the button effects can be
            // read as exact sums.
            GameMain.getSession().profile.money = 5000;
            GameMain.getSession().profile.card = 0;
            GameMain.getSession().level.curTimeline = 0;
        });
        click("topBar/setting");
        pause(0.5f);
        // Without the remote-config value the taps open nothing.
        for (int i = 0; i < 11; i++) click("setting/lbLang");
        assertFalse(call(() -> shown("toolHack")));
        // The eleven taps above are reset on the popup handler so the counting starts fresh.
        run(() -> GameMain.getHud().findHandler("settingHandler", SettingPopup.class).hackTaps = 0);
        config("hack", "true");
        try {
            // Ten taps keep the popup closed and the eleventh opens it.
            for (int i = 0; i < 10; i++) click("setting/lbLang");
            assertFalse(call(() -> shown("toolHack")));
            click("setting/lbLang");
            pause(0.5f);
            run(() -> {
                assertTrue(shown("toolHack"));
                assertFalse(shown("setting"));
                // Opening the tool sets the tutorial one past its last step and unlocks the shop.
                assertEquals(TutorialDto.getTutorials().size + 1, GameMain.getSession().profile.stepTutorial);
                assertTrue(GameMain.getSession().profile.isUnlockUI("shop"));
            });
            click("toolHack/coin/+");
            click("toolHack/card/+");
            run(() -> {
                // At timeline 0, one coin "+" adds 10000 (5000 to 15000) and one card "+" adds
                // 1000 (0 to 1000).
                assertEquals(15000, GameMain.getSession().profile.money, 0);
                assertEquals(1000, GameMain.getSession().profile.card);
            });
            // Right moves the timeline from 0 to 1, where the per-tap amount is larger.
            click("toolHack/right");
            click("toolHack/coin/-");
            click("toolHack/card/-");
            click("toolHack/card/-");
            run(() -> {
                assertEquals(1, GameMain.getSession().level.curTimeline);
                // One tap takes 100000 at timeline 1; money and cards never go below 0.
                assertEquals(0, GameMain.getSession().profile.money, 0);
                assertEquals(0, GameMain.getSession().profile.card);
            });
            // From 1, two left steps go 1, 0 and then wrap to size - 2. The next right step wraps
            // from size - 2 to 0, so the tool cycles through ids 0 to size - 2.
            click("toolHack/left");
            click("toolHack/left");
            assertEquals(TimelineDto.getTimeline().size - 2, (int) call(() -> GameMain.getSession().level.curTimeline));
            click("toolHack/right");
            assertEquals(0, (int) call(() -> GameMain.getSession().level.curTimeline));
            click("toolHack/hide");
            pause(0.3f);
            assertFalse(call(() -> shown("toolHack")));
        } finally {
            // The remote-config key is removed even when an assertion fails, so later tests see no
            // hack flag.
            config("hack", null);
        }
    }

    @Test
    public void offlineAdButtonOpensTheNoNetworkPopup() throws Exception {
        start();
        run(() -> {
            // Unlocks the shop in the profile and the footer, and clears cardAds so the count
            // after each buy is exact.
            GameMain.getSession().profile.unlockUI("shop");
            GameMain.getHud().sendEvent("footerHandler", "unlockUI", 0, "shop");
            GameMain.getSession().inventory.cardAds = 0;
        });
        click("footer/shop");
        pause(0.3f);
        // The desktop bridge is always online: the network is cut here by answering its check with false.
        Field field = GameMain.class.getDeclaredField("sdk");
        field.setAccessible(true);
        AssetLoadListener online = call(GameMain::getSdk);
        // The proxy forwards every call to the real SDK except isOnline, which answers false.
        AssetLoadListener offline = (AssetLoadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AssetLoadListener.class},
                (proxy, method, args) -> method.getName().equals("isOnline") ? false : method.invoke(online, args));
        int card = call(() -> GameMain.getSession().profile.card);
        // Swapped in a run block, like every game-side change here; the finally block puts the
        // real SDK back.
        run(() -> setField(field, offline));
        try {
            click("shopUI/gShop/pack_4/btnBuy");
            pause(0.8f);
            run(() -> {
                assertTrue(shown("noWifi"));
                // Offline, the ad pack shows the no-network popup and counts no ad and no card.
                assertEquals(0, GameMain.getSession().inventory.cardAds);
                assertEquals(card, GameMain.getSession().profile.card);
            });
        } finally {
            run(() -> setField(field, online));
        }
        click("noWifi/hide");
        pause(0.3f);
        assertFalse(call(() -> shown("noWifi")));
        // Back online, the same button counts one card ad and shows no popup.
        click("shopUI/gShop/pack_4/btnBuy");
        run(() -> {
            assertFalse(shown("noWifi"));
            assertEquals(1, GameMain.getSession().inventory.cardAds);
        });
    }

    /**
     * Writes on GameMain.instance; an access failure becomes an AssertionError.
     */
    static void setField(Field field, Object value) {
        try {
            field.set(GameMain.instance, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tutorialHandAndOverlayMessages() {
        start();
        Actor cursor = call(() -> {
            // A hand event at (120, 340), rotated 45 and visible, must move the front
            // ParticleGroup there and show it.
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, new Hand(120, 340, 45, true, null));
            Actor hand = front();
            assertTrue(hand instanceof ParticleGroup && hand.isVisible());
            assertEquals(new Vector2(120, 340), new Vector2(hand.getX(), hand.getY()));
            assertEquals(45, hand.getRotation(), 0);
            // A hidden hand event still moves the cursor to (200, 100).
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, new Hand(200, 100, false, null));
            assertFalse(hand.isVisible());
            assertEquals(new Vector2(200, 100), new Vector2(hand.getX(), hand.getY()));
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, new Hand(10, 10, true, null));
            // A null event after a visible one hides the cursor.
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
            assertFalse(hand.isVisible());
            // The overlay event brings an Image to the front at alpha 0. Within 0.12 s it fades
            // above 0.5, and by 0.6 s later it has hidden itself.
            GameMain.getHud().sendEvent("homeUIHandler", "overlay", 0, null);
            Actor overlay = front();
            assertTrue(overlay instanceof Image && overlay.isVisible());
            assertEquals(0, overlay.getColor().a, 0);
            return overlay;
        });
        pause(0.12f);
        assertTrue(call(() -> cursor.isVisible() && cursor.getColor().a > 0.5f));
        pause(0.6f);
        assertFalse(call(cursor::isVisible));
    }

    @Test
    public void languageRulesAndEveryLanguageHasItsTexts() {
        start();
        run(() -> {
            // A saved id out of range falls back to the device language; unknown codes to English.
            int device = LangDto.getLocaleByCode(GameMain.getSdk().getLanguageCode());
            Setting setting = Setting.ofDefault();
            // Ids 0 and size + 1 lie outside 1..size; getI18nKey maps both to the device language
            // and writes that id back into localeId.
            for (int id : new int[] {0, LangDto.getLangs().size + 1}) {
                setting.localeId = id;
                assertEquals("lang_" + LangDto.getLangs().get(device).code, setting.getI18nKey());
                assertEquals(device, setting.localeId);
            }
            // The highest valid id, size, maps to Portuguese.
            setting.localeId = LangDto.getLangs().size;
            assertEquals("lang_pt", setting.getI18nKey());
            // An unknown code and a null code both give id 1.
            assertEquals(1, LangDto.getLocaleByCode("xx"));
            assertEquals(1, LangDto.getLocaleByCode(null));
            for (LangDto lang : LangDto.getLangs().values()) {
                // Each language's resKey must name a region in the "ui" atlas, and its bundle must
                // have a non-empty value for every listed key.
                assertNotNull(lang.resKey, GameMain.getAssetLoader().getRegion("ui", lang.resKey));
                I18NBundle bundle = GameMain.getAssetLoader().getBundle("lang_" + lang.code);
                for (String key : new String[] {"language", "battle", "upgrade", "shop", "rate", "rate_desc", "game_over", "oops", "ads_not_avail"}) {
                    assertFalse(lang.code + " " + key, bundle.get(key).isEmpty());
                }
                // The stats popup's bonus lines, 70 px apart, take two lines at most, so their text stays apart.
                for (String key : new String[] {"all_damage", "all_health"}) {
                    // The label is built like the popup's bonus line: text "x1.08 " plus the
                    // label, font scale 0.6, wrapped at 310 wide. Its laid-out height must stay
                    // under 70.
                    Label line = LabelBuilder.create().text("x1.08 " + bundle.get(key)).fontScale(0.6f).wrap(true, 310).build();
                    line.validate();
                    assertTrue(lang.code + " " + key, line.getGlyphLayout().height < 70);
                }
            }
        });
    }
}
