/*
 * Builds and drives the battle-selection view: two island groups, a bridge strip, a dark overlay,
 * arrow and fight buttons and an intro skeleton, all under one root group attached to the HUD. The
 * constructor builds the tree, inserts the bridge actor below the overlay, adds press effects and
 * binds clicks, so every later action comes in through handleEvent by event name. "show" resets
 * the view, may play an intro that pauses BattleManager until fadeOutOverlay calls finishIntro,
 * slides the root in and redraws both islands through setEnemyTimeline. "changeLand" steps the
 * enemy timeline with wrap-around, and "hide" slides the root out and hides it. The selected enemy
 * timeline is stored 0-based in the session's level.curTimelineEnemy and read back on every step.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.model.loader.LevelData;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.BattleManager;

import app.engine.scene.action.LambdaAction;
import app.skeleton.SkeletonActor;

/**
 * Screen with two facing islands and the fight and arrow buttons. All HUD events for it arrive
 * through handleEvent(), keyed by event name.
 */
public class BattleLandScreen implements HudHandler {
    /**
     * Root of the whole tree, named "landUI"; every find() path in this class is relative to it,
     * and the HUD click bindings address its children as "landUI/...".
     */
    HudGroup root;
    /**
     * Replaced by refreshLocale on "locale_change"; only the "fight" string is read from it.
     */
    I18NBundle bundle;
    /**
     * Bridge strip drawn between the two lands; its width, position and level are set by this
     * class, not by the builder.
     */
    BridgeActor timelineView = new BridgeActor();

    public BattleLandScreen() {
        // Runs before the builders, which name regions such as "island_1" without an atlas, while
        // setEnemyTimeline passes "play" to getRegion explicitly.
        AssetLoader.useAtlas("play");
        // The key is read once here; refreshLocale re-reads it after a language change.
        bundle = GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey());

        //build
        root = (HudGroup) GroupBuilder.create().transform(false).size(Screen.getWidth(), Screen.getHeight())
                .children(GroupBuilder.create().transform(false).size(342, 745)
                        .children(
                                HudBuilder.create().region("island_1").scaleXY(-1, 1).align(Align.center).name("island"),
                                HudBuilder.create().region("home_sd").position(30, 50).scaleXY(-1, 1).align(9).name("sd"),
                                HudBuilder.create().region("home_1_2").position(28, 50).scaleXY(-1, 1).align(9).name("home2"),
                                HudBuilder.create().region("home_1_1").position(28, 50).scaleXY(-1, 1).align(9).name("home1"),
                                HudBuilder.create().region("bridge_pier_1").position(240, -80, 9).name("bridge"),
                                HudBuilder.create().region("decor_1_1").position(-70, 250, 9).name("deco1"),
                                HudBuilder.create().region("decor_1_1").position(120, -150, 9).name("deco2"),
                                HudBuilder.create().region("decor_1_2").position(70, 290, 9).scaleXY(-1, 1).name("deco3"),
                                HudBuilder.create().region("decor_1_2").position(-20, -240, 9).scaleXY(-1, 1).name("deco4"),
                                HudBuilder.create().region("decor_1_3").position(7, 300, 9).name("deco5"),
                                HudBuilder.create().region("decor_1_3").position(130, 200, 9).name("deco6"),
                                HudBuilder.create().region("decor_1_3").position(200, -200, 9).name("deco7")
                        ).position(-50, 0).align(9).name("landLeft"),
                        GroupBuilder.create().transform(false).size(342, 745)
                                .children(
                                        HudBuilder.create().region("island_1").align(Align.center).name("island"),
                                        HudBuilder.create().region("home_sd").position(30, 50).align(17).name("sd"),
                                        HudBuilder.create().region("home_1_2").position(28, 50).align(17).name("home2"),
                                        HudBuilder.create().region("home_1_1").position(28, 50).align(17).name("home1"),
                                        HudBuilder.create().region("bridge_pier_1").position(240, -80, 17).name("bridge"),
                                        HudBuilder.create().region("decor_1_1").position(100, 200, 17).visible(false).name("deco1"),
                                        HudBuilder.create().region("decor_1_1").position(-50, -250, 17).name("deco2"),
                                        HudBuilder.create().region("decor_1_2").position(0, 290, 17).name("deco3"),
                                        HudBuilder.create().region("decor_1_2").position(150, -160, 17).name("deco4"),
                                        HudBuilder.create().region("decor_1_3").position(130, 290, 17).name("deco5"),
                                        HudBuilder.create().region("decor_1_3").position(-50, -250, 17).name("deco6"),
                                        HudBuilder.create().region("decor_1_3").position(135, 150, 17).visible(false).name("deco7"),
                                        HudBuilder.create().region("decor_1_3").position(170, -250, 17).name("deco8")
                                ).position(-50, 0).align(17).name("landRight"),
                        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() + 100, Screen.getHeight()).align(Align.center).name("ov"),
                        GroupBuilder.create().transform(false).size(Screen.getWidth(), 200).children(
                                HudBuilder.create().region("btn_arrow_off").position(250, 0).align(Align.center).name("right"),
                                HudBuilder.create().region("btn_arrow_off").position(-250, 0).align(Align.center).scaleXY(-1, 1).name("left"),
                                ButtonBuilder.create().ninePatch("btn_purple", 36, 36, 25, 30).label(bundle.get("fight"), "warrior_font_50", 0, 7, Align.center)
                                        .size(280, 130).align(Align.center).name("battle")
                        ).position(0,-160).align(Align.center).name("gBtn").visible(true),
                        SpineBuilder.create().skeleton("battle").align(Align.center).name("spine").visible(false)
                ).name("landUI").parent(GameMain.getHud()).align(Align.center).build();

        //bridgeview/
        timelineView.setWidth(GameMain.getAssetLoader().getTexture("bridge/bridge_1.png").getWidth() * 7);
        // Inserting before "ov" puts the bridge earlier in the root's child order, so it draws
        // under the overlay, the button group and the spine, which all come after the overlay.
        root.addActorBefore(root.find("ov", Actor.class), timelineView);
        // Centered on the root, 70 px below its middle.
        timelineView.setPosition(root.getWidth()/2, root.getHeight()/2-70, Align.center);

        //press effects/
        addPressEffects();

        // The bindings name actors by paths under "landUI", the root name given in the builder, so
        // they depend on the tree built above.
        registerHandlers();

        //fit width/
        Label label = root.find("gBtn/battle", TabWidget.class).getLabel();
        label.setText(bundle.get("fight"));
        // Resetting to 1 first makes getPrefWidth measure the text unscaled; the next call shrinks
        // it to fit 220 px and never enlarges it. Example: a 275 px label gets 220 / 275 = 0.8.
        label.setFontScale(1);
        label.setFontScale(Math.min(1, 220 / label.getPrefWidth()));
    }

    private void registerHandlers() {
        GameMain.getHud().registerHandler("landUIHandler", this);
        // The 0 and null are not read by the "battle" case.
        GameMain.getHud().bindClick("landUI/gBtn/battle", "landUIHandler", "battle", 0, null);
        // The int passed with "changeLand" is the step handleEvent adds to the enemy timeline: -1 for
        // left, +1 for right.
        GameMain.getHud().bindClick("landUI/gBtn/left", "landUIHandler", "changeLand", -1, null);
        GameMain.getHud().bindClick("landUI/gBtn/right", "landUIHandler", "changeLand", 1, null);
    }

    private void addPressEffects() {
        BasePopup.addPressEffect(root.find("gBtn/battle", Actor.class));
        BasePopup.addPressEffect(root.find("gBtn/right", Actor.class));
        // The left arrow is built with x scale -1, and that same -1 is handed to
        // addPressEffectWithScale; the other two buttons use the plain press effect.
        BasePopup.addPressEffectWithScale(root.find("gBtn/left", Actor.class), -1);
    }

    /** hide after animation*/
    private void hideRoot(){
        // Called only at the end of slideOut's action sequence; slideIn makes the root visible
        // again.
        root.setVisible(false);
    }

    private void enableBattleButton(){
        // Restores touch 0.5 s after "show" disabled the fight button.
        root.find("gBtn/battle", Actor.class).setTouchable(Touchable.enabled);
    }

    /**
     * Ends the intro started by "show": it reverses the pause and level-ended flags set there,
     * hides the overlay and both home1 images, and sends true to the top bar's "touch" where
     * "show" sent false.
     */
    private void finishIntro(){
        BattleManager.setPaused(false);
        BattleManager.setLevelEnded(true);
        root.find("ov", Actor.class).setVisible(false);
        root.find("landLeft/home1", Actor.class).setVisible(false);
        root.find("landRight/home1", Actor.class).setVisible(false);
        GameMain.getHud().sendEvent("topBarHandler", "touch", 0, true);
    }

    private void fadeOutOverlay(){
        // The run step fires only after the 0.5 s fade, so finishIntro changes the battle flags
        // once the overlay is fully transparent.
        root.find("ov", Actor.class).addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(() -> {
            finishIntro();
        })));
    }

    private void refreshLocale() {
        // Re-reads the key from settings, so it must run after the setting has changed; the label
        // fit then repeats the constructor's.
        String key = GameMain.getSession().setting.getI18nKey();
        bundle = GameMain.getAssetLoader().getBundle(key);

        Label label = root.find("gBtn/battle", TabWidget.class).getLabel();
        label.setText(bundle.get("fight"));
        label.setFontScale(1);
        label.setFontScale(Math.min(1, 220 / label.getPrefWidth()));
    }

    /**
     * timeline is 1-based and is joined into the region names, e.g. timeline 3 gives "island_3",
     * "bridge_pier_3" and "decor_3_1" to "decor_3_3".
     */
    private void setEnemyTimeline(int timeline){
        // the left land shows the player's own home, the right land the selected enemy timeline
        int ownTimeline = GameMain.getSession().level.curTimeline + 1;
        // ownTimeline also adds 1 to a 0-based index, so curTimeline 0 shows "home_1_1" and
        // "home_1_2" on the left land.
        HudGroup left = root.find("landLeft", HudGroup.class);
        HudGroup right = root.find("landRight", HudGroup.class);
        //set texture
        left.find("island", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "island_" + timeline)));
        right.find("island", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "island_" + timeline)));

        left.find("home2", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "home_" + ownTimeline + "_2")));
        right.find("home2", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "home_" + timeline + "_2")));

        left.find("home1", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "home_" + ownTimeline + "_1")));
        right.find("home1", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "home_" + timeline + "_1")));

        left.find("bridge", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "bridge_pier_" + timeline)));
        right.find("bridge", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "bridge_pier_" + timeline)));

        left.find("deco1", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_1")));
        right.find("deco1", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_1")));
        left.find("deco2", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_1")));
        right.find("deco2", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_1")));
        left.find("deco3", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_2")));
        right.find("deco3", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_2")));
        left.find("deco4", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_2")));
        right.find("deco4", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_2")));
        left.find("deco5", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        right.find("deco5", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        left.find("deco6", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        right.find("deco6", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        left.find("deco7", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        right.find("deco7", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));
        // deco8 exists only on the right land; the right land's deco1 and deco7 were built hidden
        // but still receive the new texture.
        right.find("deco8", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", "decor_" + timeline + "_3")));

        // The bridge strip takes the same 1-based timeline as the islands.
        timelineView.setBridgeLevel(timeline);

        // Stored back 0-based, e.g. timeline 3 becomes 2; "changeLand" and "show" both add 1 when
        // reading it.
        GameMain.getSession().level.curTimelineEnemy = timeline - 1;
        Image nextButton = root.find("gBtn/right", Image.class);
        // The right arrow stays enabled while timeline <= maxTimelineEnemy, that is while the
        // stored index is below maxTimelineEnemy. Example: with maxTimelineEnemy 2, timeline 2 is
        // enabled and timeline 3 is disabled.
        nextButton.setTouchable(timeline > GameMain.getSession().level.maxTimelineEnemy ? Touchable.disabled : Touchable.enabled);
        // The drawable is chosen after setTouchable, so it shows btn_arrow_on or btn_arrow_off for
        // the new state.
        nextButton.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", nextButton.isTouchable() ? "btn_arrow_on" : "btn_arrow_off")));
        // Both arrows are hidden while maxTimelineEnemy is 0 or less, whatever their touch state.
        nextButton.setVisible(GameMain.getSession().level.maxTimelineEnemy > 0);
        Image prevButton = root.find("gBtn/left", Image.class);
        // The left arrow is disabled only at the first timeline, where the stored index is 0.
        prevButton.setTouchable(GameMain.getSession().level.curTimelineEnemy < 1 ? Touchable.disabled : Touchable.enabled);
        prevButton.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("play", prevButton.isTouchable() ? "btn_arrow_on" : "btn_arrow_off")));
        prevButton.setVisible(GameMain.getSession().level.maxTimelineEnemy > 0);

        // Sent after the session value is updated, so the top bar sees the new enemy timeline.
        GameMain.getHud().sendEvent("topBarHandler", "update_battle", 0, null);
    }

    @Override
    public void handleEvent(Actor source, String eventName, int intVal, Object ob) {
        // Event names with no case here are ignored.
        switch (eventName){
            case "battle":
                MusicPlayer.playSound("u_battle.mp3");
                GameMain.getRootScreen().goToScreen(GameMain.getPlayScreen());
                break;
            case "changeLand":
                MusicPlayer.playSound("click.mp3");
                // The stored index plus 1 is the current 1-based timeline, plus the -1 or +1 step.
                // Example with LevelData.getMaxTimeline() at 5: index 0 stepping left gives 0,
                // which wraps to 5; index 4 stepping right gives 6, which wraps to 1.
                int target = GameMain.getSession().level.curTimelineEnemy + 1 + intVal;
                if (target <= 0) target = LevelData.getMaxTimeline();
                else if (target > LevelData.getMaxTimeline()) target = 1;

                setEnemyTimeline(target);
                break;
            case "update_color_home": {
                // intVal 0 addresses the right land and any other value the left; ob must be a
                // Color, or the cast throws.
                String lands = intVal == 0 ? "landRight" : "landLeft";
                root.find(lands + "/home2", Actor.class).setColor((Color) ob);
                break;
            }
            case "visible_home":{
                String lands = intVal == 0 ? "landRight" : "landLeft";
                // ob is unboxed to boolean, so a null here throws.
                root.find(lands + "/home2", Actor.class).setVisible((boolean) ob);
                break;
            }
            case "hide": {
                // The button group hides at once, while the root is moved by slideOut; ob is read
                // as toRight and must not be null.
                root.find("gBtn", Actor.class).setVisible(false);
                slideOut((boolean) ob);
                break;
            }
            case "show": {
                // Index 0 places the root first among the HUD's children, so it draws beneath
                // every other HUD actor.
                GameMain.getHud().addActorAt(0, root);
                // The buttons only show when the home screen is the root screen.
                root.find("gBtn", Actor.class).setVisible(GameMain.getRootScreen() == GameMain.getHomeScreen());
                root.find("ov", Actor.class).setVisible(true);
                // fadeOutOverlay() left the overlay at alpha 0.
                root.find("ov", Actor.class).getColor().a = 1;
                root.find("landLeft/home1", Actor.class).setVisible(true);
                root.find("landRight/home1", Actor.class).setVisible(true);
                root.find("landLeft/home2", Actor.class).setColor(Color.WHITE);
                root.find("landRight/home2", Actor.class).setColor(Color.WHITE);

                // The fight button ignores touches for 0.5 s after each show, then
                // enableBattleButton restores it.
                root.find("gBtn/battle", Actor.class).setTouchable(Touchable.disabled);
                root.find("gBtn/battle", Actor.class).addAction(Actions.delay(0.5f, Actions.run(() -> {
                    enableBattleButton();
                })));

                // intVal 1 skips the intro: the battle flags and the top bar's touch state are
                // left unchanged, and since finishIntro never runs, the overlay and both home1
                // images stay shown.
                if(intVal != 1) {
                    GameMain.getHud().sendEvent("topBarHandler", "touch", 0, false);
                    BattleManager.setLevelEnded(false);
                    // Paused for the length of the intro; finishIntro clears both flags again.
                    BattleManager.setPaused(true);

                    SkeletonActor spine = root.find("spine", SkeletonActor.class);
                    // Plays the skeleton animation at 1.25 times normal speed.
                    spine.setTimeScale(1.25f);
                    // fadeOutOverlay() fires 4 s after start no matter when the spine finishes. The condition
                    // action below only hides the spine on completion.
                    spine.addAction(Actions.delay(4.0f, Actions.run(() -> {
                        fadeOutOverlay();
                    })));
                    spine.setVisible(true);
                    // Lifts the spine above the overlay and the button group.
                    spine.toFront();
                    spine.setAnimation("battle", false, true);
                    // The lambda is checked every frame until isComplete is true; returning true
                    // ends the action.
                    spine.addAction(LambdaAction.create((delta, actor) -> {
                        if(spine.isComplete()){
                            spine.setVisible(false);
                            return true;
                        }
                        return false;
                    }));
                }

                // Must run before currentTab is set to BATTLE, because slideIn() reads the previous tab
                // to choose the side to slide in from.
                slideIn();

                FooterBar.currentTab = FooterBar.Tab.BATTLE;

                // Re-applies the stored timeline, which redraws both lands and the arrows and
                // notifies the top bar.
                setEnemyTimeline(GameMain.getSession().level.curTimelineEnemy + 1);

                // Both home2 images become visible again: intVal 0 is the right land, 1 the left.
                handleEvent(null, "visible_home", 0, true);
                handleEvent(null, "visible_home", 1, true);
                break;
            }
            case "locale_change":
                refreshLocale();
                break;
        }
    }

    public void slideOut(boolean toRight){
        // Moves the root's bottom-left corner to twice its width (right) or minus its width (left)
        // over 0.05 s, which puts a screen-sized root fully off screen, then hideRoot runs.
        root.addAction(Actions.sequence(Actions.moveToAligned(toRight ? root.getWidth()*2 : -root.getWidth(), 0, Align.bottomLeft, 0.05f), Actions.run(() -> {
            hideRoot();
        })));
    }

    public void slideIn(){
        // Starts one root width to the right when the previous tab was UPGRADE, otherwise one
        // width to the left, then moves to 0 over 0.05 s.
        root.setPosition(FooterBar.currentTab == FooterBar.Tab.UPGRADE ? root.getWidth() : -root.getWidth(), 0, Align.bottomLeft);
        root.setVisible(true);
        root.addAction(Actions.moveToAligned(0, 0, Align.bottomLeft, 0.05f));
    }
}
