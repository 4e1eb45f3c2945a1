/*
 * Provides a base class for hud popups and a set of static UI helpers shared by the popup
 * subclasses. Each instance starts as a screen-sized group and loads the i18n bundle for the
 * session's language, which refreshLocale reloads. The static helpers lazily build one shared
 * toast that slides down from the top; a tap goes through ToastHandler and an upward drag sends it
 * back. The remaining helpers convert actor anchors to stage coordinates, count a label between
 * two values, add a press-scale effect, fly coins between two points, gate a fullscreen ad and
 * scale a popup away.
 */
package com.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.GameConfig;

import app.engine.scene.action.LambdaAction;
import app.skeleton.particles.ParticleFactory;
import platform.bridge.ResultCallback;

public abstract class BasePopup extends HudGroup {
	/**
	 * The one toast group shared by every caller; it is built on the first showToastTimed call and
	 * reused afterwards.
	 */
	static HudGroup toast;
	/**
	 * Bundle picked by the session setting's i18n key; subclasses read their texts from it and
	 * refresh it through refreshLocale.
	 */
	I18NBundle i18n;

	/**
	 * Black at 0.8 alpha, as wide as the screen and three screen heights tall.
	 */
	Image overlay;

	public BasePopup () {
		// Starts at screen size; each subclass sets its own popup size afterwards.
		super(Screen.getWidth(), Screen.getHeight());

		i18n = GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey());
		overlay = (Image) HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth(), Screen.getHeight() * 3).build();
	}

	/**
	 * Plain toast with no icon and no tap callback, held for 2 s.
	 */
	public static void showToast (String msg) {
		showToastWithCallback(msg, "", null);
	}

	/**
	 * An empty icon keeps the label at the wide 850 width; the hold time is fixed at 2 s.
	 */
	public static void showToastWithCallback (String msg, String icon, final Runnable onClick) {
		showToastTimed(msg, icon, onClick, 2f);
	}

	/**
	 * On every call the callback is stored, the label text and width are set and the slide
	 * animation restarts, so a new message replaces the one on screen. The icon is only tested for
	 * emptiness and must not be null.
	 */
	public static void showToastTimed (String msg, String icon, final Runnable onClick, final float timed) {
		// True only on the first call; it gates both building the toast and adding the drag
		// listener, so each exists once.
		boolean created = toast == null;
		if (created) {
			// Selects the "play" atlas before the builder looks up the "window_inside" patch.
			AssetLoader.useAtlas("play");
			toast = (HudGroup) GroupBuilder.create().size(900, 90).position(0, -90).align(Align.top | Align.center).parent(GameMain.getHud())
				.children(HudBuilder.create().ninePatch("window_inside", 65, 75, 70, 70).size(900, 230).align(Align.bottom | Align.center),
					LabelBuilder.create().text(msg).font("warrior_font_50").fontScale(0.6f).wrap(true, 700).position(0, 25).name("lbContent").align(Align.center))
				.build();
			toast.find("lbContent", Label.class).setX(25f);
			// Registering the actor and handler and binding "click" routes taps to
			// ToastHandler.handleEvent with event "click".
			GameMain.getHud().registerActor("toast", toast);
			GameMain.getHud().registerHandler("toastHandler", ToastHandler.getInstance());
			GameMain.getHud().bindClick("toast", "toastHandler", "click", 0, null);
		}
		// A null callback also overwrites the previous one, so tapping a newer toast never runs an
		// older message's callback.
		toast.setUserObject(onClick);
		// Cancels a toast that is still animating, and a tap's touch lock, so a new message always
		// restarts from just above the hud.
		toast.toFront();
		toast.clearActions();
		toast.setTouchable(Touchable.enabled);
		toast.setY(GameMain.getHud().getHeight());
		// Slides in from the top, waits, then slides back out
		toast.addAction(Actions.sequence(Actions.moveTo(toast.getX(), GameMain.getHud().getHeight() - 110, 0.2f, Interpolation.swingOut),
			Actions.delay(timed),
			Actions.moveTo(toast.getX(), GameMain.getHud().getHeight(), 0.2f, Interpolation.swingIn)));

		boolean isCenter = icon.isEmpty();
		toast.find("lbContent", Label.class).setText(msg);
		// A non-empty icon narrows the text to 650, e.g. to leave room beside the label.
		toast.find("lbContent", Label.class).setWidth(isCenter? 850 : 650);

		// Dragging the toast upwards dismisses it; the one listener is added when the toast is built
		if (created) toast.addListener(new DragListener() {
			// Local y at which the drag began, compared on release.
			float pressY;

			@Override
			public void dragStart (InputEvent event, float x, float y, int pointer) {
				pressY = y;
				super.dragStart(event, x, y, pointer);
			}

			@Override
			public void dragStop (InputEvent event, float x, float y, int pointer) {
				float dy = Math.abs(y - pressY);
				// Scene2d y grows upward, so y > pressY means the pointer moved up. For example, a
				// press at 30 released at 55 gives dy 25 and dismisses the toast, while a release
				// at 45 leaves the timed sequence running.
				if (y > pressY && dy > 20) {
					toast.clearActions();
					toast.addAction(Actions.moveTo(toast.getX(), GameMain.getHud().getHeight(), 0.2f, Interpolation.swingIn));
				}
				super.dragStop(event, x, y, pointer);
			}
		});
	}

	/**
	 * Singleton registered under "toastHandler"; every toast tap is routed here.
	 */
	static class ToastHandler implements HudHandler {
		static ToastHandler instance = new ToastHandler();

		public static ToastHandler getInstance () {
			return instance;
		}

		@Override
		public void handleEvent (Actor actor, String event, int param, Object data) {
			// Touch is disabled for 1 s to swallow repeat taps. The toast's click callback, kept as
			// its user object, is posted to run on the next render frame; null is ignored.
			if (event.equals("click")) {
				System.out.println("toast click");
				actor.setTouchable(Touchable.disabled);
				actor.addAction(Actions.delay(1.0f, Actions.touchable(Touchable.enabled)));
				if (actor.getUserObject() instanceof Runnable) Gdx.app.postRunnable((Runnable) actor.getUserObject());
			}
		}
	}

	public static Vector2 localToStageOffset (Actor actor, float ox, float oy, int align) {
		// getX(align) - getX() is the anchor's offset inside the actor, e.g. 50 for center on a
		// 100-wide actor. Adding ox and oy and converting from local to stage gives the offset
		// anchor in stage space.
		return actor.localToStageCoordinates(new Vector2(actor.getX(align) + ox - actor.getX(), actor.getY(align) + oy - actor.getY()));
	}

	public static Vector2 localToStageAnchor (Actor actor, int align) {
		// The same anchor-to-stage conversion, with no extra offset.
		return actor.localToStageCoordinates(new Vector2(actor.getX(align) - actor.getX(), actor.getY(align) - actor.getY()));
	}

	public static Vector2 getCenterInActor (Actor actor, Actor actor2) {
		// Builds the local point (actor2's x plus half of actor's width, 0) in actor's space and
		// converts it into actor2's coordinates.
		return actor.localToActorCoordinates(actor2, new Vector2(actor2.getX() + actor.getWidth() / 2, 0));
	}

	public static LambdaAction countUp (Label l, float from, float to) {
		return countUpWithSuffix(l, "", from, to);
	}

	public static LambdaAction countUpWithSuffix (Label l, String suffix, float from, float to) {
		// Two decimals, so a target of 1234 is shown as 12.34.
		return countUpTo(l, suffix, from, to, 2);
	}

	// Counts the label from one value to another; the shown value is divided by 100 and rounded up to the given decimals
	public static LambdaAction countUpTo (Label l, String suffix, float from, float to, int decimals) {
		// Multiplier for rounding to the given decimals, e.g. 100 for 2.
		final double scale = Math.pow(10, decimals);

		return LambdaAction.create(new LambdaAction.Step() {
			float current = from;
			final float direction = (to - from) > 0 ? 1f : -1f;
			// Units per second chosen so the count takes about 0.5 s whatever the distance. For
			// example, 0 to 1234 gives a rate of 2468, which reaches 1234 after 0.5 s. It is
			// truncated to a whole number.
			final long rate = (long) ((to - from) / 0.5f);
			boolean started = false;

			@Override
			public boolean update (float delta, Actor self) {
				// On the first frame the label is shown and tinted green while counting.
				if (!started) {
					l.setVisible(true);
					l.setColor(Color.GREEN);
					started = true;
				}

				current += rate * delta;
				float curNew = direction * current;
				// Multiplying both sides by direction lets one test end both directions. Counting
				// down from 500 to 100 gives direction -1 and a rate of -800, and the test
				// -current >= -100 means current <= 100.
				if (curNew >= direction * to) {
					current = to;
					// The small epsilon stops float error from rounding an exact value up. For
					// 1234, 12.34 × 100 may come out just above 1234, and subtracting 1e-4 keeps
					// the ceiling at 1234 and the text at 12.34.
					double value = Math.ceil(current / 100f * scale - 1e-4) / scale;
					l.setText(value + suffix);
					// A count down ends with the label hidden; a count up leaves it visible. Both
					// reset the tint to white.
					l.setVisible(direction > 0 ? true : false);
					l.setColor(Color.WHITE);
					return true;
				}
				double value = Math.ceil(current / 100f * scale - 1e-4) / scale;
				l.setText(value + suffix);
				return false;
			}
		});
	}

	public static void addPressEffect (Actor a) {
		// Rest scale 1: pressed at 0.9, overshoots to 1.1 on release.
		addPressEffectWithScale(a, 1f);
	}

	// Shrinks the actor while the first pointer presses it and bounces it back on release
	public static void addPressEffectWithScale (final Actor a, final float scale) {
		a.addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer reacts; returning false for the others leaves those
				// touches unclaimed.
				if (pointer == 0) {
					// A group applies its scale to its children only with transform on.
					if (a instanceof HudGroup) ((HudGroup) a).setTransform(true);
					a.clearActions();
					// The press scale moves 0.1 toward zero, so 1 becomes 0.9 and a mirrored -1
					// becomes -0.9. Y uses the absolute value, so only x stays flipped.
					float scaleVal = scale > 0 ? scale - 0.1f : scale + 0.1f;
					a.setScale(scaleVal, Math.abs(scaleVal));
					return super.touchDown(event, x, y, pointer, button);
				}
				return false;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				if (pointer == 0) {
					super.touchUp(event, x, y, pointer, button);
					a.clearActions();
					// Overshoots 0.1 away from zero over 0.1 s, then settles back to the rest
					// scale over 0.2 s; for -1 the path is -1.1 then -1.
					float scaleVal = scale > 0 ? scale + 0.1f : scale - 0.1f;
					a.addAction(Actions.sequence(Actions.scaleTo(scaleVal, Math.abs(scaleVal), 0.1f, Interpolation.swingOut),
						Actions.scaleTo(scale, Math.abs(scale), 0.2f, Interpolation.swingOut)));
				}
			}

		});
	}

	public static void spawnCoins (int count, float startX, float startY, float endX, float endY, Runnable onFinish) {
		// No actor to bump on arrival.
		spawnCoinsFrom(null, count, startX, startY, endX, endY, onFinish);
	}

	public static void spawnCoinsFrom (final Actor fromActor, int count, float startX, float startY, float endX, float endY, Runnable onFinish) {
		// Uses the "ic_coin" region.
		flyCoins(fromActor, "ic_coin", count, startX, startY, endX, endY, onFinish);
	}

	// Scatters the coins around the start point, then flies each one to the end point
	public static void flyCoins (final Actor fromActor, String texture, int count, float startX, float startY, float endX, float endY, Runnable onFinish) {
		// Each coin moves to a random point within ±60 of the start over spreadDistance/200 s,
		// waits the same time, then flies to the end. For example, an offset of (30, 40) gives a
		// distance of 50, so 0.25 s of moving and 0.25 s of waiting. A 500-unit trip then flies
		// for 0.5 s.
		Vector2 start = new Vector2(startX, startY);
		Vector2 end = new Vector2(endX, endY);
		float maxSpreadDistance = 0f;
		float maxFlyTime = 0f;
		float flyTime = 0f;
		AssetLoader.useAtlas("ui");

		for (int i = 0; i < count; i++) {
			final Image coin = (Image) HudBuilder.create().region(texture).scale(1).origin(Align.center).position(start.x, start.y, Align.bottomLeft).parent(GameMain.getHud()).build();
			float offsetX = MathUtils.random(-60f, 60f);
			float offsetY = MathUtils.random(-60f, 60f);
			float spreadDistance = start.dst(new Vector2(start.x + offsetX, start.y + offsetY));
			float spreadDuration = spreadDistance / 200f;
			// Depends only on start and end, so it is the same for every coin.
			flyTime = start.dst(end) / 1000f;

			if (spreadDistance > maxSpreadDistance) {
				maxSpreadDistance = spreadDistance;
			}
			if (flyTime > maxFlyTime) {
				maxFlyTime = flyTime;
			}

			coin.addAction(Actions.sequence(
				Actions.moveTo(start.x + offsetX, start.y + offsetY, spreadDuration),
				Actions.delay(spreadDuration),
				Actions.moveTo(end.x, end.y, flyTime, Interpolation.swingIn),
				Actions.run(() -> {
					// Every coin arriving gives the source actor a quick 1.1 scale bump.
					if (fromActor != null) {
						fromActor.addAction(Actions.sequence(
							Actions.scaleTo(1.1f, 1.1f, 0.02f),
							Actions.scaleTo(1f, 1f, 0.02f)
						));
					}
					coin.remove();
					// Burst placed 22 units right of and above the end point.
					ParticleFactory.get("money_tick").spawn(GameMain.getHud(), (int)endX + 22, (int)endY + 22).setContinuous(false);
				})
			));
		}
		MusicPlayer.playSound("p_coin_fly.mp3");
		// A coin takes twice its spread time plus flyTime. The longest spread is about 0.42 s,
		// from a (60, 60) offset, so the 0.5 s margin puts onFinish after the last coin lands.
		// With count 0 it still runs after 0.5 s.
		GameMain.getHud().addAction(Actions.delay(maxFlyTime + (maxSpreadDistance / 200f) + 0.5f, Actions.run(() -> {
						if (onFinish != null) onFinish.run();
					})));
		// Plays around the time the coins arrive; with count 0, flyTime stays 0.
		GameMain.getHud().addAction(Actions.delay(flyTime + (maxSpreadDistance / 200f), Actions.run(() -> MusicPlayer.playSound("collectGems.mp3"))));
	}

	// Shows a fullscreen ad when allowed, otherwise runs both callbacks right away
	public void showAdThen(Runnable onShow, Runnable onFailed) {
		// Both callbacks are posted to run on the render thread on the next frame, not inside the
		// SDK callback.
		ResultCallback onRewarded = viewed -> {
			if (onShow != null) Gdx.app.postRunnable(onShow);
		};
		ResultCallback onError = e -> {
			if (onFailed != null) Gdx.app.postRunnable(onFailed);
		};

		// An ad shows only with ads enabled and a battle count strictly above the configured
		// threshold.
		if (GameMain.getSdk().isAdsEnabled() && GameMain.getSession().level.totalBattle > GameConfig.getBattleToShowFullscreen()) {
			GameMain.getSdk().showFullscreenAd(onRewarded, onError);
		} else {
			// Both are posted, onShow first, then onFailed.
			onRewarded.onResult(true);
			onError.onResult(true);
		}
	}

	public void close(float timed) {
		// Hides the overlay child, if the subclass named one "ov", so it does not shrink with the
		// popup.
		Actor ov = find("ov", Actor.class);
		if (ov != null) ov.setVisible(false);
		setScale(1.0f);
		setTransform(true);
		// Transform must be on for the scale to reach the children; the popup is removed from its
		// parent once it reaches zero.
		addAction(Actions.sequence(Actions.scaleTo(0f, 0f, timed), Actions.run(this::remove)));
	}

	public void refreshLocale() {
		// Subclasses override this to reapply their texts after the bundle reloads.
		i18n = GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey());
	}

}
