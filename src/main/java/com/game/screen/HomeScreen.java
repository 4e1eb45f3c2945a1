/*
 * Builds and drives the home screen on the shared HUD. The first enter does one-time setup: a
 * background at the bottom of the HUD, a hidden full-screen black overlay, a hidden touch-particle
 * cursor, the HUD panel objects and the level data tables, and it registers this screen as
 * "homeUIHandler". Every show restarts the home music, stamps the last-online time, reloads daily
 * quests, sends show events to the land, top bar and footer handlers, and may open the game-over
 * or rate popup. handleEvent uses overlay and handCursor, which stay null until the first enter
 * has run setupUi.
 */
package com.game.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.model.loader.LevelData;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.gamelogic.model.Hand;
import com.game.ui.BattleLandScreen;
import com.game.ui.FooterBar;
import com.game.ui.GameOverPopup;
import com.game.ui.LoadingBackground;
import com.game.ui.RatePopup;
import com.game.ui.SettingPopup;
import com.game.ui.ShopPanel;
import com.game.ui.TopBar;
import com.game.ui.UpgradeUI;
import com.game.world.GameConfig;

import app.skeleton.particles.ParticleFactory;
import app.skeleton.particles.ParticleGroup;

public class HomeScreen extends BaseScreen implements HudHandler {

    /**
     * Shared HUD from GameMain.getHud(), assigned on the first enter; PlayScreen stores the same
     * HUD.
     */
    HudManager hudStage;
    Image overlay;
    ParticleGroup handCursor;
    I18NBundle bundle;
    /**
     * Set on the first enter so UI setup, panel creation and data loading happen once per
     * instance.
     */
    boolean initialized;

    /**
     * Only the constructors are called; nothing here keeps the returned objects.
     */
    private void createHandlers() {
        new TopBar();
        new SettingPopup();
        new FooterBar();
        new BattleLandScreen();
        new UpgradeUI();
        new ShopPanel();
        new GameOverPopup();
    }

    private void registerHandler() {
        hudStage.registerHandler("homeUIHandler", this);
    }

    private void setupUi() {
        bundle = GameMain.getAssetLoader()
                .getBundle(GameMain.getSession().setting.getI18nKey());

        LoadingBackground bg = new LoadingBackground();
        // Index 0 puts the background under every other HUD actor.
        hudStage.addActorAt(0, bg);

        // Untouchable, so the overlay never takes taps while visible; it starts hidden and
        // handleEvent shows it.
        overlay = (Image) HudBuilder.create()
                .color("000000", 1f)
                .touchable(false)
                .size(Screen.getWidth(),
                        Screen.getHeight())
                .align(Align.center)
                .parent(hudStage)
                .visible(false)
                .build();

        // Uses the "touch.p" factory that LoadingScreen.createParticles sets up; touch is disabled
        // so the cursor never catches input meant for the UI beneath it.
        handCursor = ParticleFactory.get("touch.p").spawn(hudStage, 0, 0);
        handCursor.setVisible(false);
        handCursor.setTouchable(Touchable.disabled);

        // Registers last, after overlay and handCursor are assigned, so an event routed to
        // handleEvent finds both set.
        registerHandler();
    }

    private void hideOverlay() {
        overlay.setVisible(false);
    }

    @Override
    public void handleEvent(Actor source, String action, int param, Object data) {
        switch (action) {

            // Flash lasting 0.5s: opaque after 0.1s, held for 0.1s, faded over 0.3s, then hidden;
            // alpha is reset to 0 first so each flash starts from transparent, and toFront puts it
            // over all HUD actors.
            case "overlay":
                overlay.setVisible(true);
                overlay.getColor().a = 0f;
                overlay.toFront();

                overlay.addAction(
                        Actions.sequence(
                                Actions.alpha(1f, 0.1f),
                                Actions.delay(0.1f),
                                Actions.alpha(0f, 0.3f),
                                Actions.run(this::hideOverlay)
                        )
                );
                break;

            case "hand":

                // A null payload only hides the cursor; any other payload must be a Hand or the
                // cast throws.
                if (data == null) {
                    handCursor.setVisible(false);
                    break;
                }

                Hand hand = (Hand) data;

                // Brought to front each time so actors added since setup don't cover it; the Hand
                // sets rotation, visibility and position.
                handCursor.toFront();
                handCursor.setRotation(hand.getRot());
                handCursor.setVisible(hand.isShow());
                handCursor.setPosition(hand.getX(), hand.getY());
                break;
        }
    }

    @Override
    public void hide() {
        super.hide();
        GameMain.getSdk().setBannerVisible(false);
        // Clears the currentScreen key that PlayScreen and LoadingScreen set with their own names.
        GameMain.getSdk().setCustomKey("currentScreen", null);
    }


    @Override
    public void dispose() {

    }

    @Override
    public void enter() {
        if (!initialized) {
            initialized = true;

            hudStage = GameMain.getHud();

            setupUi();
            createHandlers();

            LevelData.loadDataWave();
            LevelData.loadDataFood();
            LevelData.loadDataBaseHealth();
            LevelData.loadDataAllyWarrior();
            LevelData.loadDataEnemyWarrior();

            if (GameMain.getPurchaseManager() != null) {
                GameMain.setupPurchases();
            }
        }

        // Runs on every enter, because LoadingScreen puts its own root on the ui layer.
        Screen.setLayer(Layer.ui, hudStage);
    }

    @Override
    public void show() {
        super.show();

        MusicPlayer.playMusic("bg_home.mp3");

        // Milliseconds; LoadingScreen.finishLoad compares it with the current time through
        // daysBetween to flag a new day.
        GameMain.getSession().profile.lastOnline = System.currentTimeMillis();

        GameMain.getSession().dailyQuest.loadDataQuest();

        // Param 1 here, while PlayScreen sends the same event with 0; the top bar gets "home" as
        // data, PlayScreen sends null.
        GameMain.getHud().sendEvent("landUIHandler", "show", 1, null);

        GameMain.getHud().sendEvent("topBarHandler", "show", 0, "home");

        GameMain.getHud().sendEvent("footerHandler", "show", 0, null);

        if (GameMain.getSession().playData.isClearGame) {
            // Reuses a popup the HUD finds under "endGame", creating one only when none is found.
            GameOverPopup overPopup = GameMain.getHud().find("endGame", GameOverPopup.class);
            if (overPopup == null)
                overPopup = new GameOverPopup();
            overPopup.handleEvent(null, "show", 0, null);
        }

        // Strictly greater: with a threshold of 3 the popup first opens after the 4th battle, then
        // on every show until isRate is set.
        if (GameMain.getSession().level.totalBattle > GameConfig.getBattleShowRate() && !GameMain.getSession().profile.isRate) {
            RatePopup rate = GameMain.getHud().find("rate", RatePopup.class);
            if (rate == null)
                rate = new RatePopup();
            rate.handleEvent(null, "show", 0, null);
        }

        GameMain.refreshUi();
    }

    @Override
    public void update() {
        // Sent every frame while this screen updates.
        GameMain.getHud().sendEvent("shopUIHandler", "update_time", 0, null);
    }
}
