/*
 * Bottom tab bar with upgrade, battle and shop buttons, a sliding indicator and notification
 * badges. Button clicks reach handleEvent through HUD bindings; selectTab resets every button,
 * animates the chosen one and the indicator, sends show or hide to the upgrade, land and shop
 * panels, and recomputes badges through the "noti" event. scheduleTabChange later runs
 * showTutorialHand, which may unlock a tab on screen and in the profile and places a tutorial
 * hand. currentTab is static, so all instances share it.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.TutorialDto;
import com.core.model.loader.BaseHealthData;
import com.core.model.loader.FoodData;
import com.core.model.loader.LevelData;
import com.core.util.AssetLoader;
import com.core.util.Screen;
import com.core.util.MusicPlayer;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.GameConfig;
import com.game.gamelogic.model.Hand;

public class FooterBar extends BasePopup implements HudHandler {
    HudGroup battleButton;
    HudGroup upgradeButton;
    HudGroup shopButton;
    Actor tabIndicator;

    enum Tab {
        UPGRADE, BATTLE, SHOP
    }

    /**
     * Compared in handleEvent to ignore clicks on the open tab and to hide that tab's badge.
     */
    public static Tab currentTab;

    public FooterBar() {

        setSize(Screen.getWidth(), 79);
        setOrigin(Align.center);

        AssetLoader.useAtlas("ui");
        HudBuilder.create().region("top_bar")
                .align(5)
                .parent(this)
                .build();

        // Align value 5 is Align.bottom | Align.center in libGDX, so this indicator and the
        // buttons are placed from the bar's bottom centre.
        tabIndicator = HudBuilder.create().region("btn_tab").position(0, 5).align(5).parent(this).build();

        // Battle sits at the centre, upgrade at -240 and shop at +240; at 244 wide, neighbouring
        // buttons overlap by 4 units.
        battleButton = (HudGroup) GroupBuilder.create().size(244, 200)
                .children(HudBuilder.create().region("ic_battle").position(0, 0).align(3).name("ic"),
                        LabelBuilder.create().text(Localizer.get("battle")).font("warrior_font_50").fontScale(0.8f).position(0, 5).align(5).name("lb")
                )
                .position(0, 15)
                .align(5)
                .parent(this)
                .name("battle")
                .build();

        // A locked tab shows only its lock among the icon, lock and label, and its group ignores
        // touches; unlockTab reverses this at runtime.
        boolean unlockUpgrade = GameMain.getSession().profile.isUnlockUI("upgrade");

        upgradeButton = (HudGroup) GroupBuilder.create().size(244, 200)
                .children(
                        HudBuilder.create().region("ic_noti").position(15, -10).align(9).scale(1.1f).name("noti"),
                        HudBuilder.create().region("ic_lock").position(0, 10).align(5).name("lock").visible(!unlockUpgrade).scale(1.5f),
                        HudBuilder.create().region("ic_upgrade").position(0, 0).align(3).name("ic").visible(unlockUpgrade),
                        LabelBuilder.create().text(Localizer.get("upgrade")).font("warrior_font_50").fontScale(0.8f).position(0, 5).align(5).name("lb").visible(unlockUpgrade)
                )
                .position(-240, 15)
                .align(5)
                .parent(this)
                .name("upgrade")
                .touchable(unlockUpgrade)
                .build();

        boolean unlockShop = GameMain.getSession().profile.isUnlockUI("shop");

        shopButton = (HudGroup) GroupBuilder.create().size(244, 200)
                .children(
                        HudBuilder.create().region("ic_noti").position(15, -10).align(9).scale(1.1f).name("noti"),
                        HudBuilder.create().region("ic_lock").position(0, 10).align(5).name("lock").visible(!unlockShop).scale(1.5f),
                        HudBuilder.create().region("ic_shop").position(0, 0).align(3).name("ic").visible(unlockShop),
                        LabelBuilder.create().text(Localizer.get("shop")).font("warrior_font_50").fontScale(0.8f).position(0, 5).align(5).name("lb").visible(unlockShop)
                )
                .position(240, 15)
                .align(5)
                .parent(this)
                .name("shop")
                .touchable(unlockShop)
                .build();

        // Bottom-centre origin makes the 0.7 idle scale and the 1.0 selected scale grow each
        // button upward from the bar.
        battleButton.setOrigin(5);
        upgradeButton.setOrigin(5);
        shopButton.setOrigin(5);

        battleButton.setScale(0.7f);
        upgradeButton.setScale(0.7f);
        shopButton.setScale(0.7f);

        registerHandlers();

        // With transform off, libGDX draws the children without applying this group's own scale or
        // rotation.
        setTransform(false);

        {
            // Font scale is reset to 1 so getPrefWidth measures unscaled text; the result caps at
            // 0.8, e.g. 200 wide gives 1.15, kept at 0.8, and 400 wide gives 0.575.
            Label lb = shopButton.find("lb", Label.class);
            lb.setText(Localizer.get("shop"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 230/lb.getPrefWidth()));
        }
        {
            Label lb = battleButton.find("lb", Label.class);
            lb.setText(Localizer.get("battle"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 230/lb.getPrefWidth()));
        }
        {
            Label lb = upgradeButton.find("lb", Label.class);
            lb.setText(Localizer.get("upgrade"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 230/lb.getPrefWidth()));
        }
    }

    /**
     * Each call restarts the badge at 1.1; with isPulse it loops 1.1 to 1.2 and back, 0.2 s per
     * half, otherwise it rests at 1.1.
     */
    private void pulseActor(Actor target, boolean isPulse) {
        target.setScale(1.1f);
        target.clearActions();

        if(isPulse) {
            target.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.scaleBy(0.1f, 0.1f, 0.2f, Interpolation.swingOut),
                            Actions.scaleBy(-0.1f, -0.1f, 0.2f, Interpolation.swingOut)
                    )
            ));
        }
    }

    /**
     * The bounce is added only when the icon has no running action, so repeated "noti" events do
     * not stack it. Each loop lasts as long as its longest member, the 5 s delay: a 0.3 s scale
     * pop and a 0.7 s 15-unit hop, then idle.
     */
    private void animateNotification(Actor target, boolean isShow) {
        if (!isShow && target.hasActions()) {
            target.clearActions();
        }

        if (isShow && !target.hasActions()) {
            target.addAction(
                    Actions.forever(
                            Actions.parallel(
                                    Actions.sequence(
                                            Actions.scaleBy(0.1f, 0.1f, 0.2f, Interpolation.swingOut),
                                            Actions.scaleBy(-0.1f, -0.1f, 0.1f) // Quay lại scale gốc
                                    ),
                                    Actions.sequence(
                                            Actions.moveBy(0, 15, 0.2f, Interpolation.pow2Out),
                                            Actions.moveBy(0, -15, 0.5f, Interpolation.bounceOut)
                                    ),
                                    Actions.delay(5)
                            )
                    )
            );
        }
    }

    private void selectTab(String btnName) {
        // Clearing first cancels half-run scale and move animations and any pending
        // setSelectedIcon from an earlier selection.
        battleButton.clearActions();
        upgradeButton.clearActions();
        shopButton.clearActions();
        tabIndicator.clearActions();

        battleButton.setScale(0.7f);
        upgradeButton.setScale(0.7f);
        shopButton.setScale(0.7f);

        // Any name other than "battle" or "upgrade" is treated as the shop.
        float targetX = 0;
        if (btnName.equals("battle")) {
            targetX = battleButton.getX();
        } else if (btnName.equals("upgrade")) {
            targetX = upgradeButton.getX();
        } else {
            targetX = shopButton.getX();
        }

        // All icons revert to plain regions; only the chosen button gets its "_select" region,
        // 0.15 s later while it scales up.
        find("battle/ic", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", "ic_battle")));
        find("upgrade/ic", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", "ic_upgrade")));
        find("shop/ic", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", "ic_shop")));

        HudGroup targetButton = find(btnName, HudGroup.class);

        targetButton.addAction(Actions.parallel(
                Actions.delay(0.1f, Actions.scaleTo(1f, 1f, 0.2f, Interpolation.fastSlow)),
                Actions.delay(0.15f, Actions.run(() -> {
                    setSelectedIcon(btnName);
                }))
        ));

        // The indicator's bottom-left corner slides to the button's x over 0.2 s, keeping its
        // current y.
        tabIndicator.addAction(Actions.moveToAligned(targetX, tabIndicator.getY(), Align.bottomLeft, 0.2f, Interpolation.fastSlow));

        // For "battle", "upgrade" or "shop", the matching panel gets "show" and the other two get
        // "hide".
        GameMain.getHud().sendEvent("upgradeUIHandler", (btnName.equals("upgrade") ? "show" : "hide"), 0, null);
        // the land UI receives whether the upgrade tab is the one being opened
        GameMain.getHud().sendEvent("landUIHandler", (btnName.equals("battle") ? "show" : "hide"), 1, btnName.equals("upgrade"));
        GameMain.getHud().sendEvent("shopUIHandler", (btnName.equals("shop") ? "show" : "hide"), 0, null);
        GameMain.getHud().sendEvent("topBarHandler", "show_quest", 0, null);

        // Badges are recomputed after each switch because the open tab suppresses its own badge.
        handleEvent(null, "noti", 0, null);
    }


    private void scheduleTabChange(boolean isShowTutorial, String nextTab) {
        // Delay is 0 s for an empty name, 0.5 s for "show" (the slide-in length) and 0.2 s
        // otherwise (the indicator move).
        float delay = nextTab.isEmpty() ? 0 : (nextTab.equals("show") ? 0.5f : 0.2f);
        addAction(Actions.delay(delay,
                Actions.run(() -> showTutorialHand(nextTab, isShowTutorial)))
        );
    }



    private void hideSelf() {
        setVisible(false);
    }

    private void setSelectedIcon(String name) {
        find(name+"/ic", Image.class).setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("ui", "ic_"+name+"_select")));
    }

    /**
     * An empty name first clears the hand by sending "hand" with no data. The step comes from
     * stepTutorial and is skipped when absent or when it needs more battles than totalBattle. The
     * tutorial name is looked up as a footer child, so it must be a button name.
     */
    private void showTutorialHand(String name, boolean isShowTutorial) {
        float offset = 0;
        if(name.isEmpty()) {
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
        }

        TutorialDto tutorialDto = TutorialDto.getTutorials().get(GameMain.getSession().profile.stepTutorial);
        if(tutorialDto == null) return;
        if(tutorialDto.battle > GameMain.getSession().level.totalBattle) return;

        Vector2 pointer = null;
        switch (tutorialDto.type) {
            case UPGRADE:
                // Once the named tab is opened, the hand points at the food upgrade button;
                // otherwise it points at the tab, which is unlocked on screen and in the profile
                // so it can be tapped.
                if(isShowTutorial && name.equals(tutorialDto.name)) {
                    offset = 0;
                    pointer = localToStageAnchor(GameMain.getHud().find("upgradeUI/gUpgrades/BaseFood/food/btnUpgrade", Actor.class), Align.center);
                } else {
                    offset = 45;
                    pointer = localToStageOffset(find(tutorialDto.name, Actor.class), 40, -25, Align.center);
                    unlockTab(tutorialDto.name);
                    GameMain.getSession().profile.unlockUI(tutorialDto.name);
                }
                break;
            case CARD_SHOP:
                if(isShowTutorial && name.equals(tutorialDto.name)) {
                    // Opening the named tab finishes the step: stepTutorial advances and the hand
                    // is cleared, leaving pointer null.
                    GameMain.getSession().profile.stepTutorial++;
                    GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
                } else {
                    offset = 45;
                    pointer = localToStageOffset(find(tutorialDto.name, Actor.class), 40, -25, Align.center);
                    unlockTab(tutorialDto.name);
                    GameMain.getSession().profile.unlockUI(tutorialDto.name);
                }
                break;
        }

        // Other tutorial types leave pointer null, so no hand is sent.
        if(pointer != null) {
            Hand hand = new Hand(pointer.x, pointer.y, offset, true, null);
            GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, hand);
        }
    }

    private void unlockTab(String target) {
        // Needs lock, ic and lb children, which only the upgrade and shop groups define.
        HudGroup actor = find(target, HudGroup.class);
        actor.find("lock", Actor.class).setVisible(false);
        actor.find("ic", Actor.class).setVisible(true);
        actor.find("lb", Actor.class).setVisible(true);
        actor.setTouchable(Touchable.enabled);
    }

    public void slideIn() {
        // Starts one bar height below the screen and moves its bottom-centre point to (width/2, 0)
        // over 0.5 s.
        setY(-getHeight());
        setVisible(true);
        addAction(Actions.moveToAligned(Screen.getWidth()/2f, 0, 5, 0.5f, Interpolation.smoother));
    }

    void registerHandlers() {
        GameMain.getHud().registerActor("footer", this);
        GameMain.getHud().registerHandler("footerHandler", this);

        GameMain.getHud().bindClick("footer/battle", "footerHandler", "battle", 0, null);
        GameMain.getHud().bindClick("footer/upgrade", "footerHandler", "upgrade", 0, null);
        GameMain.getHud().bindClick("footer/shop", "footerHandler", "shop", 0, null);
    }

    @Override
    public void handleEvent(Actor actor, String event, int code, Object data) {
        switch (event) {
            case "locale_change":
                refreshLocale();
                break;
            case "show":
                GameMain.getHud().addAligned(this, 0, 0, 5);
                toFront();
                // Battle is selected before sliding in, and the tutorial check runs 0.5 s later,
                // when the slide-in ends.
                selectTab("battle");

                slideIn();

                scheduleTabChange(false, "show");
                break;
            case "hide":
                close(0);
                // Clears any tutorial hand so it does not outlive the bar.
                GameMain.getHud().sendEvent("homeUIHandler", "hand", 0, null);
                break;
            case "upgrade":
                if(currentTab == Tab.UPGRADE) return;
                MusicPlayer.playSound("click.mp3");
                scheduleTabChange(true, event);
                selectTab(event);
                break;
            case "battle":
                // Runs before the current-tab check, so even a click on an open battle tab clears
                // and re-evaluates the tutorial hand at once.
                scheduleTabChange(false, "");
                if(currentTab == Tab.BATTLE) return;
                MusicPlayer.playSound("click.mp3");
                selectTab(event);
                break;
            case "shop":
                if(currentTab == Tab.SHOP) return;
                MusicPlayer.playSound("click.mp3");
                scheduleTabChange(true, event);
                selectTab(event);
                break;
            case "unlockUI":
                // data must be the button name as a String, e.g. "shop".
                unlockTab((String) data);
                break;
            case "noti": {
                // Costs refer to the next level: curLvFood 3 reads food level 4. A level is
                // affordable when money covers its cost and the maximum is not reached, e.g. money
                // 120 against cost 100.
                FoodData foodData = LevelData.getFoodData(GameMain.getSession().level.curLvFood + 1);
                BaseHealthData baseHealthData = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase + 1);
                boolean isMaxFood = GameMain.getSession().level.curLvFood >= LevelData.getMaxFoodData();
                boolean isAffordableFood = GameMain.getSession().profile.money >= foodData.cost && !isMaxFood;

                boolean isMaxHealth = GameMain.getSession().level.curLvBase >= LevelData.getMaxBaseHealth(GameMain.getSession().level.curTimeline);
                boolean isAffordableBaseHealth = GameMain.getSession().profile.money >= baseHealthData.cost && !isMaxHealth;
                boolean isUnlock = GameMain.getSession().profile.isUnlockUI("upgrade");

                // The upgrade badge needs the upgrade tab closed, any affordable upgrade and the
                // tab unlocked.
                boolean shouldShowNoti = currentTab != Tab.UPGRADE && (isAffordableFood || isAffordableBaseHealth) && isUnlock;
                find("upgrade/noti", Image.class).setVisible(shouldShowNoti);
                pulseActor(find("upgrade/noti", Image.class), shouldShowNoti);
                animateNotification(find("upgrade/ic", Image.class), shouldShowNoti);

                isUnlock = GameMain.getSession().profile.isUnlockUI("shop");

                // The shop badge needs the shop tab closed, the shop unlocked and card at least
                // getCostCard1().
                shouldShowNoti = currentTab != Tab.SHOP && isUnlock && GameMain.getSession().profile.card >= GameConfig.getCostCard1();
                find("shop/noti", Image.class).setVisible(shouldShowNoti);
                pulseActor(find("shop/noti", Image.class), shouldShowNoti);
                animateNotification(find("shop/ic", Image.class), shouldShowNoti);

                break;
            }
        }

    }

    /**
     * Resets to y 0 and visible so the slide starts from rest, waits delay, moves to y -200 in 0.5
     * s, below the 79-unit bar's reach, then hides.
     */
    @Override
    public void close(float delay) {
        setY(0);
        setVisible(true);
        addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.moveToAligned(Screen.getWidth()/2f, -200, 5, 0.5f, Interpolation.smoother),
                        Actions.run(this::hideSelf)
                )
        );
    }

    /**
     * Refits each label as the constructor does but to 220 units: a 300-unit label gets 220/300,
     * about 0.73.
     */
    @Override
    public void refreshLocale() {
        super.refreshLocale();
        {
            Label lb = shopButton.find("lb", Label.class);
            lb.setText(Localizer.get("shop"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 220/lb.getPrefWidth()));
        }
        {
            Label lb = battleButton.find("lb", Label.class);
            lb.setText(Localizer.get("battle"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 220/lb.getPrefWidth()));
        }
        {
            Label lb = upgradeButton.find("lb", Label.class);
            lb.setText(Localizer.get("upgrade"));
            lb.setFontScale(1);
            lb.setFontScale(Math.min(0.8f, 220/lb.getPrefWidth()));
        }
    }
}
