/*
 * Shows the end-of-round coin popup with the coins earned, a close button and a button that
 * collects a multiplied bonus through a rewarded ad. The hud routes "show", "hide", "watchAds" and
 * "locale_change" to handleEvent. A viewed ad credits coinAds × coin, logs it and then hides.
 * Hiding closes the popup and, after 0.2 s, credits the base coins and opens the home screen. With
 * 150 coins and a multiplier of 3, a watched ad therefore adds 450 + 150 = 600.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.NumberFormatter;
import com.game.world.BattleManager;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

public class CoinCollectPopup extends BasePopup implements HudHandler {
	/**
	 * Set on show; still true at closing means no bonus ad was watched, so closing goes through a
	 * fullscreen ad.
	 */
	boolean shown;

	public CoinCollectPopup() {
		super();
		setSize(400, 350);
		// Center origin makes the scale animations grow and shrink from the middle.
		setOrigin(Align.center);

		AssetLoader.useAtlas("ui");
		// Dim overlay twice the screen size; close and animateIn find it by the name "ov".
		HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
		HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(getWidth(), getHeight()).align(Align.center).parent(this).build();
		HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();
		HudBuilder.create().region("ic_coin").scale(1.1f).position(-40, 15).align(Align.center).parent(this).build();

		ButtonBuilder.create().ninePatch("btn_green", 36, 36, 25, 30).icon("ic_ad", 15, 0, Align.left | Align.center)
			.label(i18n.get("collect") + " x" + GameConfig.getCoinAds(), "warrior_font_40", 18, 0, Align.center).labelScale(0.9f)
			.size(275, 100).position(0, 30).align(Align.bottom | Align.center).parent(this).name("watch_ads").build();

		LabelBuilder.create().text(i18n.get("coin_collect")).font("warrior_font_40").position(0, 40).align(Align.top | Align.center).parent(this).name("title").build();
        // Text is replaced with the session's coin count on every show.
        LabelBuilder.create().text("9000").font("warrior_font_40").position(getWidth() / 2, 15).align(Align.left | Align.center).parent(this).name("money").build();

		registerHandlers();
		addPressEffect(find("hide", Actor.class));
		addPressEffect(find("watch_ads", Actor.class));

		Label title = find("title", Label.class);
		title.setText(i18n.get("coin_collect"));
		title.setFontScale(1f);
		// The scale is reset to 1 first so the preferred width is measured at full size, then the
		// title is shrunk to fit. For example, a 425 preferred width gives 340/425 = 0.8.
		title.setFontScale(Math.min(1f, (getWidth() - 60f) / title.getPrefWidth()));

		Label collectLabel = find("watch_ads", TabWidget.class).getLabel();
		collectLabel.setText(i18n.get("collect") + " x" + GameConfig.getCoinAds());
		collectLabel.setFontScale(1f);
		// Caps the button label at 0.9 and fits it into 200 units.
		collectLabel.setFontScale(Math.min(0.9f, 200f / collectLabel.getPrefWidth()));

		addPressEffect(find("hide", Actor.class));
		addPressEffect(find("watch_ads", Actor.class));
	}

	private void disableTransform() {
		setTransform(false);
	}

	/**
	 * Does nothing unless the ad was viewed.
	 */
	private void onCollectAdResult(Actor source, int param, Object data, boolean viewed) {
		if (viewed) {
			// Clearing shown makes the following hide skip the fullscreen ad.
			shown = false;

			handleEvent(source, "hide", param, data);

			// The bonus is the multiplier times the round's coins; the base coins are added again
			// later by hide.
			float amount = GameConfig.getCoinAds() * GameMain.getSession().playData.coin;
			GameMain.getSession().profile.addMoney(amount);

			// Analytics payload for the watched ad with battle, timeline and coin totals.
			ObjectMap<String, Object> extra = new ObjectMap<>();
			extra.put("battle", GameMain.getSession().level.totalBattle);
			extra.put("battleEvolve", GameMain.getSession().level.battleEvolve);
			extra.put("timeline_enemy", BattleManager.timeline);
			extra.put("timeline_player", GameMain.getSession().level.curTimeline);
			extra.put("total_coin", GameMain.getSession().profile.money);
			extra.put("type", "collect_bonus");
			extra.put("amount", amount);
			GameMain.getSdk().logEvent("videoads", extra);

			GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.ADS);
		}
	}

	/**
	 * Closes over 0.1 s and tells the home UI to drop its overlay.
	 */
	private void hide() {
		close(0.1f);
		GameMain.getHud().sendEvent("homeUIHandler", "overlay", 0, null);
        // Waits 0.2 s, longer than the 0.1 s close, then credits the base coins and switches to
        // the home screen.
        GameMain.getHud().addAction(Actions.sequence(Actions.delay(0.2f, Actions.run(() -> {
			GameMain.getHud().sendEvent("spawnBarHandler", "hide", 0, null);
			GameMain.getSession().profile.addMoney(GameMain.getSession().playData.coin);
			GameMain.instance.setScreen(GameMain.getHomeScreen());
			GameMain.getHud().sendEvent("topBarHandler", "receive_coin", 0, null);
			})))
        );
    }

	public void animateIn() {
		// Scales from 0 to 1 over 0.3 s; transform stays on only during the animation, plus 0.1 s.
		setScale(0);

		Actor ov = find("ov", Actor.class);
		if (ov != null) {
			ov.setVisible(true);
			ov.setScale(1f);
		}

		setTransform(true);
		addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut), Actions.delay(0.1f, Actions.run(() -> disableTransform()))));
	}

	void registerHandlers() {
		// Actor paths such as "coinCollect/hide" resolve under the name registered here.
		GameMain.getHud().registerActor("coinCollect", this);
		GameMain.getHud().registerHandler("coinCollectHandler", this);
		GameMain.getHud().bindClick("coinCollect/hide", "coinCollectHandler", "hide", 0, null);
        GameMain.getHud().bindClick("coinCollect/watch_ads", "coinCollectHandler", "watchAds", 0, null);
    }

	@Override
	public void handleEvent(Actor source, String action, int param, Object data) {
		switch (action) {
			case "show" -> {
				shown = true;
				MusicPlayer.playSound("u_collect_coin.mp3");
				// Adds the popup centered on the hud each time it is shown.
				GameMain.getHud().addAligned(this, 0, 0, Align.center);
				animateIn();
				toFront();

				Label moneyLabel = find("money", Label.class);
				moneyLabel.setText(NumberFormatter.formatNumber(GameMain.getSession().playData.coin));
				moneyLabel.setFontScale(1f);
				// Fits the formatted coin count into 180 units, never above full scale.
				moneyLabel.setFontScale(Math.min(1f, 180f / moneyLabel.getPrefWidth()));
			}
			case "hide" -> {
				MusicPlayer.playSound("click.mp3");

				// A watched bonus ad cleared shown, so the popup closes at once; a skip goes through a
				// fullscreen ad first.
				if (!shown) hide();
				else showAdThen(() -> {}, () -> hide());
			}
			case "watchAds" -> {
                MusicPlayer.playSound("click.mp3");

				// When offline, a no-wifi popup is shown instead; the registered one is reused if
				// found, and no ad is requested.
				if(!GameMain.getSdk().isOnline()) {
					NoWifiPopup popup = GameMain.getHud().findHandler("noWifiHandler", NoWifiPopup.class);
					if (popup == null) popup = new NoWifiPopup();
					popup.handleEvent(null, "show", 0,  null);
					return;
				}

                // The interstitial result decides whether the bonus is credited.
                GameMain.showInterstitial(viewed -> {
                    onCollectAdResult(source, param, data, viewed);
                });
			}
        	case "locale_change" -> refreshLocale();
		}
	}

	@Override
	public void refreshLocale() {
		// Reloads the bundle, then redoes the constructor's text fitting.
		super.refreshLocale();

		Label title = find("title", Label.class);
		title.setText(i18n.get("coin_collect"));
		title.setFontScale(1f);
		title.setFontScale(Math.min(1f, (getWidth() - 60f) / title.getPrefWidth()));

		Label collectLabel = find("watch_ads", TabWidget.class).getLabel();
		collectLabel.setText(i18n.get("collect") + " x" + GameConfig.getCoinAds());
		collectLabel.setFontScale(1f);
		collectLabel.setFontScale(Math.min(0.9f, 200f / collectLabel.getPrefWidth()));
	}
}
