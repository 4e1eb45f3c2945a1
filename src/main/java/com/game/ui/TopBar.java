/*
 * Builds and drives the HUD's top bar: coin and card counters, a coin-collection panel, an
 * ad-for-speed button and the speed indicator that replaces it, a daily-quest panel and a title.
 * The bar registers as "topBar" with handler "topBarHandler". Every click and event, including
 * ones it sends to itself, arrives as a string in handleEvent, which reads and writes session
 * state. The "show" event resets game speed to 1, picks the controls for the current root screen
 * and re-fills each label by calling handleEvent again. speedMultiplier, set on show, is read by
 * the ad reward and the speed toggle.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.composite.DailyQuest;
import com.core.model.dto.TutorialDto;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.NumberFormatter;
import com.game.world.BattleManager;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

public class TopBar extends BasePopup implements HudHandler {
    /**
     * Defaults to 0 until the first refresh in "show".
     */
    float speedMultiplier;

    public TopBar() {
        setSize(Screen.getWidth(), 79f);
        setOrigin(Align.center);

        AssetLoader.useAtlas("ui");
        HudBuilder.create().region("top_bar").align(Align.center).parent(this).build();
        // Pause and setting occupy the same spot; "show" makes at most one of them visible,
        // depending on the root screen.
        HudBuilder.create().region("btn_pause").position(10, 5).align(9).parent(this).name("pause").build();
        HudBuilder.create().region("btn_setting").position(10, 5).align(9).parent(this).name("setting").build();

        // Each counter keeps its text in a child named "lb", which the update events read as
        // "coin/lb" and "card/lb" and refit.
        GroupBuilder.create().transform(false).size(100, 40f)
                .children(
                        HudBuilder.create().ninePatch("ov_topbar", 18, 18, 0, 0).size(110, 36).align(Align.center),
                        HudBuilder.create().region("ic_coin").position(-25, 0).align(9),
                        LabelBuilder.create().text("9999").fontScale(0.5f).position(5, 0).align(Align.center).name("lb")
                ).position(10, 5).align(17).parent(this).name("coin").build();

        GroupBuilder.create().transform(false).size(100, 40f)
                .children(
                        HudBuilder.create().ninePatch("ov_topbar", 18, 18, 0, 0).size(110, 36).align(Align.center),
                        HudBuilder.create().region("ic_card").position(-15, 0).align(9),
                        LabelBuilder.create().text("9999").fontScale(0.5f).position(10, 0).align(Align.center).name("lb")
                ).position(150, 5).align(17).parent(this).name("card").build();

        GroupBuilder.create().transform(false).size(170f, 79f)
                .children(
                        HudBuilder.create().ninePatch("coin_collection", 31, 31, 25, 25).size(220f, 80f).align(Align.center),
                        HudBuilder.create().region("ic_coin").scale(0.8f).position(-30, -8).align(Align.center),
                        LabelBuilder.create().text(Localizer.get("coin_collect")).fontScale(0.6f).position(0, 20).align(Align.center).name("lb"),
                        LabelBuilder.create().text("9999").fontScale(0.5f).position(20, -10).align(Align.center).name("coin")
                ).position(35, -75).align(17).parent(this).name("coin_collect").build();

        // gAds and speed_up sit at the same position and are swapped in place. The ad reward hides
        // gAds and shows speed_up; the speed toggle does the opposite when it returns to 1.
        GroupBuilder.create().size(165f, 76f)
            .children(
                HudBuilder.create().region("btn_food_ad").align(Align.center),
                HudBuilder.create().region("ic_speed").scale(0.75f).position(7, 3).align(17),
                HudBuilder.create().region("ic_ad").scale(0.8f).position(8, 3).align(9),
                LabelBuilder.create().text("x" + GameConfig.getSpeedUp()).fontScale(0.7f).position(-2, 3).align(Align.center).name("lb")
            ).position(35, -160).align(17).parent(this).name("gAds").build();

        GroupBuilder.create().transform(false).size(165f, 76f)
                .children(
                        HudBuilder.create().ninePatch("coin_collection", 31, 31, 25, 25).size(165f, 76f).align(Align.center),
                        HudBuilder.create().region("ic_speed").scale(0.8f).position(8, 3).align(17),
                        LabelBuilder.create().text("x" + GameConfig.getSpeedUp()).fontScale(0.7f).position(-20, 2).align(Align.center).name("lb")
                ).position(35, -160).align(17).parent(this).name("speed_up").build();

        // The "lb" label starts empty and is filled by refreshQuestPanel. "bg" is named so its
        // nine-patch can be switched between the normal look and the "mission_collect" look.
        GroupBuilder.create().size(400f, 79f)
                .children(
                        HudBuilder.create().ninePatch("coin_collection", 31, 31, 25, 25).size(400f, 80f).align(Align.center).name("bg"),
                        HudBuilder.create().region("ic_card").scale(0.8f).position(50, 3f).align(17),
                        LabelBuilder.create().text(Localizer.get("daily_task")).fontScale(0.4f).position(15, 20).align(9).name("lbDaily"),
                        LabelBuilder.create().fontScale(0.6f).position(15, -10).align(9).name("lb"),
                        LabelBuilder.create().text(GameConfig.getReceiveCardQuest() + "").fontScale(0.6f).position(350, 3).align(9).name("coin")
                ).position(10, -75).align(9).parent(this).name("quest").build();

        LabelBuilder.create().text("Battle").font("warrior_font_50").fontScale(0.9f).position(getWidth() / 2 - 50, 7).align(17).parent(this).name("title").build();

        // Register handlers
        registerTopBarHandlers();
        // With transform off, libGDX draws the bar without applying its own scale or rotation.
        setTransform(false);

        // Fix size
        Label lb = find("coin_collect/lb", Label.class);
        lb.setText(Localizer.get("coin_collect"));
        // The font is reset to 1 first because getPrefWidth reflects the current font scale. A
        // text 400 wide at scale 1 gets 200/400 = 0.5; one 250 wide would get 0.8, capped at 0.6.
        // The same fit is used for the other labels.
        lb.setFontScale(1);
        lb.setFontScale(Math.min(0.6f, 200f / lb.getPrefWidth()));

        addPressEffect(find("pause", Actor.class));
        addPressEffect(find("setting", Actor.class));
        addPressEffect(find("gAds", Actor.class));
    }

    /**
     * Advances the tutorial only for a QUEST step whose battle count has been reached: it unlocks
     * the UI entry named by the step, moves stepTutorial on and refreshes the UI. A null step, an
     * unmet count or another type changes nothing.
     */
    private void checkTutorial() {
        TutorialDto tutorialDto = TutorialDto.getTutorials().get(GameMain.getSession().profile.stepTutorial);
        if (tutorialDto == null) return;
        if (tutorialDto.battle > GameMain.getSession().level.totalBattle) return;
        if (tutorialDto.type == TutorialDto.TutorialType.QUEST) {
            GameMain.getSession().profile.unlockUI(tutorialDto.name);
            GameMain.getSession().profile.stepTutorial++;
            GameMain.refreshUi();
        }
    }

    /**
     * Claims the quest only once numCollect reaches numTarget. Cards are added to the profile at
     * once, but the card label refreshes only when the flying icons land, so it briefly shows the
     * old total. The panel then hides after the last quest or shows the next one.
     */
    private void completeQuest() {
        DailyQuest dailyQuest = GameMain.getSession().dailyQuest;
        boolean isCompleteQuest = dailyQuest.numCollect >= dailyQuest.numTarget;
        System.out.println("isCompleteQuest: " + isCompleteQuest + ", " + dailyQuest.numCollect + ", " + dailyQuest.numTarget);
        if (!isCompleteQuest) return;
        // Captured once, so the same count is added to the profile and drives the flight.
        int numCardQuest = GameConfig.getReceiveCardQuest();
        GameMain.getSession().dailyQuest.upQuest();
        GameMain.getSession().profile.addCard(numCardQuest);
        // Stops the pulse that refreshQuestPanel starts and clears the scale it may have left.
        find("quest", Actor.class).clearActions();
        find("quest", Actor.class).setScale(1f);
        if (GameMain.getSession().dailyQuest.isFinish) {
            find("quest", Actor.class).setVisible(false);
        }
        else {
            Label lbDaily = find("quest/lbDaily", Label.class);
            lbDaily.setText(Localizer.get("daily_task") + " " + dailyQuest.idQuest + "/" + GameConfig.getTotalQuest());
            lbDaily.setFontScale(1);
            lbDaily.setFontScale(Math.min(0.5f, 290f / lbDaily.getPrefWidth()));

            Label lb = find("quest/lb", Label.class);
            lb.setText(dailyQuest.getQuestName(dailyQuest.typeQuest) + " " + NumberFormatter.formatNumber(dailyQuest.numCollect) + "/" + NumberFormatter.formatNumber(dailyQuest.numTarget));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.6f, 290f / lb.getPrefWidth()));

            // Puts back the normal background in place of "mission_collect".
            NinePatch ninePatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", "coin_collection"), 31, 31, 25, 25);
            find("quest/bg", Image.class).setDrawable(new NinePatchDrawable(ninePatch));
        }

        Actor card = find("card", Actor.class);
        Actor quest = find("quest", Actor.class);
        // Both stage positions are taken from bottom-left corners before the delay; the flight
        // starts at the quest panel's centre.
        Vector2 posOrigin = BasePopup.localToStageOffset(quest, 0, 0, Align.bottomLeft);
        Vector2 posDes = BasePopup.localToStageOffset(card, 0, 0, Align.bottomLeft);
        GameMain.getHud().addAction(Actions.delay(0.1f, Actions.run(() -> flyCardIcon(numCardQuest, posOrigin, quest, posDes))));
    }

    private void refreshCard() {
        handleEvent(null, "update_card", 0, null);
    }


    /**
     * Icon count is numFly / 10 clamped to 6..20: 30 cards fly 6 icons, 100 fly 10 and 500 fly 20.
     */
    private void flyCardIcon(int numFly, Vector2 posOrigin, Actor from, Vector2 pDest) {
        BasePopup.flyCoins(null, "ic_card", Math.min(Math.max(numFly / 10, 6), 20), posOrigin.x + from.getWidth() / 2, posOrigin.y + from.getHeight() / 2, pDest.x, pDest.y, () -> {
            refreshCard();
        });
    }

    private void refreshCoin() {
        handleEvent(null, "update_coin", 0, null);
    }

    /**
     * Uses the same 6..20 rule on playData.coin and flies from the screen centre. On landing the
     * coin label is refreshed, and it shows profile.money, not playData.coin.
     */
    private void flyCoinIcon(Vector2 posDes) {
        int amount = GameMain.getSession().playData.coin;
        int number = Math.min(Math.max(amount / 10, 6), 20);
        float startX = Screen.getWidth() / 2;
        float startY = Screen.getHeight() / 2;
        spawnCoins(number, startX, startY, posDes.x, posDes.y, () -> {
            refreshCoin();
        });
    }

    /**
     * A false result changes nothing. On success the speed is applied to both the play screen and
     * Screen's time scale, a "videoads" event is logged with the battle, both timelines and the
     * speed, and one ADS step of quest progress is sent.
     */
    private void onWatchAdSpeed(boolean isSuccess) {
        if (isSuccess) {
            find("gAds", Actor.class).setVisible(false);
            find("speed_up", Actor.class).setVisible(true);
            GameMain.getPlayScreen().setGameSpeed(speedMultiplier);
            Screen.setTimeScale(speedMultiplier);
            float amount = speedMultiplier;
            ObjectMap<String, Object> map = new ObjectMap<>();
            map.put("battle", GameMain.getSession().level.totalBattle);
            map.put("timeline_enemy", BattleManager.timeline);
            map.put("timeline_player", GameMain.getSession().level.curTimeline);
            map.put("type", "speed_up");
            map.put("amount", amount);
            GameMain.getSdk().logEvent("videoads", map);
            // Routed through the HUD to "topBarHandler", which is this bar, so update_quest adds 1
            // to ADS progress and redraws.
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.ADS);
        }
    }

    /**
     * Redraws the panel when the quest UI is unlocked and quests are not finished; otherwise it
     * stops the animation and hides the panel. It never makes the panel visible; "show_quest" does
     * that.
     */
    private void refreshQuestPanel() {
        boolean isShowQuest = GameMain.getSession().profile.isUnlockUI("quest");
        if (!GameMain.getSession().dailyQuest.isFinish && isShowQuest) {
            DailyQuest dailyQuest = GameMain.getSession().dailyQuest;
            Label lbDaily = find("quest/lbDaily", Label.class);
            lbDaily.setText(Localizer.get("daily_task") + " " + dailyQuest.idQuest + "/" + GameConfig.getTotalQuest());
            lbDaily.setFontScale(1);
            lbDaily.setFontScale(Math.min(0.5f, 290f / lbDaily.getPrefWidth()));

            Label lb = find("quest/lb", Label.class);
            lb.setText(dailyQuest.getQuestName(dailyQuest.typeQuest) + " " + NumberFormatter.formatNumber(dailyQuest.numCollect) + "/" + NumberFormatter.formatNumber(dailyQuest.numTarget));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.6f, 290f / lb.getPrefWidth()));

            // hasActions stops a second pulse from stacking on each refresh. The pulse is three
            // 0.6-second grow-and-shrink cycles and a 3-second pause, repeated until it is
            // cleared.
            if (dailyQuest.isComplete && !find("quest", Actor.class).hasActions()) {
                NinePatch ninePatch = new NinePatch(GameMain.getAssetLoader().getRegion("ui", "mission_collect"), 31, 31, 25, 25);
                find("quest/bg", Image.class).setDrawable(new NinePatchDrawable(ninePatch));
                find("quest", Actor.class).addAction(Actions.forever(Actions.sequence(
                        Actions.repeat(3, Actions.sequence(
                                Actions.scaleTo(1.05f, 1.05f, 0.3f),
                                Actions.scaleTo(1f, 1f, 0.3f)
                        )),
                        Actions.delay(3f)
                )));
            }
        }
        else {
            find("quest", Actor.class).clearActions();
            find("quest", Actor.class).setScale(1f);
            find("quest", Actor.class).setVisible(false);
        }
    }

    /**
     * The click paths must match the child names built in the constructor; the title and the coin
     * counter double as the two GameConfig.isHack toggles.
     */
    void registerTopBarHandlers() {
        GameMain.getHud().registerActor("topBar", this);
        GameMain.getHud().registerHandler("topBarHandler", this);
        GameMain.getHud().bindClick("topBar/pause", "topBarHandler", "pause", 0, null);
        GameMain.getHud().bindClick("topBar/setting", "topBarHandler", "setting", 0, null);
        GameMain.getHud().bindClick("topBar/quest", "topBarHandler", "claim_quest", 0, null);
        GameMain.getHud().bindClick("topBar/coin", "topBarHandler", "UI", 0, null);
        GameMain.getHud().bindClick("topBar/gAds", "topBarHandler", "watch_ad_speed", 0, null);
        GameMain.getHud().bindClick("topBar/title", "topBarHandler", "hack_speed", 0, null);
    }

    /**
     * Unlisted event names do nothing; the early returns end a case just as break does.
     */
    @Override
    public void handleEvent(Actor caller, String event, int param, Object message) {
        switch (event) {
            case "locale_change":
                refreshLocale();
                break;

            case "receive_coin": {
                // Skipped when no coins were collected; the target is measured now and the flight
                // starts 0.5 seconds later.
                if (GameMain.getSession().playData.coin <= 0) return;
                Vector2 posDes = BasePopup.localToStageOffset(GameMain.getHud().find("topBar/coin", Actor.class), 0, 0, Align.bottomLeft);
                GameMain.getHud().addAction(Actions.delay(0.5f, Actions.run(() -> flyCoinIcon(posDes))));
                break;
            }

            case "claim_quest":
                completeQuest();
                break;

            case "update_quest":
                // The day rollover runs before this event's progress is applied.
                if (GameMain.getSession().dailyQuest.isNewDay) {
                    GameMain.getSession().dailyQuest.newDay();
                }
                // A null message only redraws. Otherwise message must be a QuestType and param is
                // the amount.
                if (message != null) {
                    GameMain.getSession().dailyQuest.updateQuest((QuestType) message, param);
                }
                refreshQuestPanel();
                break;

            case "show_quest":
                // checkTutorial runs first, so an unlock it makes is already seen by isUnlockUI.
                checkTutorial();
                boolean isShowQuest = GameMain.getSession().profile.isUnlockUI("quest");
                find("quest", Actor.class).setVisible(FooterBar.currentTab == FooterBar.Tab.BATTLE && !GameMain.getSession().dailyQuest.isFinish && isShowQuest);
                refreshQuestPanel();
                break;

            case "update_coin": {
                Label lb = find("coin/lb", Label.class);
                lb.setText(NumberFormatter.formatNumber(GameMain.getSession().profile.money));
                lb.setFontScale(1);
                // Fits the counter into 80 wide, capped at 0.5.
                lb.setFontScale(Math.min(0.5f, 80 / lb.getPrefWidth()));
                break;
            }

            case "update_coin_collect": {
                Label lb = find("coin_collect/coin", Label.class);
                lb.setText(NumberFormatter.formatNumber(GameMain.getSession().playData.coin));
                break;
            }

            case "update_battle":
                // curTimelineEnemy is zero-based, so 0 shows as battle 1. Unlike show and
                // refreshLocale, this does not refit the font.
                find("title", Label.class).setText(Localizer.get("battle") + " " + (GameMain.getSession().level.curTimelineEnemy + 1));
                break;

            case "update_card": {
                Label lb = find("card/lb", Label.class);
                lb.setText(NumberFormatter.formatNumber(GameMain.getSession().profile.card));
                lb.setFontScale(1);
                lb.setFontScale(Math.min(0.5f, 80 / lb.getPrefWidth()));
                break;
            }

            case "show_ads":
                find("gAds", Actor.class).setVisible((boolean) message);
                break;

            case "hack_speed": {
                // Only works on the play screen. It toggles between normal speed and
                // speedMultiplier, which "show" sets.
                if (GameMain.getRootScreen() != GameMain.getPlayScreen()) return;
                if (!GameConfig.isHack()) return;
                // Toggles on an exact match with 1: with speedMultiplier 2, speed 1 becomes 2 and
                // 2 becomes 1, and any other speed returns to 1.
                float value = GameMain.getPlayScreen().getGameSpeed() == 1 ? speedMultiplier : 1;
                GameMain.getPlayScreen().setGameSpeed(value);
                Screen.setTimeScale(value);
                find("gAds", Actor.class).setVisible(value == 1);
                find("speed_up", Actor.class).setVisible(value == 1 ? false : true);
                break;
            }

            case "watch_ad_speed":
                MusicPlayer.playSound("click.mp3");
                // When offline, the registered NoWifiPopup is reused or a new one is made and
                // shown, and no ad is requested.
                if (!GameMain.getSdk().isOnline()) {
                    NoWifiPopup popup = GameMain.getHud().findHandler("noWifiHandler", NoWifiPopup.class);
                    if (popup == null) popup = new NoWifiPopup();
                    popup.handleEvent(null, "show", 0, null);
                    return;
                }
                GameMain.showInterstitial(this::onWatchAdSpeed);
                break;

            case "pause":
                MusicPlayer.playSound("click.mp3");
                // The battle is paused before the pause popup is asked to show.
                BattleManager.setPaused(true);
                GameMain.getHud().sendEvent("pauseHandler", "show", 0, null);
                break;

            case "setting":
                MusicPlayer.playSound("click.mp3");
                GameMain.getHud().sendEvent("settingHandler", "show", 0, null);
                break;

            case "UI": {
                if (!GameConfig.isHack()) return;
                // Changes alpha only, so libGDX still treats the button as visible and touchable.
                // Any alpha other than 1 is set back to 1.
                find("pause", Actor.class).getColor().a = find("pause", Actor.class).getColor().a == 1 ? 0 : 1;
                break;
            }

            case "touch":
                // message must be a non-null Boolean; it enables or disables touch for the whole
                // bar.
                setTouchable((boolean) message ? Touchable.enabled : Touchable.disabled);
                break;

            case "show":
                if (GameMain.getRootScreen() == GameMain.getPlayScreen()) {
                    // speedMultiplier is only refreshed when the bar is shown on the play screen.
                    speedMultiplier = GameConfig.getSpeedUp();
                }
                // Alignment 3 is top plus centre in libGDX.
                GameMain.getHud().addAligned(this, 0, 0, 3);
                toFront();
                // Pause and coin collection belong to the play screen, and settings to the home
                // screen.
                find("pause", Actor.class).setVisible(GameMain.getRootScreen() == GameMain.getPlayScreen());
                find("coin_collect", Actor.class).setVisible(GameMain.getRootScreen() == GameMain.getPlayScreen());
                find("setting", Actor.class).setVisible(GameMain.getRootScreen() == GameMain.getHomeScreen());
                // Each show starts at speed 1 with both speed controls hidden; gAds returns
                // through "show_ads" or the toggle.
                find("gAds", Actor.class).setVisible(false);
                find("speed_up", Actor.class).setVisible(false);
                GameMain.getPlayScreen().setGameSpeed(1);
                Screen.setTimeScale(1);
                // The update cases are called directly. update_quest gets a null message, so it
                // only rolls the day over and redraws.
                handleEvent(null, "update_coin", 0, null);
                handleEvent(null, "update_card", 0, null);
                handleEvent(null, "update_quest", 0, null);
                handleEvent(null, "update_coin_collect", 0, null);

                Label lb = find("title", Label.class);
                lb.setText(Localizer.get("battle") + " " + (GameMain.getSession().level.curTimelineEnemy + 1));
                lb.setFontScale(1);
                // Fits the title into 300 wide, capped at 0.9.
                lb.setFontScale(Math.min(0.9f, 300f / lb.getPrefWidth()));
                break;
        }
    }

    @Override
    public void refreshLocale() {
        // Re-reads the localized caption and title, refits them, then redraws the quest panel,
        // whose caption also comes from Localizer.
        super.refreshLocale();
        Label lb = find("coin_collect/lb", Label.class);
        lb.setText(Localizer.get("coin_collect"));

        lb = find("title", Label.class);
        lb.setText(Localizer.get("battle") + " " + (GameMain.getSession().level.curTimelineEnemy + 1));
        lb.setFontScale(1);
        lb.setFontScale(Math.min(0.9f, 300f / lb.getPrefWidth()));

        lb = find("coin_collect/lb", Label.class);
        lb.setText(Localizer.get("coin_collect"));
        lb.setFontScale(1);
        lb.setFontScale(Math.min(0.6f, 200f / lb.getPrefWidth()));

        refreshQuestPanel();
    }
}
