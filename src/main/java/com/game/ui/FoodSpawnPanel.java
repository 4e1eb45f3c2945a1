/*
 * Runs the bottom spawn bar of a battle: a food counter that refills over time, up to three
 * warrior cards that spend food to spawn allies, and a button that grants food after an ad. The
 * HUD routes clicks to handleEvent by name. The "show" event must come first: it loads the food
 * and warrior data that act, the cards and the spawn path read, then rebuilds the grid and slides
 * the panel in. Each frame, act advances a progress fraction, adds one food when the fraction
 * reaches 1, re-tints the cards for affordability and decides whether to offer the ad button. The
 * food count lives in the session's play data and is shared with the spawn and ad paths.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.CharacterDto;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.FoodData;
import com.core.model.loader.LevelData;
import com.core.model.loader.WarriorData;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Score;
import com.core.util.Screen;
import com.core.utils.hud.GridGroup;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.ProgressBar;
import com.core.utils.hud.builder.GridBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.ProgressBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.gamelogic.model.Hand;
import com.game.gamelogic.model.WarriorModel;
import com.game.world.BattleManager;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

public class FoodSpawnPanel extends BasePopup implements HudHandler {

    /**
     * Stats for the three ally warriors, filled by the "show" event. The UI numbers warriors 1 to
     * 3, so every lookup subtracts one from the index.
     */
    WarriorData[] warriorData = new WarriorData[3];
    FoodData foodData;
    /**
     * Fraction of the next food unit, from 0 up to 1. act grows it by foodData.timeSpawn per
     * second, so with timeSpawn 0.5 one food arrives every 2 seconds.
     */
    float spawnTimer;

    /**
     * Cooldown in seconds before the ad can be offered again. It is reset on "show" and after a
     * watched ad, and act counts it down every frame.
     */
    float adTimer;
    /**
     * Whether the ad offer is active. Once true, act stops re-offering until the button has been
     * hidden and adTimer has run out.
     */
    boolean adReady;
    int adFoodReward, adBattleThreshold;

    GridGroup grid;
    HudGroup foodButton, adButton;
    ProgressBar foodProgress;
    Label foodLabel;

    /**
     * Builds the four-column grid and the food and ad groups once. Warrior cards are added later
     * by rebuildGrid, because they depend on data loaded in "show".
     */
    public FoodSpawnPanel() {
        setSize(Screen.getWidth(), 226);
        setOrigin(Align.center);

        AssetLoader.useAtlas("play");
        grid = (GridGroup) GridBuilder.create()
            .expand(true, true)
            .columns(4)
            .spacing(0)
            .size(getWidth(), getHeight())
            .align(Align.center)
            .parent(this).name("grid")
            .build();

        foodButton = (HudGroup) GroupBuilder.create()
            .size(200, 128)
            .children(
                ProgressBuilder.create()
                    .background("btn_food")
                    .foreground("btn_food")
                    .tint(Color.LIGHT_GRAY.toString())
                    .value(0).position(0, -20).align(Align.center).name("pb"),
                HudBuilder.create().region("item_food").position(-35, -17).align(Align.center),
                LabelBuilder.create().text("2").fontScale(1.2f).position(45, -17).align(Align.center).name("lb")
            )
            .parent(this)
            .build();

        adButton = (HudGroup) GroupBuilder.create()
            .size(165, 76)
            .children(
                HudBuilder.create().region("btn_food_ad").align(Align.center),
                HudBuilder.create().region("item_food").scale(0.5f).position(-8, 3).align(Align.right | Align.center),
                HudBuilder.create().region("ic_ad").scale(0.8f).position(10, 3).align(Align.left | Align.center),
                LabelBuilder.create().text("200").fontScale(0.7f).position(0, 3).align(Align.center).name("lb")
            )
            .parent(this)
            .name("gAds")
            .build();

        // The food group goes into the grid so its progress bar and label can be found by the path
        // "food/...". The ad group stays a direct child, placed by hand in act.
        grid.addCell(foodButton, "food");
        foodProgress = grid.find("food/pb", ProgressBar.class);
        foodLabel = grid.find("food/lb", Label.class);

        addPressEffect(adButton);
        registerHandlers();
    }

    /* ===================== CARD CLICK ===================== */

    private void bindCardClick(Actor target, int warriorIndex, float startY) {
        target.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent e, float x, float y, int ptr, int btn) {
                // Only the first pointer drives the effect, so a second finger cannot move the
                // card.
                if (ptr != 0) return false;
                if (target instanceof HudGroup) ((HudGroup) target).setTransform(true);

                // Running actions are cleared so they cannot overwrite the Y set directly below.
                target.clearActions();
                target.setY(startY - 20);
                return super.touchDown(e, x, y, ptr, btn);
            }

            @Override
            public void touchUp(InputEvent e, float x, float y, int ptr, int btn) {
                if (ptr != 0) return;
                super.touchUp(e, x, y, ptr, btn);
                target.clearActions();
                target.setY(startY);
                updateWarriorCard(warriorIndex);
            }
        });
    }

    /* ===================== CARD UI ===================== */

    private HudGroup createWarriorCard(int index) {
        AssetLoader.useAtlas("play");

        CharacterDto charDto = CharacterDto.getCharacterMap()
            .get(GameMain.getSession().level.curTimeline * 3 + index);

        WarriorData wd = warriorData[index - 1];

        return (HudGroup) GroupBuilder.create()
            .size(171, 216)
            .children(
                HudBuilder.create().region("card_1").align(Align.center).name("card1"),
                HudBuilder.create().region("card_2").align(Align.center).name("card2"),
                HudBuilder.create().region("item_food").scale(0.6f).position(-25, -50).align(Align.center).touchable(false),
                LabelBuilder.create().text((int) wd.foodSpawn + "").fontScale(0.8f).position(20, -50).align(Align.center).name("lb").touchable(false),
                SpineBuilder.create().skeleton(charDto.spine).atlas("player").animation(charDto.skin + "/idle").loop(false)
                        .scaleXY(-0.8f, 0.8f).align(Align.center).position(0, -10).name("spine").touchable(false)
            ).build();
    }

    /* ===================== UI FLOW ===================== */

    private void hidePanel() {
        setVisible(false);
    }

    private void refreshAllCards() {
        for (int i = 1; i <= 3; i++) {
            updateWarriorCard(i);
        }
    }

    /**
     * On a failed or skipped ad nothing changes. On success the cooldown restarts and the button
     * is hidden, which is what lets act's cooldown branch run. The reward is then added to the
     * shared food count, the cards are re-checked, and an analytics event and an ADS quest step
     * are sent.
     */
    private void onAdsWatched(boolean success) {
        if (!success) return;

        adTimer = GameConfig.getTimeReShowAds();
        adButton.setVisible(false);

        GameMain.getSession().playData.totalFood += adFoodReward;

        for (int i = 1; i <= warriorData.length; i++) {
            updateWarriorCard(i);
        }

        float reward = adFoodReward;

         ObjectMap<String, Object> params = new ObjectMap<>();
        params.put("battle", GameMain.getSession().level.totalBattle);
        params.put("timeline_enemy", BattleManager.timeline);
        params.put("timeline_player", GameMain.getSession().level.curTimeline);
        params.put("type", "food_ads");
        params.put("amount", reward);
        GameMain.getSdk().logEvent("videoads", params);

        GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.ADS);
    }

    /**
     * The food button is re-added first, so it stays the leftmost cell. Locked warriors get no
     * cell, which is why updateWarriorCard returns early when it cannot find their card.
     */
    private void rebuildGrid() {
        grid.clearCells();
        grid.addCell(foodButton, "food");

        for (int i = 1; i <= 3; i++) {
            if (!GameMain.getSession().level.isUnlockWarrior(i)) continue;

            Actor card = createWarriorCard(i);
            grid.addCell(card, "warrior" + i);
            card.setOrigin(Align.bottom | Align.center);

            // This path only resolves because the panel is registered as "spawnBar" and the grid
            // is named "grid". The HUD delivers the click as the "warrior" event carrying index i.
            GameMain.getHud().bindClick(
                "spawnBar/grid/warrior" + i,
                "spawnBarHandler",
                "warrior",
                i,
                null
            );

            updateWarriorCard(i);
            // Only an affordable card takes a press, and updateWarriorCard rests it at 0.
            bindCardClick(card, i, 0);
        }
    }

    /* ===================== CARD STATE ===================== */

    private void updateWarriorCard(int index) {
        Image card1 = grid.find("warrior" + index + "/card1", Image.class);
        if (card1 == null) return;

        WarriorData wd = warriorData[index - 1];
        boolean can = GameMain.getSession().playData.totalFood >= wd.foodSpawn;

        card1.setVisible(can);
        grid.find("warrior"+index+"/card2", Image.class).setVisible(!can);
        grid.find("warrior"+index+"/lb", Label.class).setColor(can ? Color.WHITE : Color.valueOf("FF7070"));

        grid.find("warrior"+index, Actor.class).setY(can ? 0 : -20);
        grid.find("warrior"+index, Actor.class).setTouchable(can ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Acts only while the current tutorial step is of type WARRIOR. With isNext it advances the
     * step and sends a null hand, which clears the pointer. Otherwise it points the hand at the
     * centre of warrior 1's card, in stage coordinates, once that warrior is affordable.
     */
    private void updateTutorialHand(boolean isNext){
        TutorialDto td = TutorialDto.getTutorials().get(GameMain.getSession().profile.stepTutorial);
        if(td == null) return;
        if(td.type != TutorialDto.TutorialType.WARRIOR) return;

        if(isNext) {
            GameMain.getSession().profile.stepTutorial++;
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
        }
        else {
            WarriorData wd = warriorData[0];
            boolean can = GameMain.getSession().playData.totalFood >= wd.foodSpawn;
            if(can) {
                Vector2 wPos = localToStageAnchor(grid.find("warrior1/card1", Image.class), Align.center);
                Hand hand = new Hand(wPos.x, wPos.y, true, null);
                GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, hand);
            }
        }
    }

    /**
     * Maps index 1 to SPAWN1 and index 2 to SPAWN2; any other index gives SPAWN3. While the daily
     * quest is SPAWN_UNIT, that type is reported instead.
     */
    private void updateSpawnQuest(int index){
        QuestType type = QuestType.SPAWN3;
        if(index == 1) type = QuestType.SPAWN1;
        else if (index == 2) type = QuestType.SPAWN2;
        QuestType mission = type;
        if(GameMain.getSession().dailyQuest.typeQuest == QuestType.SPAWN_UNIT) mission = QuestType.SPAWN_UNIT;
        GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, mission);
    }

    /* ===================== PUBLIC ===================== */

    public void slideIn(float delay) {
        setY(-getHeight());
        setVisible(true);

        addAction(Actions.sequence(
            Actions.delay(delay),
            Actions.moveToAligned(
                Screen.getWidth()/2f,
                -10,
                Align.bottom | Align.center,
                0.5f,
                Interpolation.smoother
            ),
            Actions.run(() -> refreshAllCards())
        ));
    }

    /* ===================== EVENT ===================== */

    void registerHandlers() {
        // The panel is registered under two names: "spawnBar" for path lookups such as the card
        // bindings, and "spawnBarHandler" for event delivery to handleEvent.
        GameMain.getHud().registerActor("spawnBar", this);
        GameMain.getHud().registerHandler("spawnBarHandler", this);
        GameMain.getHud().bindClick("spawnBar/gAds", "spawnBarHandler", "watch_ads_food", 0, null);
    }

    @Override
    public void handleEvent(Actor actor, String event, int index, Object data) {
        switch (event) {
            case "warrior": {
                // The cost is re-checked here because this path runs independently of the card's
                // touchable state. Nothing is spent while the battle is paused.
                WarriorData wd = warriorData[index - 1];
                if (GameMain.getSession().playData.totalFood < wd.foodSpawn) return;

                if (BattleManager.isPaused()) return;
                Score.add(100);
                GameMain.getSession().playData.totalFood -= wd.foodSpawn;

                CharacterDto cd = CharacterDto.getCharacterMap().get(GameMain.getSession().level.curTimeline * 3 + index);
                // Base stats are scaled by inventory multipliers, so hp 100 with a health bonus of
                // 1.2 spawns at 120.
                float hp = wd.hp * GameMain.getSession().inventory.totalBonusHealth();
                float atk = wd.damage * GameMain.getSession().inventory.totalBonusDamage();

                WarriorModel wm = new WarriorModel(hp, atk, wd.rangeAtk, wd.delayAtk, wd.speedAtk, wd.speedMove, wd.foodSpawn, wd.coinDrop, true, cd.id);
                BattleManager.spawnPlayerWarrior(wm);

                // All three cards are refreshed, since spending food can make any of them
                // unaffordable.
                for (int j = 1; j <= 3; j++) updateWarriorCard(j);
                updateSpawnQuest(index); // update mission

                // This is called after every spawn; updateTutorialHand ignores it unless the
                // current step is WARRIOR.
                updateTutorialHand(true);
                break;
            }

            case "watch_ads_food":
                MusicPlayer.playSound("click.mp3");
                // Offline players get the no-wifi popup instead of an ad. An already registered
                // popup is reused when one is found.
                if (!GameMain.getSdk().isOnline()) {
                    NoWifiPopup popup = GameMain.getHud().findHandler("noWifiHandler", NoWifiPopup.class);
                    if (popup == null) popup = new NoWifiPopup();
                    popup.handleEvent(null, "show", 0, null);
                    return;
                }
                GameMain.showInterstitial(s -> onAdsWatched(s));
                break;

            case "hide":
                close(0.5f);
                break;

            case "show":
                // Resets the timers and the ad offer for a new battle. adReady starts false, so
                // the ad can be offered on the first food tick once enough battles have been
                // played.
                adBattleThreshold = GameConfig.getBattleToShowVideoAds();
                adTimer = GameConfig.getTimeReShowAds();
                adReady = false;
                spawnTimer = 0;
                foodProgress.setProgress(0, false);
                adButton.setVisible(false);

                // Starting food scales with the timeline: timeline 2 with a bonus of 5 starts at
                // 10.
                GameMain.getSession().playData.totalFood = GameMain.getSession().level.curTimeline * GameConfig.getFoodBonusTimeline();
                foodData = LevelData.getFoodData(GameMain.getSession().level.curLvFood);
                // Warrior data has to be loaded before rebuildGrid, because createWarriorCard and
                // updateWarriorCard read it.
                for (int j = 0; j < 3; j++)
                    warriorData[j] = LevelData.getAllyWarriorData(GameMain.getSession().level.curTimeline, j);

                foodLabel.setText(GameMain.getSession().playData.totalFood);
                GameMain.getHud().addAligned(this, 0, -10, Align.bottom | Align.center);
                toFront();
                rebuildGrid();
                // Slides in after a 3-second delay.
                slideIn(3);
                break;

            case "tutorial_warrior":
                updateTutorialHand(true);
                break;
        }
    }

    /* ===================== UPDATE LOOP ===================== */

    @Override
    public void act(float delta) {
        // super.act runs before the guards, so the slide actions still advance on frames where a
        // paused battle or missing data skips the food logic.
        super.act(delta);
        if (!isVisible()) return;
        if (BattleManager.isPaused()) return;
        if (foodData == null) return;

        // With timeSpawn 0.25 and a 1/60 s frame, the fraction grows by about 0.0042 per frame and
        // reaches 1 after 4 seconds. The bar shows this as 0 to 100.
        spawnTimer += foodData.timeSpawn * delta;
        foodProgress.setProgress(spawnTimer * 100, false);
        adTimer -= delta;

        // On each food tick the fraction restarts at zero, not carrying over the overshoot, and
        // one food is added to the count.
        if (spawnTimer >= 1) {
            spawnTimer = 0;
            foodProgress.setProgress(0, false);
            GameMain.getSession().playData.totalFood++;
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.FOOD);

            for (int i = 1; i <= warriorData.length; i++) {
                updateWarriorCard(i);
            }

            updateTutorialHand(false);

            // offer the food-for-ad button above the food button once enough battles were played
            if (GameMain.getSession().level.totalBattle >= adBattleThreshold && !adReady) {
                adReady = GameMain.getSdk().isOnline();
                if (!adReady) return;

                // The reward scales with the spawn rate: timeSpawn 0.5 and a config value of 400
                // give 200 food.
                adFoodReward = (int) (foodData.timeSpawn * GameConfig.getWatchAdsFood());
                adButton.find("lb", Label.class).setText("" + adFoodReward);

                Vector2 wPos = localToStageAnchor(foodButton, Align.center);
                // The ad button is centred above the food button. Its bottom edge sits half the
                // food button's height above that button's centre.
                adButton.setPosition(wPos.x - adButton.getWidth() / 2, wPos.y + foodButton.getHeight() / 2);
                adButton.setVisible(adReady);
                GameMain.getHud().sendEvent("topBarHandler", "show_ads", 0, adReady);
            }
            else if (adReady && !adButton.isVisible()) {
                adReady = adTimer > 0;
            }
        }
        foodLabel.setText(GameMain.getSession().playData.totalFood);
    }

    /* ===================== CLOSE ===================== */

    @Override
    public void close(float duration) {
        setY(0);
        setVisible(true);

        addAction(Actions.sequence(
            Actions.moveToAligned(
                Screen.getWidth()/2f,
                -getHeight(),
                Align.bottom | Align.center,
                duration,
                Interpolation.smoother
            ),
            Actions.run(() -> hidePanel())
        ));
    }
}
