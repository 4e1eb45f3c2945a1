/*
 * Builds a 550 by 620 notice popup on the "ui" atlas that tells the player ads are not available,
 * with a dark overlay, a frame, a close button, an icon and two localized labels. The constructor
 * registers the popup as "noWifi" and itself as "noWifiHandler" and binds the close button to
 * "hide". The HUD then drives it through handleEvent: "show" attaches it centered and plays the
 * scale-in, "hide" closes it, and "locale_change" rewrites both labels.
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
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;

public class NoWifiPopup extends BasePopup implements HudHandler {
    public NoWifiPopup() {
        // 1. Kích thước popup 550x620
        this.setSize(550, 620);
        // The centered origin makes the scale from 0 in playOpenAnimation grow from the popup's
        // middle.
        setOrigin(Align.center);

        AssetLoader.useAtlas("ui");

        // Overlay nền
        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
        // Khung Popup
        HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(this.getWidth(), this.getHeight()).align(Align.center).parent(this).build();

        // Nút Close
        HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();

        // 2. Icon No Internet
        HudBuilder.create().region("no_internet")
                .position(0, 20) // Nâng icon lên 20px
                .align(Align.center)
                .parent(this)
                .build();

        // 3. Tiêu đề (Nằm trên)
        LabelBuilder.create().text(Localizer.get("oops"))
                .font("warrior_font_50") // Font to
                .fontScale(1f)
                .position(0, 30) // Đẩy lên trên cùng
                .align(3)
                .parent(this)
                .name("title")
                .build();

        // 4. Nội dung thông báo (Nằm dưới)
        LabelBuilder.create().text(Localizer.get("ads_not_avail"))
                .font("warrior_font_40")
                .fontScale(0.8f)
                .position(0, -200)
                .align(Align.center)
                .parent(this)
                .name("desc")
                .build();

        // Called after the builders, so the "hide" child named in the binding path exists.
        registerHandlers();
        addPressEffect(find("hide", Actor.class));

        // Căn chỉnh lại size text cho chuẩn (để nó không bị quá to)
        Label desc = find("desc", Label.class);
        desc.setText(Localizer.get("ads_not_avail"));
        desc.setFontScale(1);
        // Fits the description into the popup width less 80 px, capped at 0.8. Example: 600 px at
        // scale 1 gives min(0.8, 470 / 600) = 0.78.
        desc.setFontScale(Math.min(0.8f, (this.getWidth() - 80) / desc.getPrefWidth()));
    }

    private void resetTransform() {
        setTransform(false);
    }

    /**
     * Transform is on only while scaling: scaleTo runs 0.6 s with swingOut, and 0.1 s after it
     * resetTransform turns transform off again.
     */
    public void playOpenAnimation() {
        this.setScale(0);
        Actor ov = find("ov", Actor.class);
        // The overlay is made visible at scale 1 again on every open.
        if (ov != null) { ov.setVisible(true); ov.setScale(1); }

        setTransform(true);
        this.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
                Actions.delay(0.1f, Actions.run(this::resetTransform))
        ));
    }

    /**
     * "noWifi/hide" joins the name given to registerActor with the child named "hide".
     * "noWifiHandler" must match the name given to registerHandler.
     */
    void registerHandlers() {
        GameMain.getHud().registerActor("noWifi", this);
        GameMain.getHud().registerHandler("noWifiHandler", this);
        GameMain.getHud().bindClick("noWifi/hide", "noWifiHandler", "hide", 0, null);
    }

    @Override
    public void handleEvent(Actor source, String eventName, int intVal, Object ob) {
        switch (eventName) {
            case "show":
                MusicPlayer.playSound("u_popup.mp3");
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                playOpenAnimation();
                // Called after attaching, so the popup draws above the other HUD actors.
                toFront();
                break;

            case "hide":
                MusicPlayer.playSound("click.mp3");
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
        Label title = find("title", Label.class);
        // The title's text changes but, unlike the description, its font scale is not refit.
        title.setText(Localizer.get("oops"));

        Label desc = find("desc", Label.class);
        desc.setText(Localizer.get("ads_not_avail"));
        desc.setFontScale(1);
        desc.setFontScale(Math.min(0.8f, (this.getWidth() - 80) / desc.getPrefWidth()));
    }
}
