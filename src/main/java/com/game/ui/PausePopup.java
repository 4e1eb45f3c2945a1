/*
 * Builds a 380 by 350 confirmation popup that asks whether to end the current battle, with a dark
 * overlay, a frame, a close button, a yes button and a localized title. It registers as "pause"
 * and "pauseHandler" and binds the close and yes buttons to "hide" and "endBattle". "hide" resumes
 * BattleManager and closes the popup; "endBattle" passes onEndBattle to showAdThen. onEndBattle
 * records the battle, closes the popup, credits the run's coins and switches to the home screen.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.BattleManager;

public class PausePopup extends BasePopup implements HudHandler {
    public PausePopup() {
        this.setSize(380, 350);
        setOrigin(Align.center);

        AssetLoader.useAtlas("ui");

        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
        HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(this.getWidth(), this.getHeight()).align(Align.center).parent(this).build();
        HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();

        ButtonBuilder.create().ninePatch("btn_blue", 36, 36, 25, 30)
                .label(Localizer.get("yes"), "warrior_font_40", 0, 5, Align.center)
                .size(200, 100)
                .position(0, -50)
                .align(Align.center)
                .parent(this)
                .name("endBattle")
                .build();

        LabelBuilder.create().text(Localizer.get("end_battle"))
                .font("warrior_font_40")
                .fontScale(1f)
                .position(0, 50)
                .align(3)
                .parent(this)
                .name("title")
                .build();

        registerHandlers();

        Label title = find("title", Label.class);
        title.setText(Localizer.get("end_battle"));
        title.setFontScale(1);
        // Reset to 1 so getPrefWidth measures the title unscaled, then shrunk to fit the width
        // less 50 px, never above 1. Example: 440 px gives 330 / 440 = 0.75.
        title.setFontScale(Math.min(1, (this.getWidth() - 50) / title.getPrefWidth()));
        addPressEffect(find("hide", Actor.class));
        addPressEffect(find("endBattle", Actor.class));
    }

    private void resetTransform() {
        setTransform(false);
    }

    /**
     * Every call increments both counters, so this must run once per battle. "hide" also plays a
     * click and sets BattleManager.setPaused(false).
     */
    private void onEndBattle() {
        GameMain.getSession().level.totalBattle++;
        GameMain.getSession().level.battleEvolve++;
        // Logged with false before the popup closes and the screen changes.
        GameMain.getPlayScreen().logBattleEnd(false);
        // Closes through the same case as the close button.
        handleEvent(null, "hide", 0, null);
        // Hides the spawn bar before leaving the play screen.
        GameMain.getHud().sendEvent("spawnBarHandler", "hide", 0, null);
        // Coins are credited before the switch to the home screen and before the top bar is told
        // with "receive_coin".
        GameMain.getSession().profile.addMoney(GameMain.getSession().playData.coin);
        GameMain.instance.setScreen(GameMain.getHomeScreen());
        GameMain.getHud().sendEvent("topBarHandler", "receive_coin", 0, null);
    }

    public void playOpenAnimation() {
        this.setScale(0);
        Actor ov = find("ov", Actor.class);
        if (ov != null) { ov.setVisible(true); ov.setScale(1); }

        // Transform is enabled only for the 0.6 s scale-in and turned off 0.1 s after it.
        setTransform(true);
        this.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
                Actions.delay(0.1f, Actions.run(this::resetTransform))
        ));
    }

    void registerHandlers() {
        GameMain.getHud().registerActor("pause", this);
        GameMain.getHud().registerHandler("pauseHandler", this);
        GameMain.getHud().bindClick("pause/hide", "pauseHandler", "hide", 0, null);
        GameMain.getHud().bindClick("pause/endBattle", "pauseHandler", "endBattle", 0, null);
    }

    @Override
    public void handleEvent(Actor source, String eventName, int intVal, Object ob) {
        switch (eventName) {
            case "show":
                MusicPlayer.playSound("u_popup.mp3");
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                playOpenAnimation();
                toFront();
                break;
            case "hide":
                MusicPlayer.playSound("click.mp3");
                // Closing always resumes BattleManager, whether triggered by the close button or
                // by onEndBattle.
                BattleManager.setPaused(false);
                close(0.1f);
                break;
            case "endBattle":
                // The first runnable is empty and onEndBattle is the second argument; when each
                // one runs is decided by showAdThen.
                showAdThen(() -> {
                }, this::onEndBattle);
                break;
            case "locale_change":
                refreshLocale();
                break;
        }
    }

    @Override
    public void refreshLocale() {
        super.refreshLocale();
        // The button's label is reached through TabWidget and is not refit, while the title below
        // is.
        find("endBattle", TabWidget.class).setText(Localizer.get("yes"));

        Label title = find("title", Label.class);
        title.setText(Localizer.get("end_battle"));
        title.setFontScale(1);
        title.setFontScale(Math.min(1, (this.getWidth() - 50) / title.getPrefWidth()));
    }
}
