/*
 * Builds and drives a full-screen shop panel with two tabs: a grid of packs to buy, and a card
 * section with boost-card upgrade rows plus buttons that spend cards to open x1 or x10 packs. The
 * constructor builds the widget tree under the HUD as "shopUI" and fills both sections. It then
 * registers itself as "shopUIHandler", so clicks bound by path reach handleEvent as a type, an int
 * id and a data object. handleEvent switches on that type string to change tabs, grant ad rewards,
 * spend cards, upgrade boosts, reload text and update a midnight countdown. The "show" event has
 * to come first, because it sets the ad cap that the ad button and the timer read.
 */
package com.game.ui;

import app.skeleton.particles.ParticleFactory;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.CardDto;
import com.core.model.dto.ShopDto;
import com.core.util.AssetLoader;
import com.core.util.GUtils;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.GridGroup;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.TabWidget;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.GridBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;
import com.game.world.GameConfig;
import com.game.world.types.QuestType;

import java.util.Calendar;

public class ShopPanel implements HudHandler {

    /**
     * Root of the whole panel, named "shopUI"; every click path bound below starts with that name.
     */
    HudGroup root;
    /**
     * The "gShop" grid of pack cells, each named "pack_<key>" by buildPacks.
     */
    GridGroup shopGroup;
    /**
     * The "gCard" section holding the bonus totals, the "grid" of upgrade rows and the "spawnCard"
     * buttons.
     */
    HudGroup cardGroup;
    /**
     * Strings for the current locale; updateLocale reloads it.
     */
    I18NBundle bundle;
    /**
     * When false, buildPacks adds only ad packs.
     */
    boolean showAllPacks;

    public ShopPanel() {
        // Selects the shop atlas before any builder runs; buildPacks and buildCardGrid repeat this
        // before building their own widgets.
        AssetLoader.useAtlas("shop");
        bundle = GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey());
        // The tab buttons sit 135 px on either side of the top center, and the card tab carries a
        // notice icon at its bottom-right that the "noti" event shows or hides.
        root = (HudGroup) GroupBuilder.create()
                .transform(false)
                .size(Screen.getWidth(), Screen.getHeight())
                .children(
                        ButtonBuilder.create()
                                .background("upgrade_tab_purple")
                                .label("Buy", "warrior_font_50", 0, 0, Align.center).labelScale(0.8f)
                                .position(-135, 80).align(Align.top | Align.center).name("buy"),
                        ButtonBuilder.create()
                                .background("upgrade_tab_blue").icon("ic_noti", 0, 5, Align.bottomRight)
                                .label("Cards", "warrior_font_50", 0, 0, Align.center).labelScale(0.8f)
                                .position(135, 80).align(Align.top | Align.center).name("card"),
                        GridBuilder.create()
                                .columns(3).spacing(10).size(Screen.getWidth(), Screen.getHeight() - 200).name("gShop").align(Align.center),
                        GroupBuilder.create().transform(false).size(Screen.getWidth(), Screen.getHeight()).children(
                                GroupBuilder.create().transform(false).size(400, 60).children(
                                        HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(400, 60).position(0, 2).align(Align.center),
                                        HudBuilder.create().region("ic_damage").position(15,0).align(Align.left | Align.center),
                                        HudBuilder.create().region("ic_health").position(30, 0).align(Align.center),
                                        LabelBuilder.create().text("23.5").fontScale(0.8f).position(75, 0).align(Align.left | Align.center).name("lbDamage"),
                                        LabelBuilder.create().text("23.5").fontScale(0.8f).position(270, 0).align(Align.left | Align.center).name("lbHealth")
                                ).position(0, 200).align(Align.top | Align.center).name("totalBonus"),
                                GridBuilder.create()
                                        .columns(1).size(Screen.getWidth(), Screen.getHeight() - 600).name("grid").position(0, 330).align(Align.bottom | Align.center),
                                GroupBuilder.create().transform(false)
                                        .size(Screen.getWidth(), 120).children(
                                        HudBuilder.create().region("layer").position(0, -118)
                                                .align(Align.top | Align.center).visible(false),
                                        GroupBuilder.create()
                                                .size(310, 110).children(
                                                        HudBuilder.create().ninePatch("btn_purple", 36, 36, 25, 30).size(310, 110).align(Align.center).name("btn"),
                                                        HudBuilder.create().region("ic_card").position(40, 3).align(Align.center),
                                                        LabelBuilder.create().text("x1").fontScale(0.7f).position(-25, -15).align(Align.center).name("lb"),
                                                        LabelBuilder.create().text("" + GameConfig.getCostCard1()).fontScale(0.7f).position(220, 3).align(Align.left | Align.center).name("cost"),
                                                        SpineBuilder.create().skeleton("card_packed").animation("x1/idle").loop(false).position(45, 0).align(Align.left | Align.center).scale(0.45f)
                                                ).position(-180, 0).align(Align.bottom | Align.center).name("btn1Card"),
                                        GroupBuilder.create()
                                                .size(310, 110).children(
                                                HudBuilder.create().ninePatch("btn_purple", 36, 36, 25, 30).size(310, 110).align(Align.center).name("btn"),
                                                HudBuilder.create().region("ic_card").position(40, 3).align(Align.center),
                                                LabelBuilder.create().text("x10").fontScale(0.7f).position(-20, -15).align(Align.center).name("lb"),
                                                LabelBuilder.create().text("" + GameConfig.getCostCard10()).fontScale(0.7f).position(220, 3).align(Align.left | Align.center).name("cost"),
                                                SpineBuilder.create().skeleton("card_packed").animation("x10/idle").loop(false).position(45, 0).align(Align.left | Align.center).scale(0.45f)
                                        ).position(180, 0).align(Align.bottom | Align.center).name("btn10Card")
                                ).position(0, 210).align(Align.bottom | Align.center).name("spawnCard")
                    ).name("gCard")
                )
                .name("shopUI").parent(GameMain.getHud()).align(Align.center).build();

        // Both section fields are set here, before buildPacks and buildCardGrid, which add their
        // cells through them.
        shopGroup = root.find("gShop", GridGroup.class);
        cardGroup = root.find("gCard", HudGroup.class);

        buildPacks();
        buildCardGrid();
        registerButtons();

        // The font scale is reset to 1 before the preferred width is read, so the fit is measured
        // at natural size. The label then shrinks to at most 240 px: a preferred width of 300
        // gives a scale of 0.8, and anything up to 240 stays at 1.
        Label lbBuy = root.find("buy", TabWidget.class).getLabel();
        lbBuy.setText(bundle.get("buy"));
        lbBuy.setFontScale(1);
        lbBuy.setFontScale(Math.min(1, 240/lbBuy.getPrefWidth()));
        Label lbCard = root.find("card", TabWidget.class).getLabel();
        lbCard.setText(bundle.get("cards"));
        lbCard.setFontScale(1);
        lbCard.setFontScale(Math.min(1, 240/lbCard.getPrefWidth()));
        // Both spawn buttons get the shared press effect and are found by the same paths that
        // registerButtons binds.
        Actor btn1Card = cardGroup.find("spawnCard/btn1Card", Actor.class);
        BasePopup.addPressEffect(btn1Card);
        Actor btn10Card = cardGroup.find("spawnCard/btn10Card", Actor.class);
        BasePopup.addPressEffect(btn10Card);
    }

    /**
     * Rebuilds the upgrade rows from the inventory's boost levels, one cell named "card_<key>" for
     * each card whose level is above zero. The cells are cleared first, so a rebuild from an
     * "update_card" event with data true does not duplicate rows.
     */
    private void buildCardGrid(){
        cardGroup.find("grid", GridGroup.class).clearCells();
        AssetLoader.useAtlas("shop");
        for(ObjectMap.Entry<String, Integer> entry : GameMain.getSession().inventory.lvCardBoost){
            CardDto cardDto = CardDto.getCards().get(entry.key);
            // Damage cards get the damage icon and text, and every other card type falls into the
            // health branch.
            String icon = cardDto.cardType == CardDto.CardType.DAMAGE ? "ic_damage" : "ic_health";
            String desc = cardDto.cardType == CardDto.CardType.DAMAGE ? "all_damage" : "all_health";
            int level = GameMain.getSession().inventory.lvCardBoost(entry.key);
            // A level at or above the number of entries in GameConfig.upgradeLevels counts as
            // maxed. With five entries, level 5 is max and its upgrade button is built gray and
            // hidden.
            boolean max = level >= GameConfig.upgradeLevels.length;
            // Rows for cards at level zero or below are skipped.
            if(level <= 0) continue;
            // The status label shows the remaining cards over the cost of the next upgrade, and
            // the two multiplier labels show the bonus at the current level and at level+1.
            HudGroup card = (HudGroup) GroupBuilder.create()
                    .transform(false)
                    .size(680, 190)
                    .children(
                            HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(680, 150).align(Align.center),
                            HudBuilder.create().region("card_bg").align(Align.left | Align.center),
                            HudBuilder.create().region(cardDto.region).position(-260, 30).align(Align.center).name("icon"),
                            HudBuilder.create().region(cardDto.region).position(200, 40).align(Align.center).scale(0.5f),
                            HudBuilder.create().region(icon).position(-125, 40).align(Align.center),
                            HudBuilder.create().region("ic_next").scale(0.35f).position(0, -30).align(Align.center),
                            ButtonBuilder.create().ninePatch(max ? "btn_gray" : "btn_blue", 36, 36, 25, 30)
                                    .label(bundle.get("upgrade"), "warrior_font_40", 0, 5, Align.center).labelScale(0.6f).size(150, 70).position(10, -30).align(Align.right | Align.center).name("btnUpgrade").visible(!max),
                            LabelBuilder.create().text(bundle.get("level") + " " + level).align(Align.center).position(-260, -65).name("lv"),
                            LabelBuilder.create().text(max ? bundle.get("max") : GameMain.getSession().inventory.remainCard(entry.key) + "/" + GameConfig.getUpgradeCardValue(level)).fontScale(0.7f).align(Align.center).position(270, 35).name("status"),
                            LabelBuilder.create().text(bundle.get(desc)).fontScale(0.5f).wrap(true, 260).align(Align.center).position(30, 35).name("lbDesc"),
                            LabelBuilder.create().text("x" + GameConfig.getBonusMultiplier(level)).fontScale(0.6f).align(Align.center).position(-80, -30).name("curPercent"),
                            LabelBuilder.create().text("x" + GameConfig.getBonusMultiplier(level+1)).fontScale(0.6f).align(Align.center).position(80, -30).name("upPercent")
                    ).build();

            // The cell name becomes part of the path bound on the next line, so the two must stay
            // in step.
            cardGroup.find("grid", GridGroup.class).addCell(card, "card_" + entry.key);

            // The card key travels as the event data and comes back as the String that
            // "upgrade_card" passes to upgradeCard.
            GameMain.getHud().bindClick("shopUI/gCard/grid/card_" + entry.key + "/btnUpgrade", "shopUIHandler", "upgrade_card", 0, entry.key);

            Actor btnUpgrade = card.find("btnUpgrade", Actor.class);
            BasePopup.addPressEffect(btnUpgrade);

            // The text is reset and the scale refitted to 250 px, capped at 0.7, so long
            // translations shrink instead of overflowing the row.
            Label lbDesc = card.find("lbDesc", Label.class);
            lbDesc.setText(bundle.get(desc));
            lbDesc.setFontScale(1);
            lbDesc.setFontScale(Math.min(0.7f, 250/lbDesc.getPrefWidth()));

            Label lv = card.find("lv", Label.class);
            // The level label is fitted to 140 px, capped at 0.7.
            lv.setFontScale(Math.min(0.7f, 140/lv.getPrefWidth()));
        }
    }

    /**
     * Registers this panel as "shopUIHandler" and binds the tabs and the spawn buttons. The id 1
     * or 10 given for each spawn button is the pack size, which "spawn_card" uses both to find the
     * pressed button and to choose its cost.
     */
    private void registerButtons(){
        GameMain.getHud().registerHandler("shopUIHandler", this);
        GameMain.getHud().bindClick("shopUI/buy", "shopUIHandler", "tab_shop", 0, true);
        GameMain.getHud().bindClick("shopUI/card", "shopUIHandler", "tab_card", 0, true);
        GameMain.getHud().bindClick("shopUI/gCard/spawnCard/btn1Card", "shopUIHandler", "spawn_card", 1, null);
        GameMain.getHud().bindClick("shopUI/gCard/spawnCard/btn10Card", "shopUIHandler", "spawn_card", 10, null);
    }

    /**
     * Fills the shop grid from ShopDto, looking packs up by keys 1 through the collection's size
     * and naming each cell "pack_<key>".
     */
    private void buildPacks(){
        AssetLoader.useAtlas("shop");
        for(int i = 1; i <= ShopDto.getShops().size; i++){
            ShopDto shopDto =  ShopDto.getShops().get(i);
            // Non-ad packs are added only when showAllPacks is set.
            if(!shopDto.ads && !showAllPacks) continue;
            // Ad packs start with a "0/0" label that refreshAdsPack replaces, while paid packs
            // show their price with a currency suffix.
            HudGroup pack = (HudGroup) GroupBuilder.create().transform(false)
                    .size(220, 300).children(
                            HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(220, 300).align(Align.center),
                            HudBuilder.create().region(shopDto.resKey).position(0, 65).align(Align.center),
                            ButtonBuilder.create().ninePatch("btn_blue", 36, 36, 25, 30)
                                    .icon("ic_ad", 15, 3, Align.left | Align.center)
                                    .label(shopDto.ads ? "0/0" : (shopDto.price + "đ"), "warrior_font_40", 0, 2, Align.center).labelScale(0.7f)
                                    .size(180,80).position(0, 15).align(Align.bottom | Align.center).name("btnBuy"),
                            LabelBuilder.create().text("" + shopDto.qty)
                                    .fontScale(0.9f)
                                    .position(0, -25).align(Align.center)
                    ).build();
            // The ad icon on the buy button is visible only for ad packs.
            pack.find("btnBuy", TabWidget.class).getIcon().setVisible(shopDto.ads);
            shopGroup.addCell(pack, "pack_"+i);

            // Only ad packs get a click binding, and it is routed to "watchAds_card".
            if(shopDto.ads){
                GameMain.getHud().bindClick("shopUI/gShop/pack_" + i +"/btnBuy", "shopUIHandler", "watchAds_card", 0, null);
            }

            Actor btnBuy = pack.find("btnBuy", TabWidget.class);
            BasePopup.addPressEffect(btnBuy);
        }
    }

    /**
     * Handles HUD events by type. id and data carry the values given when the click was bound or
     * the event sent, such as the pack size for "spawn_card" or the card key for "upgrade_card".
     */
    @Override
    public void handleEvent(Actor source, String type, int id, Object data) {
        switch (type){
            case "show":
                // The ad cap is read here, before the tab switch below, because refreshAdsPack
                // compares the inventory's ad count against it.
                maxCardAds = GameConfig.getTimeWatchAddCard();
                // Index 0 makes the panel the first child, drawn beneath HUD children added later.
                GameMain.getHud().addActorAt(0, root);
                root.setPosition(0, 0, Align.bottomLeft);
                FooterBar.currentTab = FooterBar.Tab.SHOP;
                show();
                // Opening always lands on the shop tab.
                handleEvent(null, "tab_shop", 0, false);
                break;
            case "tab_shop":
            case "tab_card":
                // Both tab events share this branch, and isShop decides which section slides in
                // and which style each tab gets.
                boolean isShop = type.equals("tab_shop");
                MusicPlayer.playSound("click.mp3");
                TabWidget tBuy = root.find("buy", TabWidget.class);
                TabWidget tCard = root.find("card", TabWidget.class);
                // The active tab takes the purple background and the other the blue one. Each
                // background is then resized to the preferred size of its new drawable.
                tBuy.getBackground().setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("shop", isShop ? "upgrade_tab_purple" : "upgrade_tab_blue")));
                tCard.getBackground().setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("shop", isShop ? "upgrade_tab_blue" : "upgrade_tab_purple")));
                tBuy.getBackground().setSize(tBuy.getBackground().getPrefWidth(), tBuy.getBackground().getPrefHeight());
                tCard.getBackground().setSize(tCard.getBackground().getPrefWidth(), tCard.getBackground().getPrefHeight());
                // The active tab sits 10 px lower than the inactive one: 120 px below the top
                // against 110.
                tBuy.setPosition(root.getWidth()/2 - 135, root.getHeight() - (isShop ? 120 : 110), Align.center);
                tCard.setPosition(root.getWidth()/2 + 135, root.getHeight() - (isShop ? 110 : 120), Align.center);

                // The incoming section slides into place while the other slides out and is hidden
                // once its move ends.
                slideIn(isShop ? shopGroup : cardGroup, isShop ? - cardGroup.getWidth() : cardGroup.getWidth());
                slideOut(!isShop ? shopGroup : cardGroup, !isShop ? - cardGroup.getWidth() : cardGroup.getWidth());
                // The hidden section is made untouchable so its buttons cannot be hit while off
                // screen. The active tab button is disabled so pressing it again does nothing.
                shopGroup.setTouchable(isShop ? Touchable.childrenOnly : Touchable.disabled);
                cardGroup.setTouchable(!isShop ? Touchable.childrenOnly : Touchable.disabled);
                tBuy.setTouchable(isShop ? Touchable.disabled : Touchable.enabled);
                tCard.setTouchable(!isShop ? Touchable.disabled : Touchable.enabled);
                // Each tab refreshes its own buttons as it opens: the spawn buttons and bonus
                // totals for cards, the ad pack for shop.
                if(!isShop) refreshButtons();
                if(isShop) refreshAdsPack();
                // The card-tab notice shows only while on the shop tab, and only if the balance
                // covers an x1 pack.
                handleEvent(null, "noti", 0, isShop);
                break;
            case "watchAds_card":
                // Presses past the daily cap are ignored, without even a click sound.
                if(GameMain.getSession().inventory.cardAds >= maxCardAds) return;
                MusicPlayer.playSound("click.mp3");
                // When offline, the registered no-Wi-Fi popup is reused, or a new one created, and
                // no ad is requested.
                if(!GameMain.getSdk().isOnline()){
                    NoWifiPopup noWifi = GameMain.getHud().findHandler("noWifiHandler", NoWifiPopup.class);
                    if (noWifi == null) {
                        noWifi = new NoWifiPopup();
                    }
                    noWifi.handleEvent(null, "show", 0, null);
                    return;
                }
                // Everything below runs only when the callback reports a reward: the counter, the
                // card grant, the analytics event and the quest update all happen inside it.
                GameMain.showInterstitial(rewarded -> {
                    if(rewarded){
                        GameMain.getSession().inventory.cardAds++;
                        int cardReward = GameConfig.getCardWatchAds();
                        GameMain.getSession().profile.addCard(cardReward);

                        ObjectMap<String, Object> event = new ObjectMap();
                        event.put("battle", GameMain.getSession().level.totalBattle);
                        event.put("timeline_enemy", GameMain.getSession().level.curTimelineEnemy);
                        event.put("timeline_player", GameMain.getSession().level.curTimeline);
                        event.put("type", "card");
                        event.put("amount", cardReward);
                        GameMain.getSdk().trackEvent("videoads", event);

                        // This actor's stage position is where the icons flown from the screen
                        // center land.
                        Actor target = GameMain.getHud().find("topBar/card", Actor.class);
                        Vector2 targetPos = BasePopup.localToStageOffset(target, 0,0, Align.bottomLeft);
                        GameMain.getHud().addAction(Actions.delay(0.1f, Actions.run(() -> {
                            // The fly-coin count is cardReward/50 in integer division, clamped to
                            // 10..50. For example, 300 gives 6, raised to 10; 1000 gives 20; 5000
                            // gives 100, capped at 50.
                            BasePopup.flyCoins(null, "ic_card",Math.min(Math.max(cardReward/50,10), 50), Screen.getWidth()/2, Screen.getHeight()/2,targetPos.x,targetPos.y, () ->
                                    GameMain.getHud().sendEvent("topBarHandler", "update_card", 0, null));
                        })));
                        // Refreshes the ad button to the new count, or to the midnight countdown
                        // once the cap is reached.
                        refreshAdsPack();
                        // Sends one ADS quest step to the top bar.
                        GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.ADS);
                    }
                });
                break;
            case "spawn_card":
                MusicPlayer.playSound("click.mp3");
                // The whole panel stops taking input, so the pack cannot be bought twice during
                // the 0.9 s effect; onSpawnFinished turns input back on.
                root.setTouchable(Touchable.disabled);
                // The id is 1 or 10, so the path resolves to btn1Card or btn10Card.
                HudGroup spawn = cardGroup.find("spawnCard/btn"+id+"Card", HudGroup.class);
                ParticleFactory.get("buy_pack2.p").spawn(spawn, spawn.getWidth()/2, spawn.getHeight()/2);
                int cost = id == 1 ? GameConfig.getCostCard1() : GameConfig.getCostCard10();
                // Cards are deducted at once by adding the negative cost; refreshButtons only
                // leaves a button touchable when the balance covers its cost.
                GameMain.getSession().profile.addCard(-cost);
                root.addAction(Actions.delay(0.9f, Actions.run(()->{
                    onSpawnFinished(id);
                })));
                break;
            case "locale_change":
                updateLocale();
                break;
            case "upgrade_card":
                // data is the card key bound in buildCardGrid.
                upgradeCard((String)data);
                break;
            case "hide":
                hide();
                break;
            case "update_card":
                // Makes the panel visible again, after upgradeCard and onSpawnFinished hid it.
                // data is unboxed to boolean, so senders pass a Boolean, and true also rebuilds
                // the upgrade rows.
                root.setVisible(true);
                refreshButtons();
                boolean isItemNoti = (boolean)data;
                if(isItemNoti){
                    buildCardGrid();
                }
                break;
            case "noti":
                // data here is the isShop flag from the tab branch, unboxed to boolean.
                boolean isUpgradeNoti = GameMain.getSession().profile.card >= GameConfig.getCostCard1() && (boolean)data;
                root.find("card", TabWidget.class).getIcon().setVisible(isUpgradeNoti);
                // The scale is reset and old actions cleared first, so repeated "noti" events do
                // not stack pulses or leave the icon enlarged.
                root.find("card", TabWidget.class).getIcon().setScale(1);
                root.find("card", TabWidget.class).getIcon().clearActions();
                if(isUpgradeNoti){
                    // Pulses forever: grows by 0.05 over 0.2 s, then shrinks back.
                    root.find("card", TabWidget.class).getIcon().addAction(Actions.forever(Actions.sequence(
                            Actions.scaleBy(0.05f, 0.05f, 0.2f, Interpolation.swingOut),
                            Actions.scaleBy(-0.05f, -0.05f, 0.2f, Interpolation.swingOut)
                    )));
                }
                break;
            case "update_time":
                // The countdown updates only while the panel is visible and the ad cap has been
                // reached. Otherwise the button keeps the count set by refreshAdsPack.
                if(!root.isVisible()) return;
                if(GameMain.getSession().inventory.cardAds < maxCardAds) return;
                // The cell registered as "pack_4" in buildPacks is the same one that
                // refreshAdsPack treats as the ad button.
                TabWidget timerButton = shopGroup.find("pack_4/btnBuy", TabWidget.class);
                // Seconds are turned into milliseconds for GUtils.msToTime.
                timerButton.setText(GUtils.msToTime(secondsUntilMidnight()*1000L));
                timerButton.getLabel().setPosition(timerButton.getWidth()/2, timerButton.getHeight()/2 + 2, Align.center);
                break;
        }
    }

    /**
     * Spends cards to raise a boost by one level, then shows the upgrade popup over the row's icon
     * and hides this panel.
     */
    private void upgradeCard(String id){
        CardDto cardDto = CardDto.getCards().get(id);
        int level = GameMain.getSession().inventory.lvCardBoost(id);
        MusicPlayer.playSound("click.mp3");
        // Does nothing beyond the click sound when the remaining cards are below the cost for the
        // current level.
        if(GameMain.getSession().inventory.remainCard(cardDto.name) < GameConfig.getUpgradeCardValue(level)) return;
        GameMain.getSession().inventory.addCard(cardDto.name, -GameConfig.getUpgradeCardValue(level));
        GameMain.getSession().inventory.upgradeCardBoost(id);
        Actor icon = cardGroup.find("grid/card_" + id + "/icon", Actor.class);
        UpgradeCardPopup upgradeCardPopup = GameMain.getHud().find("upgradeCard", UpgradeCardPopup.class);
        if(upgradeCardPopup == null){
            upgradeCardPopup = new UpgradeCardPopup();
        }
        // The row's icon actor is passed as the event source and the card key as data.
        upgradeCardPopup.handleEvent(icon, "show", 0, id);
        root.setVisible(false);
        // The level is read again after the upgrade so the labels and button show the new level.
        level = GameMain.getSession().inventory.lvCardBoost(id);
        cardGroup.find("grid/card_" + id + "/curPercent", Label.class).setText("x" + GameConfig.getBonusMultiplier(level));
        cardGroup.find("grid/card_" + id + "/upPercent", Label.class).setText("x" + GameConfig.getBonusMultiplier(level+1));
        cardGroup.find("grid/card_" + id + "/lv", Label.class).setText(bundle.get("level") + " " + level);
        // Uses the same max rule as buildCardGrid. A maxed row's button turns gray and stops
        // taking touches, and its status shows the max text.
        boolean max = level >= GameConfig.upgradeLevels.length;
        cardGroup.find("grid/card_" + id + "/status", Label.class)
                .setText(max ? bundle.get("max") : GameMain.getSession().inventory.remainCard(id) + "/" + GameConfig.getUpgradeCardValue(level));
        NinePatch nPatch = new NinePatch(GameMain.getAssetLoader().getRegion("shop", max ? "btn_gray" : "btn_blue"),36,36,25,30);
        cardGroup.find("grid/card_" + id + "/btnUpgrade", TabWidget.class).getBackground().setDrawable(new NinePatchDrawable(nPatch));
        cardGroup.find("grid/card_" + id + "/btnUpgrade", TabWidget.class).setTouchable(max ? Touchable.disabled : Touchable.enabled);
    }

    /**
     * Runs 0.9 s after a spawn press. It turns input back on, hides the panel and opens the pack
     * screen with the pack size as its id, reusing a registered screen if one is found.
     */
    private void onSpawnFinished(int count){
        root.setTouchable(Touchable.enabled);
        root.setVisible(false);

        PackOpenScreen packOpenScreen = GameMain.getHud().find("spawnCard", PackOpenScreen.class);
        if(packOpenScreen == null){
            packOpenScreen = new PackOpenScreen();
        }
        packOpenScreen.handleEvent(null, "show", count, null);
        // Tells the top bar to redraw the card balance that "spawn_card" already reduced.
        GameMain.getHud().sendEvent("topBarHandler", "update_card", 0, null);
    }

    /**
     * Enables each spawn button only when the card balance covers its cost, then recomputes the
     * bonus totals. Say x1 costs 100 and x10 costs 900 with 500 cards: x1 is purple and touchable
     * while x10 is gray and disabled.
     */
    private void refreshButtons(){
        HudGroup btn1Card = cardGroup.find("spawnCard/btn1Card", HudGroup.class);
        NinePatch nPatch = new NinePatch(GameMain.getAssetLoader().getRegion("shop", GameMain.getSession().profile.card >= GameConfig.getCostCard1() ? "btn_purple" : "btn_gray"),36,36,25,30);
        btn1Card.find("btn", Image.class).setDrawable(new NinePatchDrawable(nPatch));
        btn1Card.setTouchable(GameMain.getSession().profile.card >= GameConfig.getCostCard1() ? Touchable.enabled : Touchable.disabled);
        HudGroup btn10Card = cardGroup.find("spawnCard/btn10Card", HudGroup.class);
        nPatch = new NinePatch(GameMain.getAssetLoader().getRegion("shop", GameMain.getSession().profile.card >= GameConfig.getCostCard10() ? "btn_purple" : "btn_gray"),36,36,25,30);
        btn10Card.find("btn", Image.class).setDrawable(new NinePatchDrawable(nPatch));
        btn10Card.setTouchable(GameMain.getSession().profile.card >= GameConfig.getCostCard10() ? Touchable.enabled : Touchable.disabled);
        // Rounds up to 2 decimals. For example, 1.2345 → 123.45 → ceil 124 → 1.24. The 1e-4 drops
        // float noise, so 1.08f shows 1.08, not 1.09.
        double damage = Math.ceil(GameMain.getSession().inventory.totalBonusDamage() * Math.pow(10,2) - 1e-4) / Math.pow(10,2);
        // The health total uses the same two-decimal round-up as damage.
        double health = Math.ceil(GameMain.getSession().inventory.totalBonusHealth() * Math.pow(10,2) - 1e-4) / Math.pow(10,2);
        cardGroup.find("totalBonus/lbDamage", Label.class).setText(""+damage);
        cardGroup.find("totalBonus/lbHealth", Label.class).setText(""+health);
    }

    /**
     * Daily ad cap, set from GameConfig on each "show". Until then it is zero, so no ad can be
     * watched.
     */
    int maxCardAds;
    /**
     * Switches the ad pack button between two states. While under the cap it is enabled and shows
     * watched/cap, such as "2/5"; once the cap is reached it is gray, untouchable and shows the
     * countdown to midnight.
     */
    private void refreshAdsPack(){
        boolean canWatchAds = GameMain.getSession().inventory.cardAds < maxCardAds;
        TabWidget btnBuy = shopGroup.find("pack_4/btnBuy", TabWidget.class);
        btnBuy.getIcon().setVisible(canWatchAds);
        NinePatch nPatch = new NinePatch(GameMain.getAssetLoader().getRegion("shop",canWatchAds ? "btn_blue" : "btn_gray"),36,36,25,30);
        btnBuy.getBackground().setDrawable(new NinePatchDrawable(nPatch));
        btnBuy.setTouchable(canWatchAds ? Touchable.enabled:Touchable.disabled);
        btnBuy.setText(canWatchAds ? GameMain.getSession().inventory.cardAds + "/" + maxCardAds : GUtils.msToTime(secondsUntilMidnight()*1000L));
        // The label moves 10 px right while the ad icon is visible at the button's left.
        btnBuy.getLabel().setPosition(btnBuy.getWidth()/2 + (canWatchAds ? 10 : 0), btnBuy.getHeight()/2 + 2, Align.center);
    }

    /**
     * Reloads the bundle for the current locale and rewrites every translated label in place,
     * without rebuilding any widget.
     */
    private void updateLocale(){
        String localeKey = GameMain.getSession().setting.getI18nKey();
        bundle = GameMain.getAssetLoader().getBundle(localeKey);

        Label lbBuy = root.find("buy", TabWidget.class).getLabel();
        lbBuy.setText(bundle.get("buy"));
        lbBuy.setFontScale(1);
        // Uses the same fitting as the constructor, but capped at 0.8 instead of 1.
        lbBuy.setFontScale(Math.min(0.8f, 240/lbBuy.getPrefWidth()));

        Label lbCard = root.find("card", TabWidget.class).getLabel();
        lbCard.setText(bundle.get("cards"));
        lbCard.setFontScale(1);
        lbCard.setFontScale(Math.min(0.8f, 240/lbCard.getPrefWidth()));

        for(ObjectMap.Entry<String, Integer> entry : GameMain.getSession().inventory.lvCardBoost){
            CardDto cardDto = CardDto.getCards().get(entry.key);
            String desc = cardDto.cardType == CardDto.CardType.DAMAGE ? "all_damage" : "all_health";
            int level = GameMain.getSession().inventory.lvCardBoost(entry.key);
            // Skips the same zero-level cards that buildCardGrid left out, so each row looked up
            // here exists.
            if(level <= 0) continue;
            cardGroup.find("grid/card_" + entry.key + "/lv", Label.class).setText(bundle.get("level") + " " + level);
            Label lbDesc = cardGroup.find("grid/card_" + entry.key + "/lbDesc", Label.class);
            lbDesc.setText(bundle.get(desc));
            lbDesc.setFontScale(1);
            lbDesc.setFontScale(Math.min(0.7f, 250/lbDesc.getPrefWidth()));
            Label lbUpgrade = cardGroup.find("grid/card_" + entry.key + "/btnUpgrade", TabWidget.class).getLabel();
            lbUpgrade.setText(bundle.get("upgrade"));
            lbUpgrade.setFontScale(1);
            // The upgrade label is fitted to 110 px, capped at 0.7.
            lbUpgrade.setFontScale(Math.min(0.7f, 110/lbUpgrade.getPrefWidth()));
            boolean max = level >= GameConfig.upgradeLevels.length;
            cardGroup.find("grid/card_" + entry.key + "/status", Label.class)
                    .setText(max ? bundle.get("max") : GameMain.getSession().inventory.remainCard(entry.key) + "/" + GameConfig.getUpgradeCardValue(level));
        }
    }

    /**
     * Slides the whole panel until its right edge lands at minus its width, then hides it.
     */
    public void hide(){
        slideOut(root, -root.getWidth());
    }

    /**
     * Moves the actor's bottom-right corner to (toX, 0) over 0.05 s, then hides it. The hide is
     * queued in the same sequence, so it happens only after the move.
     */
    public void slideOut(final Actor actor, float toX){
        actor.addAction(Actions.sequence(Actions.moveToAligned(toX, 0, Align.bottomRight, 0.05f), Actions.run(() -> actor.setVisible(false))));
    }

    public void show(){
        slideIn(root, -root.getWidth());
    }

    /**
     * Places the actor's bottom-right corner at (fromX, 0), makes it visible and moves its
     * bottom-left corner to the origin over 0.05 s.
     */
    public void slideIn(Actor actor, float fromX){
        actor.setPosition(fromX, 0, Align.bottomRight);
        actor.setVisible(true);
        actor.addAction(Actions.moveToAligned(0, 0, Align.bottomLeft, 0.05f));
    }

    /**
     * Counts from the current local time to 23:59:59. At 22:30:15 it gives 1*3600 + 29*60 + 44 =
     * 5384.
     */
    public int secondsUntilMidnight() {
        Calendar calendar = Calendar.getInstance();
        return ((23-calendar.get(Calendar.HOUR_OF_DAY))*60*60 +
                (59-calendar.get(Calendar.MINUTE))*60 +
                (59-calendar.get(Calendar.SECOND)));
    }
}
