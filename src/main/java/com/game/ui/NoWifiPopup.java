package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;

public class NoWifiPopup extends BasePopup implements HudHandler {
    public NoWifiPopup() {
        // 1. Kích thước popup 550x620
        this.setSize(550, 620);
        setOrigin(Align.center);

        AssetLoader.I("ui");

        // Overlay nền
        HudBuilder.q().u("000000", 0.8f).n(Screen.o() * 2, Screen.n() * 2).a(Align.center).h(this).e("ov").c();
        // Khung Popup
        HudBuilder.q().t("popup", 40, 40, 40, 50).n(this.getWidth(), this.getHeight()).a(Align.center).h(this).c();

        // Nút Close
        HudBuilder.q().s("btn_x").i(-55, -55).a(Align.topRight).h(this).e("hide").c();

        // 2. Icon No Internet
        HudBuilder.q().s("no_internet")
                .i(0, 20) // Nâng icon lên 20px
                .a(Align.center)
                .h(this)
                .c();

        // 3. Tiêu đề (Nằm trên)
        LabelBuilder.q().v(Localizer.get("oops"))
                .s("warrior_font_50") // Font to
                .u(1f)
                .i(0, 30) // Đẩy lên trên cùng
                .a(3)
                .h(this)
                .e("title")
                .c();

        // 4. Nội dung thông báo (Nằm dưới)
        LabelBuilder.q().v(Localizer.get("ads_not_avail"))
                .s("warrior_font_40")
                .u(0.8f)
                .i(0, -200)
                .a(Align.center)
                .h(this)
                .e("desc")
                .c();

        registerHandlers();
        addPressEffect(f("hide", Actor.class));

        // Căn chỉnh lại size text cho chuẩn (để nó không bị quá to)
        Label desc = f("desc", Label.class);
        desc.setText(Localizer.get("ads_not_avail"));
        desc.setFontScale(1);
        desc.setFontScale(Math.min(0.8f, (this.getWidth() - 80) / desc.getPrefWidth()));
    }

    private void resetTransform() {
        setTransform(false);
    }

    /**
     * Group scale is only drawn while transform is on. It is switched off 0.1 s after reaching
     * full size.
     */
    public void playOpenAnimation() {
        this.setScale(0);
        Actor ov = f("ov", Actor.class);
        // The overlay may be missing, so it is checked before use.
        if (ov != null) { ov.setVisible(true); ov.setScale(1); }

        setTransform(true);
        this.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
                Actions.delay(0.1f, Actions.run(this::resetTransform))
        ));
    }

    /**
     * "noWifi/hide" joins the name given to e with the child named "hide". "noWifiHandler" must
     * match the name given to k.
     */
    void registerHandlers() {
        GameMain.getHud().e("noWifi", this);
        GameMain.getHud().k("noWifiHandler", this);
        GameMain.getHud().i("noWifi/hide", "noWifiHandler", "hide", 0, null);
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
                close(0.1f);
                break;

            case "locale_change":
                refreshLocale();
                break;
        }
    }

    @Override
    public void refreshLocale() {
        super.refreshLocale();
        // Cập nhật lại các text sau khi đổi ngôn ngữ
        Label title = f("title", Label.class);
        title.setText(Localizer.get("oops"));

        Label desc = f("desc", Label.class);
        desc.setText(Localizer.get("ads_not_avail"));
        desc.setFontScale(1);
        desc.setFontScale(Math.min(0.8f, (this.getWidth() - 80) / desc.getPrefWidth()));
    }
}
