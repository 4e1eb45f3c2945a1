/*
 * Shows a game-over popup with a logo, a localized message and a close button. It registers as
 * "endGame" with handler "endGameHandler", and the hud routes "show", "hide" and "locale_change"
 * to handleEvent. Show adds it centered and scales it in; hide plays a click and closes it over
 * 0.1 s.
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

public class GameOverPopup extends BasePopup implements HudHandler {

	public GameOverPopup() {
		super();
		setSize(550, 400);
		setOrigin(Align.center);

		AssetLoader.useAtlas("ui");
		HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
		HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(getWidth(), getHeight()).align(Align.center).parent(this).build();
		HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();
		HudBuilder.create().region("logo").position(0, -190).align(Align.top | Align.center).parent(this).name("logo").build();

		LabelBuilder.create().text(i18n.get("game_over")).font("warrior_font_40").fontScale(0.8f).position(0, 0).align(Align.center).parent(this).name("desc").build();

		registerHandlers();
		addPressEffect(find("hide", Actor.class));

		Label label = find("desc", Label.class);
		label.setText(i18n.get("game_over"));
		label.setFontScale(1f);
		// The message is shrunk to fit the popup width minus 80. For example, a 560 preferred
		// width gives 470/560 ≈ 0.84, and the result never exceeds 1.
		label.setFontScale(Math.min(1f, (getWidth() - 80f) / label.getPrefWidth()));
	}

	private void disableTransform() {
		setTransform(false);
	}

	public void animateIn() {
		setScale(0);

		Actor ov = find("ov", Actor.class);
		if (ov != null) {
			ov.setVisible(true);
			ov.setScale(1f);
		}

		setTransform(true);
		// A 0.6 s swing-out grow; transform turns off 0.1 s after the animation ends.
		addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut), Actions.delay(0.1f, Actions.run(() -> disableTransform()))));
	}

	void registerHandlers() {
		GameMain.getHud().registerActor("endGame", this);
		GameMain.getHud().registerHandler("endGameHandler", this);
		// Binds the close button's clicks to the "hide" event.
		GameMain.getHud().bindClick("endGame/hide", "endGameHandler", "hide", 0, null);
	}

	@Override
	public void handleEvent(Actor source, String action, int param, Object data) {
		switch (action) {
			case "show" -> {
				MusicPlayer.playSound("u_popup.mp3");
				GameMain.getHud().addAligned(this, 0, 0, Align.center);
				animateIn();
				toFront();
			}
			case "hide" -> {
				MusicPlayer.playSound("click.mp3");
				close(0.1f);
			}
			case "locale_change" -> refreshLocale();
		}
	}

	@Override
	public void refreshLocale() {
		super.refreshLocale();

		Label desc = find("desc", Label.class);
		desc.setText(i18n.get("game_over"));

		desc.setFontScale(1f);
		// Same fitting as in the constructor, applied to the new text.
		desc.setFontScale(Math.min(1f, (getWidth() - 80f) / desc.getPrefWidth()));
	}
}
