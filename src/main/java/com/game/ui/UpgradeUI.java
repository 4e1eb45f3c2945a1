/*
 * Builds a two-tab upgrade screen on the game HUD and keeps it in step with the session's coins,
 * levels and timeline. The constructor builds the actor tree once, registers the class as the
 * "upgradeUIHandler" handler and binds clicks to named events, so all later behaviour arrives
 * through handleEvent. Purchases change the session first, then reload the cached level data and
 * call refreshUpgradeButtons, which redraws every button, the coin bar and the evolve badge. Tab
 * switches slide one panel in and the other out, and refreshEvolution redraws the evolution panel.
 * Some steps defer a tutorial check that may move the tutorial pointer or unlock a tab.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.CharacterDto;
import com.core.model.dto.TimelineDto;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.BaseHealthData;
import com.core.model.loader.FoodData;
import com.core.model.loader.LevelData;
import com.core.model.loader.WarriorData;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ActorBuilder;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.gamelogic.model.Hand;
import com.game.NumberFormatter;
import com.game.GameMain;
import app.engine.scene.action.LambdaAction;

/**
 * Handler for the events bound in the constructor; the three data fields cache level data between
 * calls to handleEvent.
 */
public class UpgradeUI implements HudHandler {
    /**
     * Data for the current food level, set on "show" and after each food upgrade; its timeSpawn is
     * the starting value of the count-up animation.
     */
    FoodData foodData;
    /**
     * Data for the current base level in the current timeline; its health is the starting value of
     * the count-up animation.
     */
    BaseHealthData baseHealthData;
    /**
     * Scratch value overwritten by each "unlock_warrior" event and each loop pass in
     * refreshUpgradeButtons; after that loop it holds the third warrior's data.
     */
    WarriorData warriorData;
    /**
     * Seconds since the last repeated event while a hold button is down, shared by both hold
     * buttons; touchDown resets it, so only the most recently pressed button counts.
     */
    float holdTimer = 0;
    I18NBundle i18n;
    /**
     * The root group and the two panel groups found inside it after building; every later lookup
     * goes through these by slash-separated names.
     */
    HudGroup root, upgradesPanel, evolutionPanel;


    /* ================= CONSTRUCTOR ================= */

    public UpgradeUI() {
        AssetLoader.useAtlas("ui");
        // The bundle is chosen from the session's language key; refreshLocale reloads it on a
        // language change.
        i18n = GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey());

        // The root group fills the screen; its four children are the two tab buttons and the two
        // panels.
        ActorBuilder<HudGroup> rootBuilder = GroupBuilder.create().transform(false).size(Screen.getWidth(), Screen.getHeight());
        ActorBuilder[] rootChildren = new ActorBuilder[4];
        // Upgrade tab: align(3) is center plus top in libGDX Align bits, so it sits 135 px left of
        // the top centre; its name "upgrade" is the path segment used by find and bindClick.
        rootChildren[0] = ButtonBuilder.create().transform(false).background("upgrade_tab_purple")
            .label(i18n.get("upgrades"), "warrior_font_50", 0, 0, Align.center).labelScale(0.8f).position(-135, 90).align(3).name("upgrade");
        // Evolve tab mirrors the upgrade tab 135 px to the right and also carries a lock icon,
        // which updateTabState later swaps or hides.
        rootChildren[1] = ButtonBuilder.create().transform(false).background("upgrade_tab_blue")
            .label(i18n.get("evolve"), "warrior_font_50", 0, 0, Align.center).icon("ic_lock", 0, 0, Align.center).labelScale(0.8f).position(135, 90).align(3).name("evolution");

        // Upgrades panel
        ActorBuilder<HudGroup> upgradesGroupBuilder = GroupBuilder.create().transform(false).size(Screen.getWidth(), Screen.getHeight());
        ActorBuilder[] upgradesChildren = new ActorBuilder[2];
        // Empty container for the three warrior cards, which populateWarriors fills after the tree
        // is built.
        upgradesChildren[0] = GroupBuilder.create().transform(false).size(Screen.getWidth() - 50, 300).children().position(0, 250).align(Align.center).name("warriors");

        ActorBuilder<HudGroup> baseFoodBuilder = GroupBuilder.create().transform(false).size(Screen.getWidth() - 50, 300);
        ActorBuilder[] baseFoodChildren = new ActorBuilder[3];
        // Board backing for the food and base rows; the four numbers are the nine-patch split
        // sizes, matching the 25,25,30,25 used by the warrior cards.
        baseFoodChildren[0] = HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(Screen.getWidth() - 100, 300).align(Align.center);

        // Food row, whose placeholder texts "1000" and "0.18/s" are replaced by
        // refreshUpgradeButtons whenever the screen is shown.
        baseFoodChildren[1] = GroupBuilder.create().size(Screen.getWidth() - 100, 100)
            .children(HudBuilder.create().region("item_food").position(20, -10).align(9).scale(0.7f),
                ButtonBuilder.create().ninePatch("btn_gray", 36, 36, 25, 30).icon("ic_coin", -50, 5, Align.center)
                .label("1000", "warrior_font_40", 20, 3, Align.center).labelScale(0.7f).size(180, 80).position(10, 0).align(Align.bottomRight).name("btnUpgrade"),
                LabelBuilder.create().text(i18n.get("food_product")).fontScale(0.7f).position(100, 10).align(9).name("desc"),
                LabelBuilder.create().text("0.18/s").fontScale(0.7f).position(100, -30).align(9).name("status")
            ).position(0, 20).align(3).name("food");

        // Base health row, built from an array so it can be attached as the third board child;
        // align(5) is center plus bottom, placing it 30 px above the board's bottom.
        ActorBuilder<HudGroup> baseHealthBuilder = GroupBuilder.create().size(Screen.getWidth() - 100, 100);
        ActorBuilder[] baseHealthChildren = new ActorBuilder[4];
        baseHealthChildren[0] = HudBuilder.create().region("ic_base_health").position(20, 0).align(9).name("ic");
        baseHealthChildren[1] = ButtonBuilder.create().ninePatch("btn_gray", 36, 36, 25, 30).icon("ic_coin", -50, 5, Align.center)
            .label("1000", "warrior_font_40", 20, 3, Align.center).labelScale(0.7f).size(180, 80).position(10, 0).align(Align.bottomRight).name("btnUpgrade");
        baseHealthChildren[2] = LabelBuilder.create().text(i18n.get("base_health")).fontScale(0.7f).position(100, 10).align(9).name("desc");
        baseHealthChildren[3] = LabelBuilder.create().text("2").fontScale(0.7f).position(100, -30).align(9).name("status");
        baseFoodChildren[2] = baseHealthBuilder.children(baseHealthChildren).position(0, 30).align(5).name("baseHome");

        // Full names give paths such as "gUpgrades/BaseFood/food/btnUpgrade", which the bindings
        // below must match exactly.
        upgradesChildren[1] = baseFoodBuilder.children(baseFoodChildren).position(0, -150).align(Align.center).name("BaseFood");
        rootChildren[2] = upgradesGroupBuilder.children(upgradesChildren).name("gUpgrades");

        // Evolution panel
        ActorBuilder gEvolutionBuilder = GroupBuilder.create().transform(false).size(Screen.getWidth(), Screen.getHeight())
                .children(HudBuilder.create().region("ava_1").position(-180, 120).align(Align.center).name("ava1"),
                HudBuilder.create().region("ava_2").position(180, 120).align(Align.center).name("ava2"),
                HudBuilder.create().region("ic_next").position(0, 110).align(Align.center),
                GroupBuilder.create().size(220, 110)
                .children(HudBuilder.create().ninePatch("btn_purple", 36, 36, 25, 30).size(220, 110).align(Align.center).name("btn"),
                    HudBuilder.create().region("ic_coin").position(-50, -16).align(Align.center).name("coin"),
                    LabelBuilder.create().text(i18n.get("evolve")).font("warrior_font_50").fontScale(0.7f).align(Align.center).position(0, 28).name("lb"),
                    LabelBuilder.create().text("23.5B").fontScale(0.7f).align(Align.center).position(20, -17).name("cost")).position(0, -300).align(Align.center).name("btnUpgrade"),
                LabelBuilder.create().text(i18n.get("timeline") + " " + (GameMain.getSession().level.curTimeline + 1))
                    .font("warrior_font_50").fontScale(0.8f).position(0, 220).align(3).name("timeline"),
                LabelBuilder.create().text(i18n.get("normal")).font("warrior_font_40").fontScale(0.7f).position(-180, 270).align(Align.center).name("lbAva1"),
                LabelBuilder.create().text(i18n.get("farm")).font("warrior_font_40").fontScale(0.7f).position(180, 270).align(Align.center).name("lbAva2"),
                LabelBuilder.create().text(i18n.get("evolve_desc")).font("warrior_font_40").fontScale(0.8f).position(0, -90).align(Align.center).name("desc")
            ).name("gEvolution");

        rootChildren[3] = gEvolutionBuilder;

        // Building attaches the tree to the HUD under the name "upgradeUI", the first segment of
        // every binding path below.
        root = (HudGroup) rootBuilder.children(rootChildren).name("upgradeUI").parent(GameMain.getHud()).align(Align.center).build();
        upgradesPanel = root.find("gUpgrades", HudGroup.class);
        evolutionPanel = root.find("gEvolution", HudGroup.class);
        // Cards must exist before any later refreshUpgradeButtons, which looks them up as
        // "warriors/warrior1" to "warrior3".
        populateWarriors();

        // The handler has to be registered under this name before the bindings, which send their
        // events to "upgradeUIHandler".
        GameMain.getHud().registerHandler("upgradeUIHandler", this);
        // Both tabs send data true with id 0; the tab case does not read the data, so it only
        // matters to other receivers.
        GameMain.getHud().bindClick("upgradeUI/upgrade", "upgradeUIHandler", "tab_upgrade", 0, true);
        GameMain.getHud().bindClick("upgradeUI/evolution", "upgradeUIHandler", "tab_evolution", 0, true);
        GameMain.getHud().bindClick("upgradeUI/gUpgrades/BaseFood/food/btnUpgrade", "upgradeUIHandler", "upgrade_food", 0, null);
        GameMain.getHud().bindClick("upgradeUI/gUpgrades/BaseFood/baseHome/btnUpgrade", "upgradeUIHandler", "upgrade_baseHealth", 0, null);
        GameMain.getHud().bindClick("upgradeUI/gEvolution/btnUpgrade", "upgradeUIHandler", "evolve", 0, null);
        // Food and base buttons get the hold-to-repeat effect at base scale 1; the evolve button
        // only gets the shared press effect, so holding it does not repeat.
        addPressEffect(upgradesPanel.find("BaseFood/food/btnUpgrade", Actor.class), "upgrade_food", 1f);
        addPressEffect(upgradesPanel.find("BaseFood/baseHome/btnUpgrade", Actor.class), "upgrade_baseHealth", 1f);
        BasePopup.addPressEffect(evolutionPanel.find("btnUpgrade", Actor.class));
        // Sets the evolve tab's icon, label, colour and touch state from the profile's unlock flag
        // before the screen is first shown.
        updateTabState("evolution");
        // Each fitted label is reset to scale 1 before prefWidth is read so the measurement is
        // unscaled; the scale is then capped, e.g. a 400 px wide text gives 240/400 = 0.6, while a
        // 200 px one gives 1.2 and is held at 0.8.
        Label upgradeLabel = root.find("upgrade", TabWidget.class).getLabel();
        upgradeLabel.setText(i18n.get("upgrades"));
        upgradeLabel.setFontScale(1f);
        upgradeLabel.setFontScale(Math.min(0.8f, 240f/upgradeLabel.getPrefWidth()));
        Label evolutionLabel = root.find("evolution", TabWidget.class).getLabel();
        evolutionLabel.setText(i18n.get("evolve"));
        evolutionLabel.setFontScale(1f);
        evolutionLabel.setFontScale(Math.min(0.8f, 210f/evolutionLabel.getPrefWidth()));

        Label evolveBtnLabel = evolutionPanel.find("btnUpgrade/lb", Label.class);
        evolveBtnLabel.setText(i18n.get("evolve"));
        evolveBtnLabel.setFontScale(1f);
        evolveBtnLabel.setFontScale(Math.min(0.7f, 180f/evolveBtnLabel.getPrefWidth()));
        Label evolveDesc = evolutionPanel.find("desc", Label.class);
        evolveDesc.setText(i18n.get("evolve_desc"));
        evolveDesc.setFontScale(1f);
        // The description fits the panel width less 50 px, again capped at 0.8.
        evolveDesc.setFontScale(Math.min(0.8f, (evolutionPanel.getWidth()-50f)/evolveDesc.getPrefWidth()));
    }

    /**
     * Runs the tutorial check 0.1 s later on the root's action queue, so it happens after the
     * current event is handled and after the 0.05 s panel slides end.
     */
    private void delayTutorialCheck(final String eventName) {
        root.addAction(Actions.delay(0.1f, Actions.run(() -> advanceTutorial(eventName))));
    }

    /* ================= WARRIOR CARD ================= */

    private HudGroup createWarriorCard(int index) {
        AssetLoader.useAtlas("ui");
        CharacterDto characterStore = CharacterDto.getCharacterMap().get(GameMain.getSession().level.curTimeline * 3 + index);
        // Unlocked cards show the info button and name; locked cards show only the buy button.
        boolean isUnlock = GameMain.getSession().level.isUnlockWarrior(index);

        return (HudGroup) GroupBuilder.create().size(230, 250).children(HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25)
            .size(230, 250).align(Align.center),
                HudBuilder.create().region("btn_info").position(-20, -20).align(Align.topLeft).name("info").visible(isUnlock),
                ButtonBuilder.create().ninePatch("btn_gray", 36, 36, 25, 30).icon("ic_coin", -50, 5, Align.center)
                .label("1000", "warrior_font_40", 20, 3, Align.center).labelScale(0.7f).size(230, 80).position(0, -105).align(5).name("btnUpgrade").visible(!isUnlock),
                LabelBuilder.create().text(characterStore.name).position(0, 165).align(Align.center).name("name").visible(isUnlock),
                SpineBuilder.create().skeleton(characterStore.spine).atlas("player").animation(characterStore.skin + "/idle").loop(false).scaleXY(-1, 1).position(0, -70).align(Align.center).name("spine")
            ).origin(Align.center).scale(0.8f).build();
    }

    /**
     * Advances or points the tutorial for the profile's current step, doing nothing when that step
     * has no entry or needs more battles than have been played.
     */
    private void advanceTutorial(String event) {
        TutorialDto tutorial = TutorialDto.getTutorials().get(GameMain.getSession().profile.stepTutorial);
        if (tutorial == null) return;
        if (tutorial.battle > GameMain.getSession().level.totalBattle) return;

        Vector2 target = null;
        switch (tutorial.type) {
            case UPGRADE:
                // An upgrade step only counts for the empty event sent after a successful food or
                // base upgrade; tab events carry their names and return here.
                if (!event.isEmpty()) return;
                GameMain.getSession().profile.stepTutorial++;
                GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
                break;
            case EVOLVE:
                // An evolve step is finished when the event includes the step's name, e.g. a name
                // "evolution" matches the "tab_evolution" event.
                if (event.contains(tutorial.name)) {
                    GameMain.getSession().profile.stepTutorial++;
                    GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
                    GameMain.refreshUi();
                    return;
                }
                // Otherwise the step name is used as a path under root, that UI is unlocked, and
                // its tab state is redrawn so the pointed-at tab becomes usable.
                Actor targetActor = root.find(tutorial.name, Actor.class);
                target = BasePopup.localToStageAnchor(targetActor, Align.center);
                GameMain.getSession().profile.unlockUI(tutorial.name);
                updateTabState(tutorial.name);
                break;
        }
        if (target != null) {
            // The hand is placed 40 px below the target's stage centre.
            Hand hand = new Hand(target.x, target.y - 40, true, null);
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, hand);
        }
    }

    /**
     * Reloads the bundle for the new language and applies the same fit-to-width scaling as the
     * constructor before replacing every translated text.
     */
    private void refreshLocale() {
        String language = GameMain.getSession().setting.getI18nKey();
        i18n = GameMain.getAssetLoader().getBundle(language);

        Label upgradesLabel = root.find("upgrade", TabWidget.class).getLabel();
        upgradesLabel.setText(i18n.get("upgrades"));
        upgradesLabel.setFontScale(1f);
        upgradesLabel.setFontScale(Math.min(0.8f, 240f/upgradesLabel.getPrefWidth()));
        Label evolutionLabel = root.find("evolution", TabWidget.class).getLabel();
        evolutionLabel.setText(i18n.get("evolve"));
        evolutionLabel.setFontScale(1f);
        evolutionLabel.setFontScale(Math.min(0.8f, 210f/evolutionLabel.getPrefWidth()));
        Label evolveBtnLabel = evolutionPanel.find("btnUpgrade/lb", Label.class);
        evolveBtnLabel.setText(i18n.get("evolve"));
        evolveBtnLabel.setFontScale(1f);
        evolveBtnLabel.setFontScale(Math.min(0.7f, 180f/evolveBtnLabel.getPrefWidth()));
        Label evolveDesc = evolutionPanel.find("desc", Label.class);
        evolveDesc.setText(i18n.get("evolve_desc"));
        evolveDesc.setFontScale(1f);
        evolveDesc.setFontScale(Math.min(0.8f, (evolutionPanel.getWidth()-50f)/evolveDesc.getPrefWidth()));

        // Timeline entries are looked up one above curTimeline, which matches the "timeline N"
        // title showing curTimeline + 1.
        int nextTimeline = GameMain.getSession().level.curTimeline + 1;
        TimelineDto curTimeline = TimelineDto.getTimeline().get(nextTimeline);
        // At the last timeline the right-hand entry falls back to entry 0 instead of a higher key.
        TimelineDto nextTimlineData = TimelineDto.getTimeline().get(nextTimeline < LevelData.getMaxTimeline() ? nextTimeline+1 : 0);
        upgradesPanel.find("BaseFood/food/desc", Label.class).setText(i18n.get("food_product"));
        upgradesPanel.find("BaseFood/baseHome/desc", Label.class).setText(i18n.get("base_health"));
        evolutionPanel.find("btnUpgrade/lb", Label.class).setText(i18n.get("evolve"));
        evolutionPanel.find("timeline", Label.class).setText(i18n.get("timeline") + " " + (GameMain.getSession().level.curTimeline + 1));
        evolutionPanel.find("desc", Label.class).setText(i18n.get("evolve_desc"));
        evolutionPanel.find("lbAva1", Label.class).setText(i18n.get(curTimeline.name));
        evolutionPanel.find("lbAva2", Label.class).setText(i18n.get(nextTimlineData.name));
    }

    /* ================= WARRIORS CONTAINER ================= */

    private void populateWarriors() {
        // Clears old cards first so repeated calls, e.g. after evolving, do not stack cards.
        root.find("gUpgrades/warriors", HudGroup.class).clear();

        // In libGDX Align bits 9 is left plus center and 17 is right plus center, so the cards sit
        // left, middle and right.
        int[] alignments = {9, Align.center, 17};

        for (int i = 0; i < 3; i++) {
            HudGroup warrior = createWarriorCard(i + 1);
            root.find("gUpgrades/warriors", HudGroup.class).addAligned(warrior, 0, 0, alignments[i]);
            // Registering as "warrior1" to "warrior3" lets the paths in the bindings and in
            // refreshUpgradeButtons resolve.
            root.find("gUpgrades/warriors", HudGroup.class).registerActor("warrior" + (i + 1), warrior);
            // Both bindings pass the 1-based card index as the event id.
            GameMain.getHud().bindClick("upgradeUI/gUpgrades/warriors/warrior" + (i + 1) + "/info", "upgradeUIHandler", "info", i + 1, null);
            GameMain.getHud().bindClick("upgradeUI/gUpgrades/warriors/warrior" + (i + 1) + "/btnUpgrade", "upgradeUIHandler", "unlock_warrior", i + 1, null);
            BasePopup.addPressEffect(warrior.find("info", Actor.class));
            BasePopup.addPressEffect(warrior.find("btnUpgrade", Actor.class));
        }
    }

    /**
     * Redraws a tab from the profile's unlock flag for that tab name: unlocked shows the label, a
     * blue background and a notification icon and accepts touches; locked hides the label and
     * shows a centred lock on gray.
     */
    private void updateTabState(String tab) {
        boolean isUnlock = GameMain.getSession().profile.isUnlockUI(tab);
        root.find(tab, TabWidget.class).getIcon().setVisible(!isUnlock);
        root.find(tab, TabWidget.class).getLabel().setVisible(isUnlock);
        root.find(tab, TabWidget.class).setTouchable(isUnlock ? Touchable.enabled : Touchable.disabled);
        root.find(tab, TabWidget.class).getBackground().setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", isUnlock ? "upgrade_tab_blue" : "upgrade_tab_gray")));
        Image noti = root.find(tab, TabWidget.class).getIcon();
        TextureRegion iconRegion = GameMain.getAssetLoader().getRegion("ui", isUnlock ? "ic_noti" : "ic_lock");
        noti.setDrawable(new TextureRegionDrawable(iconRegion));
        noti.setSize(iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
        // Unlocked puts the icon at the right edge, 5 px up; locked centres it. For a 240 px tab
        // and a 40 px icon that gives x = 200 or x = 100.
        float x = root.find(tab, TabWidget.class).getWidth() / (isUnlock ? 1 : 2) - (isUnlock ? iconRegion.getRegionWidth() : iconRegion.getRegionWidth()/2f);
        float y = isUnlock ? 5 : root.find(tab, TabWidget.class).getHeight() / 2 - iconRegion.getRegionHeight() / 2f;
        noti.setPosition(x, y);
        // Brings the icon in front of the tab's label and background.
        noti.toFront();
    }


    /* ================= EVENTS ================= */

    @Override
    public void handleEvent(Actor actor, String event, int id, Object data) {
        switch (event) {
            case "show":
                // Showing adds root at index 0 of the HUD, so it is drawn beneath actors added
                // later.
                FooterBar.currentTab = FooterBar.Tab.UPGRADE;
                GameMain.getHud().addActorAt(0, root);
                root.setPosition(0, 0, Align.bottomLeft);

                // The cached data must be loaded before refreshUpgradeButtons, which reads
                // foodData and baseHealthData for the status texts.
                foodData = LevelData.getFoodData(GameMain.getSession().level.curLvFood);
                baseHealthData = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase);
                refreshUpgradeButtons();
                showUI();
                // Every show opens the upgrade tab through the same path as a tab click.
                handleEvent(null, "tab_upgrade", 0, false);
                break;

            case "hide":
                hideUI();
                break;

            case "locale_change":
                refreshLocale();
                break;

            // Rebuilds the evolution view and the cards after the session was changed outside this
            // screen.
            case "update_hack":
                refreshEvolution();
                populateWarriors();
                break;

            case "tab_upgrade":
            case "tab_evolution":
                delayTutorialCheck(event);
                MusicPlayer.playSound("click.mp3");
                // The selected tab sits 10 px lower (120 px from the top instead of 110) and turns
                // purple; the other is blue, or gray if evolution is locked.
                boolean isUpgradeTab = event.equals("tab_upgrade");
                boolean evolveVisible = GameMain.getSession().profile.isUnlockUI("evolution");
                TabWidget upgradeTab = root.find("upgrade", TabWidget.class);
                TabWidget evolutionTab = root.find("evolution", TabWidget.class);
                upgradeTab.setPosition(root.getWidth() / 2 - 135, root.getHeight() - (isUpgradeTab ? 120 : 110), Align.center);
                evolutionTab.setPosition(root.getWidth() / 2 + 135, root.getHeight() - (isUpgradeTab ? 110 : 120), Align.center);

                upgradeTab.getBackground().setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", isUpgradeTab ? "upgrade_tab_purple" : "upgrade_tab_blue")));
                evolutionTab.getBackground().setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", !isUpgradeTab ? "upgrade_tab_purple" : (evolveVisible ? "upgrade_tab_blue" : "upgrade_tab_gray"))));
                // The chosen panel enters from the right while the other leaves to the left.
                slideIn(isUpgradeTab ? upgradesPanel : evolutionPanel, upgradesPanel.getWidth());
                slideOut(isUpgradeTab ? evolutionPanel : upgradesPanel, -evolutionPanel.getWidth());

                // childrenOnly lets the visible panel's buttons take touches without the panel
                // itself catching them; the hidden panel takes none.
                upgradesPanel.setTouchable(isUpgradeTab ? Touchable.childrenOnly : Touchable.disabled);
                evolutionPanel.setTouchable(isUpgradeTab ? Touchable.disabled : Touchable.childrenOnly);
                // The selected tab is disabled so it cannot be reselected; the evolve tab is
                // enabled only from the upgrade tab and only once evolution is unlocked.
                upgradeTab.setTouchable(isUpgradeTab ? Touchable.disabled : Touchable.enabled);
                evolutionTab.setTouchable(isUpgradeTab ? evolveVisible ? Touchable.enabled : Touchable.disabled : Touchable.disabled);
                if (!isUpgradeTab) refreshEvolution();
                // The badge may show only while the upgrade tab is open, since data false hides
                // it.
                handleEvent(null, "noti", 0, isUpgradeTab);
                break;

            case "unlockUI":
                updateTabState((String) data);
                break;
            case "upgrade_food": {
                // Data for the next level is fetched before the guard; the guard compares coins
                // with its cost.
                FoodData food = LevelData.getFoodData(GameMain.getSession().level.curLvFood + 1);
                // Returns with no sound and no change at the max level or when coins are short. The
                // hold repeat calls handleEvent directly, so it can reach here even though the button
                // is disabled.
                if (GameMain.getSession().level.curLvFood >= LevelData.getMaxFoodData() || GameMain.getSession().profile.money < food.cost) return;

                MusicPlayer.playSound("click.mp3");
                GameMain.getSession().profile.money -= food.cost;
                GameMain.getSession().level.curLvFood++;

                // The old rate is read before foodData is replaced, as the start of the count-up.
                double oldNum = foodData.timeSpawn;

                // cập nhật dữ liệu
                foodData = LevelData.getFoodData(GameMain.getSession().level.curLvFood);
                refreshUpgradeButtons();

                double newNum = foodData.timeSpawn;

                // animation
                HudGroup foodItem = upgradesPanel.find("BaseFood/food", HudGroup.class);

                int decimals = 2; // số chữ số phần thập phân muốn hiện
                double factor = Math.pow(10, decimals);

                // Both rates are rounded up to two decimals, e.g. 0.183 becomes ceil(18.3) / 100 =
                // 0.19.
                newNum = Math.ceil(newNum * factor) / factor;
                oldNum = Math.ceil(oldNum * factor) / factor;

                // Clearing first stops an unfinished count-up or pulse from a fast repeat.
                foodItem.clearActions();

                // The counter gets both values times 100, e.g. 0.19 becomes 19, while the row
                // pulses to 1.05 and back.
                foodItem.addAction(Actions.parallel(
                        BasePopup.countUpWithSuffix(
                                foodItem.find("status", Label.class),
                                "/s",
                                (float)(oldNum * 100),
                                (float)(newNum * 100)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 0.2f, Interpolation.swingOut),
                                Actions.scaleTo(1.0f, 1.0f, 0.1f)
                        )
                ));

                // Max level
                if (GameMain.getSession().level.curLvFood > LevelData.getMaxFoodData()) {
                    foodItem.clearActions();
                    foodItem.find("status", Label.class)
                            .setColor(Color.WHITE);
                    foodItem.find("status", Label.class)
                            .setText("" + newNum);
                    foodItem.setScale(1f);
                }

                // The empty event is what satisfies an upgrade tutorial step.
                delayTutorialCheck("");
                break;
            }


            case "upgrade_baseHealth": {
                BaseHealthData baseHealth = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase + 1);
                // Max level is per timeline, and the next level's cost is compared with the coins.
                if (GameMain.getSession().level.curLvBase >= LevelData.getMaxBaseHealth(GameMain.getSession().level.curTimeline) || GameMain.getSession().profile.money < baseHealth.cost) return;

                MusicPlayer.playSound("click.mp3");
                GameMain.getSession().profile.money -= baseHealth.cost;
                GameMain.getSession().level.curLvBase++;

                // lưu giá trị cũ
                double oldNum = baseHealthData.health;

                // update dữ liệu
                baseHealthData = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase);
                refreshUpgradeButtons();

                double newNum = baseHealthData.health;

                HudGroup baseHealthItem = upgradesPanel.find("BaseFood/baseHome", HudGroup.class);

                int decimals = 0; // số chữ số phần thập phân muốn hiện
                double factor = Math.pow(10, decimals);

                // With zero decimals this rounds up to a whole number, e.g. 249.2 becomes 250.
                newNum = Math.ceil(newNum * factor) / factor;
                oldNum = Math.ceil(oldNum * factor) / factor;

                baseHealthItem.clearActions();

                baseHealthItem.addAction(Actions.parallel(
                        BasePopup.countUpTo(
                                baseHealthItem.find("status", Label.class),
                                "",
                                (float)(oldNum * 100),
                                (float)(newNum * 100),
                                0
                        ),
                        Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 0.2f, Interpolation.swingOut),
                                Actions.scaleTo(1.0f, 1.0f, 0.1f)
                        )
                ));
                // Max level
                if (GameMain.getSession().level.curLvBase > LevelData.getMaxBaseHealth(GameMain.getSession().level.curTimeline) - 1) {
                    baseHealthItem.clearActions();
                    baseHealthItem.find("status", Label.class)
                            .setColor(Color.WHITE);
                    baseHealthItem.find("status", Label.class)
                            .setText("" + newNum);
                    baseHealthItem.setScale(1f);
                }
                delayTutorialCheck("");
                break;
            }

            case "unlock_warrior": {
                // The id is the 1-based card index, while the data lookup is 0-based.
                warriorData = LevelData.getAllyWarriorData(GameMain.getSession().level.curTimeline, id - 1);
                if (GameMain.getSession().profile.money < warriorData.costUnlock) return;
                MusicPlayer.playSound("u_buy_warrior.mp3");
                GameMain.getSession().profile.money -= warriorData.costUnlock;
                // The unlock is recorded before the refresh so the card's buy button hides and its
                // name and info show.
                GameMain.getSession().level.unlockWarriors(id);
                refreshUpgradeButtons();
                UnlockWarriorPopup unlockPopup = GameMain.getHud().find("unlockWarrior", UnlockWarriorPopup.class);
                // Reuses the popup found on the HUD under "unlockWarrior" or creates one.
                if (unlockPopup == null) unlockPopup = new UnlockWarriorPopup();
                unlockPopup.handleEvent(null, "show", id, null);
                // Hides root at once, without a slide, while the popup shows.
                root.setVisible(false);
                break;
            }

            case "info": {
                MusicPlayer.playSound("click.mp3");
                // Creates the status popup only if none exists on the HUD, then asks it to show
                // the clicked warrior's id.
                if (GameMain.getHud().find("statusUI", Actor.class) == null) new StatusPopup();
                GameMain.getHud().sendEvent("statusUIHandler", "show", id, null);
                break;
            }

            case "evolve": {
                MusicPlayer.playSound("click.mp3");
                int nextTimeline = GameMain.getSession().level.curTimeline + 1;
                // Evolving needs an entry two above curTimeline; when none exists the click only
                // plays the sound.
                TimelineDto next = TimelineDto.getTimeline().get(nextTimeline + 1);
                if (next != null) {
                    if (GameMain.getSession().profile.money < next.price) return;
                    // Evolving sets the coin balance to zero rather than subtracting the price.
                    GameMain.getSession().profile.money = 0;
                    GameMain.getSession().level.upgradeTimeline();
                    // The upgraded timeline is redrawn and the cards rebuilt for its characters
                    // before the evolve panel is shown over the hidden root.
                    refreshEvolution();
                    populateWarriors();
                    root.setVisible(false);
                    EvolvePanel evolvePanel = GameMain.getHud().find("evolve", EvolvePanel.class);
                    if (evolvePanel == null) evolvePanel = new EvolvePanel();
                    evolvePanel.handleEvent(null, "show", 0, null);
                    GameMain.getSession().dailyQuest.loadDataQuest(true);
                    GameMain.getHud().sendEvent("topBarHandler", "update_quest", 0, null);

                    // The logged values are read after the reset and the timeline change, so
                    // total_coin is zero and timeline_player is the new timeline.
                    ObjectMap<String, Object> p = new ObjectMap<>();
                    p.put("total_battle", GameMain.getSession().level.totalBattle);          // số trận
                    p.put("battle_evolve", GameMain.getSession().level.battleEvolve);
                    p.put("timeline_player", GameMain.getSession().level.curTimeline);       // timeline hiện tại
                    p.put("total_coin", GameMain.getSession().profile.money);                // tổng coin
                    p.put("price", next.price);

                    GameMain.getSdk().logEvent("evolve", p);
                    // battleEvolve is reset only after being logged.
                    GameMain.getSession().level.battleEvolve = 0;
                    GameMain.getHud().sendEvent("topBarHandler", "update_coin", 0, null);
                }
                break;
            }

            case "noti": {
                // Nothing changes while evolution is locked, so the lock icon set by
                // updateTabState stays.
                if (!GameMain.getSession().profile.isUnlockUI("evolution")) return;
                int nextTimeline = GameMain.getSession().level.curTimeline + 1;
                TimelineDto next = TimelineDto.getTimeline().get(nextTimeline + 1);
                // data must be a non-null Boolean, as the cast unboxes it; callers pass true or
                // the upgrade-tab flag.
                boolean visible = next != null && (boolean) data && GameMain.getSession().profile.money >= next.price;
                root.find("evolution", TabWidget.class).getIcon().setVisible(visible);
                // Scale is reset and actions cleared before any new pulse, so repeated calls do
                // not stack pulses or drift in size.
                root.find("evolution", TabWidget.class).getIcon().setScale(1f);
                root.find("evolution", TabWidget.class).getIcon().clearActions();
                if (visible) {
                    // Each cycle grows by 0.05 then shrinks by 0.05 over 0.4 s, a net change of
                    // zero.
                    root.find("evolution", TabWidget.class).getIcon().addAction(
                        Actions.forever(
                            Actions.sequence(
                                    Actions.scaleBy(0.05f, 0.05f, 0.2f, Interpolation.swingOut),
                                    Actions.scaleBy(-0.05f, -0.05f, 0.2f, Interpolation.swingOut)
                            )
                        )
                    );
                }
                break;
            }
        }
    }

    /* ================= UI HIDE/SHOW ================= */

    public void hideUI() {
        slideOut(root, -root.getWidth());
    }

    /**
     * Moves the actor's bottom-left to currentX over 0.05 s, then hides it; a null actor is
     * ignored.
     */
    public void slideOut(Actor actor, float currentX) {
        if (actor == null) return;
        actor.addAction(Actions.sequence(
            Actions.moveToAligned(currentX, 0, Align.bottomLeft, 0.05f),
                Actions.run(() -> actor.setVisible(false))
        ));
    }

    public void showUI() {
        slideIn(root, -root.getWidth());
    }

    /**
     * Places the actor at fromX, shows it, then moves it to the origin over 0.05 s; unlike
     * slideOut it has no null check.
     */
    public void slideIn(Actor actor, float fromX) {
        actor.setPosition(fromX, 0, Align.bottomLeft);
        actor.setVisible(true);
        actor.addAction(Actions.moveToAligned(0, 0, Align.bottomLeft, 0.05f));
    }

    /* ================= EFFECTS ================= */

    public void addPressEffect(final Actor actor, final String event, final float baseScale) {
        // Presses shrink the actor by 0.1 toward zero and, while it is held, resend the event;
        // release overshoots by 0.1 and settles back at baseScale.
        actor.addListener(new ClickListener() {

            // Repeats the event every 0.2s while the button is held down
            private boolean onHold(String heldEvent, float delta, Actor target) {
                // Adds each frame's delta and fires once the total passes 0.2 s, so a 0.5 s hold
                // gives two repeats on top of the normal click.
                holdTimer += delta;

                if (holdTimer > 0.2f) {
                    holdTimer = 0;
                    // Repeats go straight to handleEvent with id 0 and null data, bypassing the
                    // button's touch state.
                    handleEvent(null, heldEvent, 0, null);
                }

                return false;
            }

            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                // Only the first pointer starts or ends a press, so a second finger cannot restart
                // the hold.
                if (pointer != 0) return false;

                // Transform must be on for a group's scale to affect drawing.
                if (actor instanceof HudGroup) {
                    ((HudGroup)actor).setTransform(true);
                }

                // For baseScale 1 the press scale is 0.9; for -1 it is -0.9, and the y scale uses
                // the absolute value so only x stays mirrored.
                float scale = baseScale > 0 ? baseScale - 0.1f : baseScale + 0.1f;

                // Resetting the shared timer makes the first repeat wait a full 0.2 s after this
                // press.
                holdTimer = 0;

                actor.clearActions();
                actor.setScale(scale, Math.abs(scale));

                // The hold action runs each frame until touchUp's clearActions removes it.
                actor.addAction(LambdaAction.create((delta, target) -> onHold(event, delta, target)));

                return super.touchDown(e, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                if (pointer != 0) return;

                super.touchUp(e, x, y, pointer, button);

                // Release goes to 1.1 over 0.1 s, then back to 1 over 0.2 s for baseScale 1.
                float scale = baseScale > 0 ? baseScale + 0.1f : baseScale - 0.1f;

                actor.clearActions();

                actor.addAction(Actions.sequence(
                    Actions.scaleTo(scale, Math.abs(scale), 0.1f, Interpolation.swingOut),
                    Actions.scaleTo(baseScale, Math.abs(baseScale), 0.2f, Interpolation.swingOut)
                ));
            }
        });
    }

    /* ================= REFRESH UI VALUES ================= */

    public void refreshEvolution() {
        // The left avatar shows entry curTimeline + 1 and the right one the entry above it, or
        // entry 0 at the last timeline.
        int nextTimeline = GameMain.getSession().level.curTimeline + 1;
        TimelineDto curTimeline = TimelineDto.getTimeline().get(nextTimeline);
        TimelineDto nextTimlineData = TimelineDto.getTimeline().get(nextTimeline < LevelData.getMaxTimeline() ? nextTimeline+1 : 0);

        evolutionPanel.find("timeline", Label.class).setText(i18n.get("timeline") + " " + (nextTimeline));
        evolutionPanel.find("ava1", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", curTimeline.skin)));
        evolutionPanel.find("ava2", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", nextTimlineData.skin)));
        // Entry 0 is shown in its own colours; any other next avatar is tinted fully black.
        evolutionPanel.find("ava2", Image.class).setColor(nextTimlineData.id == 0 ? Color.WHITE : Color.BLACK);
        evolutionPanel.find("lbAva1", Label.class).setText(i18n.get(curTimeline.name));
        evolutionPanel.find("lbAva2", Label.class).setText(i18n.get(nextTimlineData.name));

        // At max the button is hidden and its cost reads the "max" text; below max it is purple
        // and touchable only when the coins cover the price.
        boolean isMax = nextTimeline >= LevelData.getMaxTimeline();
        boolean affordable = GameMain.getSession().profile.money >= nextTimlineData.price;
        NinePatch bnPatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", isMax ? "btn_blue" :
                                                  affordable ? "btn_purple" : "btn_gray"), 36, 36, 25, 30);
        evolutionPanel.find("btnUpgrade/btn", Image.class).setDrawable(new NinePatchDrawable(bnPatch));
        evolutionPanel.find("btnUpgrade", Actor.class).setTouchable(affordable && !isMax ? Touchable.enabled: Touchable.disabled);
        evolutionPanel.find("btnUpgrade", Actor.class).setVisible(!isMax);
        evolutionPanel.find("btnUpgrade/cost", Label.class).setText(isMax ? i18n.get("max") : NumberFormatter.formatNumber(nextTimlineData.price));
        evolutionPanel.find("btnUpgrade/coin", Actor.class).setVisible(!isMax);
    }

    /**
     * Redraws all purchase buttons from current coins and levels; it reads the cached food and
     * base data, so they must be loaded first.
     */
    public void refreshUpgradeButtons() {
        HudGroup foodItem = upgradesPanel.find("BaseFood/food", HudGroup.class);
        TabWidget foodBtn = foodItem.find("btnUpgrade", TabWidget.class);

        FoodData nextFood = LevelData.getFoodData(GameMain.getSession().level.curLvFood + 1);
        // Buttons are blue at max, green when affordable and gray otherwise; they accept touches
        // only when below max and affordable.
        boolean foodMax = GameMain.getSession().level.curLvFood >= LevelData.getMaxFoodData();
        boolean canUpgradeFood = GameMain.getSession().profile.money >= nextFood.cost;
        NinePatch bnPatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", foodMax ? "btn_blue" :
                                                  canUpgradeFood ? "btn_green" : "btn_gray"), 36, 36, 25, 30);
        foodBtn.getBackground().setDrawable(new NinePatchDrawable(bnPatch));
        foodBtn.setText(foodMax ? "Max" : NumberFormatter.formatNumber(nextFood.cost));
        foodBtn.setTouchable(foodMax || !canUpgradeFood ? Touchable.disabled : Touchable.enabled);
        // The status shows the unrounded rate, unlike the rounded values the upgrade animation
        // counts between.
        foodItem.find("status", Label.class).setText(
                foodData.timeSpawn + "/s"
        );

        HudGroup baseHealthItem = upgradesPanel.find("BaseFood/baseHome", HudGroup.class);
        TabWidget baseBtn = baseHealthItem.find("btnUpgrade", TabWidget.class);

        BaseHealthData nextBase = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase + 1);
        boolean baseMax = GameMain.getSession().level.curLvBase >= LevelData.getMaxBaseHealth(GameMain.getSession().level.curTimeline);
        boolean canUpgradeBase = GameMain.getSession().profile.money >= nextBase.cost;
        bnPatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", baseMax ? "btn_blue" :
                                                            canUpgradeBase ? "btn_green" : "btn_gray"), 36, 36, 25, 30);
        baseBtn.getBackground().setDrawable(new NinePatchDrawable(bnPatch));
        baseBtn.setText(baseMax ? "Max" : NumberFormatter.formatNumber(nextBase.cost));
        baseBtn.setTouchable(baseMax || !canUpgradeBase ? Touchable.disabled : Touchable.enabled);

        baseHealthItem.find("status", Label.class).setText(
            baseHealthData.health + ""
        );

        for (int i = 0; i < 3; i++) {
            HudGroup warriorItem = upgradesPanel.find("warriors/warrior" + (i+1), HudGroup.class);
            TabWidget upgradeBtn = warriorItem.find("btnUpgrade", TabWidget.class);

            warriorData = LevelData.getAllyWarriorData(GameMain.getSession().level.curTimeline, i);
            boolean isUnlock = GameMain.getSession().level.isUnlockWarrior(i + 1);
            boolean enough = GameMain.getSession().profile.money >= warriorData.costUnlock;
            // Warrior buttons are green or gray by cost alone and stay hidden once that warrior is
            // unlocked.
            bnPatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", enough ? "btn_green" : "btn_gray"), 36, 36, 25, 30);
            upgradeBtn.getBackground().setDrawable(new NinePatchDrawable(bnPatch));
            upgradeBtn.setText(NumberFormatter.formatNumber((int) warriorData.costUnlock));
            upgradeBtn.setVisible(!isUnlock);
            upgradeBtn.setTouchable(enough ? Touchable.enabled : Touchable.disabled);
            // Locked warriors are tinted gray, and their info and name are hidden.
            warriorItem.find("spine", Actor.class).setColor(isUnlock ? Color.WHITE : Color.GRAY);
            warriorItem.find("info", Actor.class).setVisible(isUnlock);
            warriorItem.find("name", Actor.class).setVisible(isUnlock);
        }
        // Ends by updating the coin bar and the evolve badge and refreshing the game UI, as coins
        // may have changed.
        GameMain.getHud().sendEvent("topBarHandler", "update_coin", 0, null);
        handleEvent(null, "noti", 0, true);
        GameMain.refreshUi();
    }
}
