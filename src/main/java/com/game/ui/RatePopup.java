/*
 * Builds a 500 by 500 rating popup with a dimming overlay, a panel, a rate button, a character
 * animation, a localized description and a row of five stars. It registers itself with the game
 * HUD so that clicks and events reach handleEvent. Hovering over a star sets the rating field and
 * lights that many stars. Pressing the button records and logs the rating and opens the platform
 * rating flow only when the rating meets the configured threshold. A "show" event adds the popup
 * centered to the HUD and scales it in, and "locale_change" re-reads and refits both texts.
 */
package com.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.GameConfig;

public class RatePopup extends BasePopup implements HudHandler {

	public RatePopup() {
		
		setSize(500, 500);
		setOrigin(Align.center);
		AssetLoader.useAtlas("ui");
		
		// The overlay is twice the screen size and centered on the popup, so it still dims the
		// whole screen around the smaller panel.
		HudBuilder.create()
		.color("000000", .8f)
		.size(Screen.getWidth() * 2, Screen.getHeight() * 2)
		.align(Align.center)
		.parent(this)
		.name("ov")
		.build();

		HudBuilder.create()
		.ninePatch("popup", 40, 40, 40, 50)
		.size(getWidth(), getHeight())
		.align(Align.center)
		.parent(this)
		.build();
		
		ButtonBuilder.create()
		.ninePatch("btn_green", 36, 36, 25, 30)
		.label(Localizer.get("rate"), "warrior_font_50", 0, 5, Align.center)
		.size(260, 100)
		.position(0, 50)
		.align(Align.bottom | Align.center)
		.parent(this)
		.name("rate")
		.build();
		
		SpineBuilder.create()
		.skeleton("warrior_1")
		.atlas("player")
		.animation("spear/idle")
		.loop(false)
		.debug(false)
		.position(0, 50)
		.scaleXY(-1, 1)
		.align(Align.top | Align.center)
		.parent(this)
		.build();
		
		LabelBuilder.create()
		.text(Localizer.get("rate_desc"))
		.position(0, 120)
		.align(Align.center)
		.name("lbDesc")
		.parent(this)
		.build();
		
		buildStars();
				
		registerHandlers();
		
		BasePopup.addPressEffect(find("rate", Actor.class));
		
		Label lbDesc = find("lbDesc", Label.class);
		// This shrinks the description to fit the panel width less a 50 px margin and never
		// enlarges it: a 600 px wide text gives 450 / 600 = 0.75.
		lbDesc.setFontScale(Math.min(1, (getWidth() - 50) / lbDesc.getPrefWidth()));
		TabWidget rate = find("rate", TabWidget.class);
		Label label = rate.getLabel();
		// The button label is capped at 0.8 and fits into 240 px of the 260 px button, so a 400 px
		// label gets 240 / 400 = 0.6.
		label.setFontScale(Math.min(.8f, 240 / label.getPrefWidth()));
	}

	private void buildStars() {
		
		// The star offsets are 85 px apart, and with the added 40 px margin the stars sit at x 40,
		// 125, 210, 295 and 380.
		int pos[] = new int[] {0, 85, 170, 255, 340};
		
		for (int i = 0; i < 5; i++) {
			final int star = i + 1;
			
			HudBuilder.create()
			.region("star_off")
			.position(pos[i] + 40, -20)
			.align(Align.left | Align.center)
			.name("star_off" + star)
			.parent(this)
			.build();
			
			// Lit star, hidden until the pointer hovers this star or a later one
			HudBuilder.create()
			.region("star_on")
			.position(pos[i] + 40, -20)
			.align(Align.left | Align.center)
			.name("star" + star)
			.parent(this)
			.touchable(false)
			.visible(false)
			.build();
			
			// The listener goes on the unlit star because the lit copy above it is not touchable,
			// so hover events always reach the unlit one.
			addHover(star);
		}
	}

	private void addHover(final int star) {
		find("star_off" + star, Actor.class).addListener(new InputListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);
				// Re-entering the star that is already selected skips the refresh, while moving to
				// a lower star dims the stars above it.
				if (rating != star) {
					rating = star;
					updateStars(star);
				}
			}
		});
	}
	
	/**
	 * The first count lit stars are shown and the rest hidden, so count 3 shows star1 to star3 and
	 * hides star4 and star5.
	 */
	private void updateStars(int count) {
		for (int i = 1; i <= 5; i++) {
			find("star" + i, Actor.class).setVisible(count >= i);
		}
	}
	
	public void animateIn() {
		setScale(0);
		// Transform is switched on because the group's scale only affects how its children are
		// drawn when transform is on.
		setTransform(true);
		addAction(scaleTo(1, 1, .6f, Interpolation.swingOut));
	}
	
	void registerHandlers() {
		GameMain.getHud().registerActor("rate", this);
		GameMain.getHud().registerHandler("rateHandler", this);
		GameMain.getHud().bindClick("rate/rate", "rateHandler", "rate", 0, null);
	}

	/**
	 * The rating stays 0 until a star has been hovered, and the "rate" click reads it as it stands
	 * at that moment.
	 */
	int rating;
	@Override
	public void handleEvent(Actor actor, String event, int value, Object data) {
		switch (event) {	
			case "rate":
				GameMain.getSession().profile.isRate = true;
				MusicPlayer.playSound("click.mp3", .3f);
				GameMain.getSdk().logRating(rating, GameMain.getSession().level.totalBattle);
				// Only ratings at or above the configured threshold open the platform rating, but
				// every rating is still logged and marks the profile as rated.
				if (rating >= GameConfig.getRateGood()) {
					GameMain.getSdk().openRating();
				}
				close(.05f);
				break;
			case "show":
				MusicPlayer.playSound("u_popup.mp3");
				Actor ov = find("ov", Actor.class);
				if (ov != null) {
					ov.setVisible(true);
				}
				GameMain.getHud().addAligned(this, 0, 0, Align.center);
				toFront();
				this.animateIn();
				break;
			case "locale_change":
				refreshLocale();
				break;
		}
	}

	@Override
	public void refreshLocale() {
		super.refreshLocale();

		find("rate", TabWidget.class).setText(Localizer.get("rate"));
		find("lbDesc", Label.class).setText(Localizer.get("rate_desc"));
		
		Label lbDesc = find("lbDesc", Label.class);
		lbDesc.setText(Localizer.get("rate_desc"));
		// The scale is reset to 1 first because the preferred width is measured at the current
		// font scale, and without the reset each refit would shrink the text again.
		lbDesc.setFontScale(1);
		lbDesc.setFontScale(Math.min(1, (getWidth() - 50) / lbDesc.getPrefWidth()));
		
		TabWidget rate = find("rate", TabWidget.class);
		Label label = rate.getLabel();
		label.setText(Localizer.get("rate"));
		label.setFontScale(1);
		label.setFontScale(Math.min(.8f, 240 / label.getPrefWidth()));
	}
}
