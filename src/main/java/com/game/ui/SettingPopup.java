/*
 * Builds a 420 by 570 settings popup with a close button, on/off toggles for sound, music and
 * vibration, and a language picker with left and right arrows. It registers its parts with the HUD
 * under the "setting/…" click paths, which route to handleEvent. The toggles flip the session
 * settings, update the audio mute state and swap the tab images. The arrows step the session's
 * 1-based localeId with wrap-around, play a short slide between language groups and broadcast
 * "locale_change" to the other HUD handlers. Each "show" event re-syncs the toggle images from the
 * session before the scale-in animation.
 */
package com.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.core.model.dto.LangDto;
import com.core.model.dto.TutorialDto;
import com.core.util.Score;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.core.util.AssetLoader;
import com.game.GameMain;
import com.game.world.GameConfig;

public class SettingPopup extends BasePopup implements HudHandler {

	public SettingPopup() {
		
		setSize(420, 570);
		setOrigin(Align.center);
		AssetLoader.useAtlas("ui");
		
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
		
		HudBuilder.create()
		.region("btn_x")
		.position(-55, -55)
		.align(Align.topRight)
		.parent(this)
		.name("hide")
		.build();
				
		// Each toggle is a group holding an icon and a child named "tab", which is later found as
		// "sound/tab", "music/tab" or "vibrate/tab". The rows sit 40, 120 and 200 px below the
		// top.
		GroupBuilder.create()
		.transform(false)
		.size(180, 58)
		.children(
		HudBuilder.create().region("ic_sound").align(Align.left | Align.center),
		HudBuilder.create().region("tab_on").align(Align.right | Align.center).name("tab")
		)
		.position(0, 40, Align.top | Align.center)
		.name("sound")
		.parent(this)
		.build();
		
		GroupBuilder.create()
		.transform(false)
		.size(180, 58)
		.children(
		HudBuilder.create().region("ic_music").position(2, 0).align(Align.left | Align.center),
		HudBuilder.create().region("tab_on").align(Align.right | Align.center).name("tab")
		)
		.position(0, 120, Align.top | Align.center)
		.name("music")
		.parent(this)
		.build();
		
		GroupBuilder.create()
		.transform(false)
		.size(180, 58)
		.children(
		HudBuilder.create().region("ic_vib").position(-14, 0).align(Align.left | Align.center),
		HudBuilder.create().region("tab_on").align(Align.right | Align.center).name("tab")
		)
		.position(0, 200, Align.top | Align.center)
		.name("vibrate")
		.parent(this)
		.build();

		// Field initializers run before this body, so arrowScale is already 0.7 here.
		HudBuilder.create()
		.region("btn_arrow_on")
		.position(100, -135)
		.align(Align.center)
		.scale(arrowScale)
		.parent(this)
		.name("right")
		.build();
		
		// Same arrow image, mirrored horizontally
		HudBuilder.create()
		.region("btn_arrow_on")
		.position(-100, -135)
		.align(Align.center)
		.scaleXY(-arrowScale, arrowScale)
		.parent(this)
		.name("left")
		.build();
		
		buildLangButtons();
		
		LabelBuilder.create()
		.text(Localizer.get("language"))
		.position(0, -30)
		.align(Align.center)
		.name("lbLang")
		.parent(this)
		.build();
			
		registerHandlers();
		
		// The left arrow is passed the negative scale to match its mirrored x scale.
		BasePopup.addPressEffectWithScale(find("right", Actor.class), arrowScale);
		BasePopup.addPressEffectWithScale(find("left", Actor.class), -arrowScale);
		BasePopup.addPressEffect(find("hide", Actor.class));
	}

	/**
	 * This array holds one group per language, and the index is localeId - 1.
	 */
	HudGroup langButtons[];
	float arrowScale = .7f;
	
	private void changeLanguage(int step) {

		// localeId is 1-based, the button array is 0-based
		int oldLang = GameMain.getSession().setting.localeId - 1;
		int newLang = oldLang + step;

		// The index wraps at both ends: with three languages, stepping left from index 0 goes to
		// index 2, and stepping right from index 2 goes back to 0.
		if (newLang < 0) {
			newLang = LangDto.getLangs().size - 1;
		}
		else if (newLang >= LangDto.getLangs().size) {
			newLang = 0;
		}
		
		Actor newGrp = langButtons[newLang];
		Actor oldGrp = langButtons[oldLang];
		// The incoming group takes the outgoing group's y so that it appears in the same slot.
		float y = oldGrp.getY();
		// Clearing the actions stops a slide still running from an earlier tap, so a quick second
		// tap starts from a known state.
		oldGrp.clearActions();
		// The old group collapses toward one edge while the new one grows from the opposite edge,
		// so the swap reads as a slide in the direction of step.
		oldGrp.setOrigin(step > 0? Align.right | Align.center : Align.left | Align.center);
		oldGrp.setVisible(true);
		newGrp.setScale(1f);
		// The outgoing group squashes horizontally over 0.1 s and is only hidden once the squash
		// has finished.
		oldGrp.addAction(sequence(scaleTo(0f, 1f, .1f), run(() ->oldGrp.setVisible(false))));
		newGrp.clearActions();
		newGrp.setOrigin(step > 0? Align.left | Align.center : Align.right | Align.center);
		newGrp.setScale(0f, 1f);
		newGrp.setVisible(true);
		// The incoming group is centered horizontally within the popup.
		newGrp.setPosition(getWidth()/ 2 - newGrp.getWidth() / 2, y);
		newGrp.addAction(sequence(scaleTo(1f, 1f, .1f)));
		
		// The value is stored back in 1-based form before the refresh, because refreshLocale and
		// the UI refresh read the new locale from the session.
		GameMain.getSession().setting.localeId = newLang + 1;
		refreshLocale();
		GameMain.refreshUi();
	}
	
	private void buildLangButtons() {

		langButtons = new HudGroup[LangDto.getLangs().size];

		// Languages are read by keys 1 to size and stored at index i - 1. Only the group for the
		// current localeId starts visible, and none of the groups take touches.
		for (int i = 1; i <= LangDto.getLangs().size; i++) {
			LangDto lang = LangDto.getLangs().get(i);
			langButtons[i - 1] = GroupBuilder.create()
			.size(110, 170)
			.position(0, -160)
			.align(Align.center)
			.children(
					HudBuilder.create().region(lang.resKey).align(Align.top | Align.center),
					LabelBuilder.create().text(lang.name).align(Align.bottom | Align.center)
			)
			.parent(this)
			.visible(GameMain.getSession().setting.localeId == i)
			.touchable(false)
			.build();
		}
	}
	
	private void disableTransform() {
		setTransform(false);
	}
	
	public void animateIn() {
		setScale(0);
		Actor ov = find("ov", Actor.class);
		if (ov != null) {
			ov.setVisible(true);
			ov.setScale(1);
		}
		// Transform stays on only for the scale-in and is turned off 0.1 s after the scale reaches
		// 1, so the popup is then drawn without transform.
		setTransform(true);
		addAction(sequence(scaleTo(1, 1, .3f, Interpolation.swingOut), delay(.1f, run(() -> {
			disableTransform();
		}))));
	}
	
	void registerHandlers() {
		GameMain.getHud().registerActor("setting", this);
		GameMain.getHud().registerHandler("settingHandler", this);
		GameMain.getHud().bindClick("setting/hide", "settingHandler", "hide", 0, null);
		GameMain.getHud().bindClick("setting/music", "settingHandler", "music", 0, null);
		GameMain.getHud().bindClick("setting/sound", "settingHandler", "sound", 0, null);
		GameMain.getHud().bindClick("setting/vibrate", "settingHandler", "vibrate", 0, null);
		GameMain.getHud().bindClick("setting/right", "settingHandler", "change_lang", 1, null);
		GameMain.getHud().bindClick("setting/left", "settingHandler", "change_lang", -1, null);
		
		// Clicks on the language label route to the hidden-tool counter.
		GameMain.getHud().bindClick("setting/lbLang", "settingHandler", "hack_money", 0, null);
	}

	int hackTaps;
	@Override
	public void handleEvent(Actor actor, String event, int value, Object data) {
		switch (event) {
			case "change_lang":
				MusicPlayer.playSound("click.mp3");
				changeLanguage(value);
				break;
			case "sound":
				MusicPlayer.playSound("u_switch.mp3");
				// The flag is flipped first, and then the mute state and the tab image are both
				// derived from the new value.
				GameMain.getSession().setting.soundOn = !GameMain.getSession().setting.soundOn;
				MusicPlayer.setSoundMuted(!GameMain.getSession().setting.soundOn);
				find("sound/tab", Image.class).setDrawable(
						new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								!GameMain.getSession().setting.soundOn ? "tab_off" : "tab_on")));
				GameMain.refreshUi();
				break;
			case "music":
				MusicPlayer.playSound("u_switch.mp3");
				GameMain.getSession().setting.musicOn = !GameMain.getSession().setting.musicOn;
				MusicPlayer.setMusicMuted(!GameMain.getSession().setting.musicOn);
				find("music/tab", Image.class).setDrawable(
						new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								!GameMain.getSession().setting.musicOn ? "tab_off" : "tab_on")));
				GameMain.refreshUi();
				break;
			case "vibrate":
				MusicPlayer.playSound("u_switch.mp3");
				GameMain.getSession().setting.vibrateOn = !GameMain.getSession().setting.vibrateOn;
				Score.vibrate(100);
				find("vibrate/tab", Image.class)
						.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								!GameMain.getSession().setting.vibrateOn ? "tab_off" : "tab_on")));
				GameMain.refreshUi();
				break;
			case "hide":
				MusicPlayer.playSound("click.mp3");
				close(.1f);
				break;
			case "show":
				MusicPlayer.playSound("u_popup.mp3");
				GameMain.getHud().addAligned(this, 0, 0, Align.center);
				toFront();
				animateIn();
				// The tab images are set from the stored settings on each show, so they match the
				// session whatever changed it in between.
				find("music/tab", Image.class)
						.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								GameMain.getSession().setting.musicOn ? "tab_on" : "tab_off")));
				find("sound/tab", Image.class).setDrawable(
						new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								GameMain.getSession().setting.soundOn ? "tab_on" : "tab_off")));
				find("vibrate/tab", Image.class)
						.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui",
								GameMain.getSession().setting.vibrateOn ? "tab_on" : "tab_off")));
				break;
			case "locale_change":
				refreshLocale();
				break;

			case "hack_money":
				// Tapping the language label more than ten times opens the hack tool
				// and unlocks all tutorial steps when hacks are enabled.
				hackTaps++;
				
				// The counter is never reset here, so once it passes 10 every further tap repeats
				// this block while hacks are enabled.
				if (hackTaps > 10 && GameConfig.isHack()) {
					
					// The existing tool popup is reused if the HUD already has one, and a new one
					// is created only when none is found.
					ToolHackPopup popup = GameMain.getHud().find("toolHack", ToolHackPopup.class);
					
					if (popup == null) {
						popup = new ToolHackPopup();
					}
					popup.handleEvent(null, "show", 0, null);
					// This popup closes itself through its own "hide" path, which plays the click
					// sound.
					handleEvent(null, "hide", 0, null);
					
					// Every tutorial's UI entry is unlocked, and the step is set past the last
					// tutorial (count + 1).
					for (IntMap.Entry<TutorialDto> entry : TutorialDto.getTutorials()) {
						GameMain.getSession().profile.stepTutorial = TutorialDto.getTutorials().size + 1;
						GameMain.getSession().profile.unlockUI(entry.value.name);
					}
					
					GameMain.refreshUi();
				}
				break;
		}
	}

	@Override
	public void refreshLocale() {
		super.refreshLocale();

		find("lbLang", Label.class).setText(Localizer.get("language"));
		
		// Every HUD handler listed here gets "locale_change", so a language switch from this popup
		// also updates the rating popup and the other screens.
		GameMain.getHud().sendEvent("rateHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("pauseHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("landUIHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("topBarHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("footerHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("shopUIHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("noWifiHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("evolveHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("endGameHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("statusUIHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("upgradeUIHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("spawnCardHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("coinCollectHandler", "locale_change", 0, null);
		GameMain.getHud().sendEvent("upgradeCardHandler", "locale_change", 0, null);
	}
}
