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

        AssetLoader.I("ui");

        HudBuilder.q().u("000000", 0.8f).n(Screen.o() * 2, Screen.n() * 2).a(Align.center).h(this).e("ov").c();
        HudBuilder.q().t("popup", 40, 40, 40, 50).n(this.getWidth(), this.getHeight()).a(Align.center).h(this).c();
        HudBuilder.q().s("btn_x").i(-55, -55).a(Align.topRight).h(this).e("hide").c();

        ButtonBuilder.q().w("btn_blue", 36, 36, 25, 30)
                .v(Localizer.get("yes"), "warrior_font_40", 0, 5, Align.center)
                .n(200, 100)
                .i(0, -50)
                .a(Align.center)
                .h(this)
                .e("endBattle")
                .c();

        LabelBuilder.q().v(Localizer.get("end_battle"))
                .s("warrior_font_40")
                .u(1f)
                .i(0, 50)
                .a(3)
                .h(this)
                .e("title")
                .c();

        registerHandlers();

        Label title = f("title", Label.class);
        title.setText(Localizer.get("end_battle"));
        title.setFontScale(1);
        // The width loses 50 for the frame edges. At 380 wide, a 440 px title gets 330/440 = 0.75.
        // Short titles are never enlarged past 1.
        title.setFontScale(Math.min(1, (this.getWidth() - 50) / title.getPrefWidth()));
        addPressEffect(f("hide", Actor.class));
        addPressEffect(f("endBattle", Actor.class));
    }

    private void resetTransform() {
        setTransform(false);
    }

    /**
     * Every call increments both counters, so this must run once per battle. "hide" also plays a
     * click and sets BattleManager.q(false).
     */
    private void onEndBattle() {
        GameMain.getSession().level.totalBattle++;
        GameMain.getSession().level.battleEvolve++;
        GameMain.getShopScreen().L(false);
        a(null, "hide", 0, null);
        GameMain.getHud().j("spawnBarHandler", "hide", 0, null);
        // Coins are credited before the switch to the level screen and before the top bar is told
        // with "receive_coin".
        GameMain.getSession().profile.addMoney(GameMain.getSession().playData.coin);
        GameMain.instance.b(GameMain.getLevelScreen());
        GameMain.getHud().j("topBarHandler", "receive_coin", 0, null);
    }

    public void playOpenAnimation() {
        this.setScale(0);
        Actor ov = f("ov", Actor.class);
        if (ov != null) { ov.setVisible(true); ov.setScale(1); }

        setTransform(true);
        this.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
                Actions.delay(0.1f, Actions.run(this::resetTransform))
        ));
    }

    void registerHandlers() {
        GameMain.getHud().e("pause", this);
        GameMain.getHud().k("pauseHandler", this);
        GameMain.getHud().i("pause/hide", "pauseHandler", "hide", 0, null);
        GameMain.getHud().i("pause/endBattle", "pauseHandler", "endBattle", 0, null);
    }

    @Override
    public void a(Actor source, String eventName, int intVal, Object ob) {
        switch (eventName) {
            case "show":
                MusicPlayer.m("u_popup.mp3");
                GameMain.getHud().b(this, 0, 0, Align.center);
                playOpenAnimation();
                toFront();
                break;
            case "hide":
                MusicPlayer.m("click.mp3");
                // Both closing the popup and ending the battle pass through here, since
                // onEndBattle sends "hide".
                BattleManager.q(false);
                close(0.1f);
                break;
            case "endBattle":
                // onEndBattle is the second callback; the first does nothing.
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
        // The button text is updated with no fitting, unlike the title.
        f("endBattle", TabWidget.class).setText(Localizer.get("yes"));

        Label title = f("title", Label.class);
        title.setText(Localizer.get("end_battle"));
        title.setFontScale(1);
        title.setFontScale(Math.min(1, (this.getWidth() - 50) / title.getPrefWidth()));
    }
}
