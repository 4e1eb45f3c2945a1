/*
 * Runs a battle on the shared HUD. Each enter creates the UI and handlers once, puts the HUD on
 * the ui layer and calls BattleManager.startLevel. render calls update, which advances
 * BattleManager and its camera with a clamped, speed-scaled delta, and then draws the screen. On
 * desktop it adds a BattleManager debug pass on top. onBattleEnd pauses the battle, updates
 * counters, logs the result and either returns home behind an overlay flash or opens the
 * coin-collect popup. Holding number keys changes the time scale for as long as they are held.
 * hide disposes BattleManager, so the next enter starts from a fresh level.
 */
package com.game.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.ui.CoinCollectPopup;
import com.game.ui.FoodSpawnPanel;
import com.game.ui.LoadingBackground;
import com.game.ui.PausePopup;
import com.game.world.BattleManager;
import com.game.world.GameConfig;

public class PlayScreen extends BaseScreen implements HudHandler {

    HudManager hudStage;
    I18NBundle bundle;
    boolean initialized;
    /**
     * Multiplier on the frame delta in update and the value given to Screen.setTimeScale.
     */
    float gameSpeed = 1f;
    private boolean paused = false;
    /**
     * Takes effect only on desktop, where render adds the BattleManager debug pass.
     */
    boolean debugEnabled = true;

    private void createHandlers() {
        new FoodSpawnPanel();
        new PausePopup();
        new CoinCollectPopup();
    }

    private void registerUiHandler() {
        hudStage.registerHandler("playUIHandler", this);
    }

    @Override
    public void handleEvent(Actor source, String action, int param, Object data) {

    }

    private void setupUi() {
        bundle = GameMain.getAssetLoader()
                .getBundle(GameMain.getSession().setting.getI18nKey());

        LoadingBackground bg = new LoadingBackground();
        // Index 0 keeps the background under the rest of the HUD.
        hudStage.addActorAt(0, bg);

        registerUiHandler();
    }

    /**
     * Pauses the battle first, so nothing advances while counters change and popups run.
     */
    public void onBattleEnd(boolean win) {

        BattleManager.setPaused(true);
        // totalBattle is what HomeScreen compares against the rate-popup threshold.
        GameMain.getSession().level.totalBattle++;
        GameMain.getSession().level.battleEvolve++;


        GameMain.getHud().sendEvent("spawnBarHandler", "tutorial_warrior", 0, null);

        // Logged after the increments, so the logged totals already count this battle.
        logBattleEnd(win);

        if (win) {
            // Runs before the branch below, so the curTimelineEnemy test sees the value after
            // defeatEnemy.
            GameMain.getSession().level.defeatEnemy();
        }

        // Out of coins with curTimelineEnemy non-zero: the two delays run back to back, so the
        // overlay flash starts at 2s and the switch to the home screen comes at 2.2s, when the
        // overlay has been opaque since 2.1s and is about to fade.
        if (GameMain.getSession().level.curTimelineEnemy != 0
                && GameMain.getSession().playData.coin <= 0) {
            GameMain.getHud().addAction(
                    Actions.sequence(
                            Actions.delay(2f, Actions.run(
                                    () -> GameMain.getHud().sendEvent("homeUIHandler", "overlay", 0, null)
                            )),
                            Actions.delay(0.2f, Actions.run(
                                    () -> {
                                        GameMain.getHud().sendEvent("spawnBarHandler", "hide", 0, null);
                                        GameMain.instance.setScreen(GameMain.getHomeScreen());
                                    }
                            ))
                    )
            );
        } else {
            // Raises coins to the configured minimum: with a minimum of 50, a balance of 20
            // becomes 50 and 80 stays 80.
            GameMain.getSession().playData.coin =
                    Math.max(GameConfig.getCoinMinimum(), GameMain.getSession().playData.coin);

            // After 3s the coin-collect handler gets the win flag as data.
            GameMain.getHud().addAction(
                    Actions.delay(3f, Actions.run(
                            () -> GameMain.getHud().sendEvent("coinCollectHandler", "show", 0, win)
                    ))
            );
        }
    }

    public float getGameSpeed() {
        return gameSpeed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setGameSpeed(float speed) {
        gameSpeed = speed;
    }

    /**
     * coin_collected is read before onBattleEnd applies the coin minimum, so it shows the raw
     * balance.
     */
    public void logBattleEnd(boolean win) {
        ObjectMap<String, Object> objectMap = new ObjectMap<>();

        objectMap.put("total_battle", GameMain.getSession().level.totalBattle);
        objectMap.put("battleEvolve", GameMain.getSession().level.battleEvolve);

        objectMap.put("timeline_player", GameMain.getSession().level.curTimeline);
        objectMap.put("timeline_enemy", GameMain.getSession().level.curTimelineEnemy);

        objectMap.put("defeat_enemy", win);

        objectMap.put("food", GameMain.getSession().level.curLvFood);
        objectMap.put("health", GameMain.getSession().level.curLvBase);

        objectMap.put("coin_collected", GameMain.getSession().playData.coin);

        objectMap.put("total_coin", GameMain.getSession().profile.money);
        objectMap.put("total_card", GameMain.getSession().profile.card);

        GameMain.getSdk().logEvent("battle_end", objectMap);
    }

    /**
     * Same fields as logBattleEnd, without the result and the collected coins.
     */
    public void logBattleStart() {
        ObjectMap<String, Object> objectMap = new ObjectMap<>();

        objectMap.put("total_battle", GameMain.getSession().level.totalBattle);
        objectMap.put("battleEvolve", GameMain.getSession().level.battleEvolve);

        objectMap.put("timeline_player", GameMain.getSession().level.curTimeline);
        objectMap.put("timeline_enemy", GameMain.getSession().level.curTimelineEnemy);

        objectMap.put("food", GameMain.getSession().level.curLvFood);
        objectMap.put("health", GameMain.getSession().level.curLvBase);

        objectMap.put("total_coin", GameMain.getSession().profile.money);
        objectMap.put("total_card", GameMain.getSession().profile.card);

        GameMain.getSdk().logEvent("battle_start", objectMap);
    }

    @Override
    public void dispose() {
        System.out.println("play screen dispose");
        // hide also calls BattleManager.dispose, so leaving the screen already frees the battle.
        BattleManager.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // While paused, keys are refused and do not reach the base screen.
        if (BattleManager.isPaused()) {
            return false;
        }

        // number keys 0-5 change the game speed while held
        if (keycode == Input.Keys.NUM_0) {
            // NUM_0 speeds the game up 3x, while NUM_1 to NUM_5 slow it to 0.1x to 0.5x.
            gameSpeed = 3f;
        }

        if (keycode == Input.Keys.NUM_1) {
            gameSpeed = 0.1f;
        }

        if (keycode == Input.Keys.NUM_2) {
            gameSpeed = 0.2f;
        }

        if (keycode == Input.Keys.NUM_3) {
            gameSpeed = 0.3f;
        }

        if (keycode == Input.Keys.NUM_4) {
            gameSpeed = 0.4f;
        }

        if (keycode == Input.Keys.NUM_5) {
            gameSpeed = 0.5f;
        }
        // Applied on every key press, not only number keys; other keys re-apply the current speed.
        Screen.setTimeScale(gameSpeed);
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {

        // Releasing any of these keys resets to normal speed, even while another is still held;
        // keyUp does not check the pause state.
        if (keycode == Input.Keys.NUM_0 ||
                keycode == Input.Keys.NUM_1 ||
                keycode == Input.Keys.NUM_2 ||
                keycode == Input.Keys.NUM_3 ||
                keycode == Input.Keys.NUM_4 ||
                keycode == Input.Keys.NUM_5) {
            gameSpeed = 1f;
            Screen.setTimeScale(1f);
        }

        return super.keyUp(keycode);
    }

    @Override
    public void hide() {
        super.hide();
        // the battle's world and actors go with the screen, so they do not stay on the home HUD
        BattleManager.dispose();
        GameMain.getSdk().setBannerVisible(false);
        GameMain.getSdk().setCustomKey("currentScreen", null);
    }

    @Override
    public void render(float delta) {
        // Updated before drawing, so each frame shows this frame's step; the debug pass draws
        // after Screen.draw so it sits on top.
        update();

        preRender();
        Screen.clear();
        Screen.draw();

        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop) && debugEnabled) {
            BattleManager.render();
        }

        postRender();
    }


    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Skipped while BattleManager has no world camera; only the base screen is resized then.
        if (BattleManager.getWorldCamera() != null)
            BattleManager.getWorldCamera().getViewport().update(width, height);

    }

    @Override
    public void enter() {
        // UI and handlers are created once, while BattleManager.startLevel runs on every enter.
        if (!initialized) {
            initialized = true;

            hudStage = GameMain.getHud();

            setupUi();
            createHandlers();
        }

        // Restores the HUD on the ui layer, which LoadingScreen had set to its own root.
        Screen.setLayer(Layer.ui, hudStage);
        BattleManager.startLevel();
    }

    @Override
    public void show() {
        super.show();

        MusicPlayer.playMusic("bg_ingame.mp3", .3f);

        System.out.println("PlayScreen");
        GameMain.getSdk().setCustomKey("currentScreen", "PlayScreen");

        // Null data here, while HomeScreen sends "home"; the footer is hidden in battle, and the
        // land handler gets param 0 rather than HomeScreen's 1.
        GameMain.getHud().sendEvent("topBarHandler", "show", 0, null);

        GameMain.getHud().sendEvent("spawnBarHandler", "show", 0, null);

        GameMain.getHud().sendEvent("footerHandler", "hide", 0, null);

        GameMain.getHud().sendEvent("landUIHandler", "show", 0, null);
    }

    @Override
    public void update() {
        // Capped at 1/30 s before scaling: at 20 fps the raw 0.05 becomes 0.0333, and at 3x speed
        // that gives 0.1.
        float dt =
                Math.min(Gdx.graphics.getDeltaTime(), 1f / 30f) * gameSpeed;

        // Nothing advances while paused or while BattleManager has no world camera.
        if (!isPaused() && BattleManager.getWorldCamera() != null) {
            BattleManager.update(dt);
            // The camera steps with the same scaled delta as the battle.
            BattleManager.getWorldCamera().update(dt);
        }
    }
}
