/*
 * Plays the card-upgrade reveal. A copy of the card is built at its pre-upgrade level and flown
 * from the tapped shop actor to the popup's center. It is then upgraded in place with a particle
 * burst, a new level label and a counting bonus. The HUD sends "show" with the card id as the data
 * object, and showCard's action sequence later calls playUpgradeEffect, so card must be set by
 * createCard first. An overlay tap becomes "tap", which plays a click and routes to "hide", and
 * that closes the popup and asks the shop handler to "update_card".
 */
package com.game.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.CardDto;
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

import app.skeleton.particles.ParticleFactory;
import app.skeleton.particles.ParticleGroup;

public class UpgradeCardPopup extends BasePopup implements HudHandler {

    ParticleGroup effect;
    /**
     * Card built by the latest "show"; showCard and playUpgradeEffect both act on it.
     */
    HudGroup card;

    public UpgradeCardPopup() {
        setSize(Screen.getWidth(), Screen.getHeight());
        setOrigin(Align.center);
        AssetLoader.useAtlas("shop");

        // overlay
        HudBuilder.create()
                .color("000000", 0.9f)
                .size(Screen.getWidth() * 2, Screen.getHeight() * 2)
                .align(Align.center)
                .parent(this).name("ov").build();

        registerListeners();
    }

    private HudGroup createCard(String cardId) {
        CardDto dto = CardDto.getCards().get(cardId);
        // The session already holds the upgraded level, so subtracting one shows the card as it
        // was before the upgrade.
        int lv = GameMain.getSession().inventory.lvCardBoost(cardId) - 1;
        float multiplier = GameConfig.getBonusMultiplier(lv);
        // round up to 2 decimal places
        double bonus = multiplier * Math.pow(10, 2);
        // Subtracting 1e-4 before the ceiling absorbs float error: 1.1f times 100 is slightly
        // above 110 and would otherwise become 1.11, while 1.234 still becomes 1.24.
        bonus = Math.ceil(bonus - 1e-4) / Math.pow(10, 2);

        HudGroup group = (HudGroup) GroupBuilder.create()
                .size(159, 191)
                .children(
                        HudBuilder.create().region("card_bg").align(Align.center),
                        HudBuilder.create().region(dto.region).align(Align.center).position(0, 30),
                        HudBuilder.create()
                                .region(dto.cardType == CardDto.CardType.DAMAGE ? "ic_damage" : "ic_health")
                                .align(Align.bottom | Align.center)
                                .position(-70, -100)
                                .name("ic")
                                .visible(false),
                        LabelBuilder.create()
                                .text(Localizer.get("level") + " " + lv)
                                .position(0, -60)
                                .align(Align.center)
                                .name("lv")
                        ,
                        LabelBuilder.create()
                                .text(bonus + "")
                                .fontScale(0.8f)
                                .position(10, -180)
                                .align(Align.center)
                                .name("bonus")
                                .visible(false)
                )
                .build();

        Label lb = group.find("lv", Label.class);
        // Fits the level text into 140 px with the scale capped at 0.8: a preferred width of 200
        // gives 0.7, and one of 100 stays at 0.8.
        lb.setFontScale(Math.min(0.8f, 140/lb.getPrefWidth()));

        return group;
    }

    private void playUpgradeEffect(String cardId) {
        MusicPlayer.playSound("u_buy_warrior.mp3");
        CardDto dto = CardDto.getCards().get(cardId);
        // The burst is spawned at the card's center in popup coordinates, since the card is a
        // child of this popup.
        effect = ParticleFactory.get("upgrade_item.p")
                .spawn(this, card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
        // Emitter 0 is reskinned with the damage or health icon and emitter 1 with the card art,
        // both drawn non-additively so the sprites keep their own colours.
        Sprite sprite = effect.getEffect().getEmitters().get(0).getSprites().get(0);
        sprite.setRegion(GameMain.getAssetLoader().getRegion("shop", dto.cardType == CardDto.CardType.DAMAGE ? "ic_damage" : "ic_health"));
        sprite = effect.getEffect().getEmitters().get(1).getSprites().get(0);
        sprite.setRegion(GameMain.getAssetLoader().getRegion("shop", dto.region));
        effect.getEffect().getEmitters().get(0).setAdditive(false);
        effect.getEffect().getEmitters().get(1).setAdditive(false);
        effect.setScale(3);

        // Here the level is not reduced, so the label now shows the level after the upgrade.
        int lv = GameMain.getSession().inventory.lvCardBoost(cardId);
        float multiplier = GameConfig.getBonusMultiplier(lv);
        // round up to 2 decimal places
        double bonus = multiplier * Math.pow(10, 2);
        bonus = Math.ceil(bonus - 1e-4) / Math.pow(10, 2);

        card.find("lv", Label.class).setText(Localizer.get("level")+" "+lv);
        Label lb = card.find("lv", Label.class);
        // Resetting to scale 1 first makes getPrefWidth measure the new text unscaled, so the
        // earlier shrink doesn't feed into the fit.
        lb.setFontScale(1);
        lb.setFontScale(Math.min(0.8f, 140/lb.getPrefWidth()));
        card.find("ic", Actor.class).setVisible(true);
        Label labelBonus = card.find("bonus", Label.class);
        labelBonus.setVisible(true);
        // After 0.1 s, the bonus counts from the previous level's multiplier times 100 up to the
        // new rounded bonus times 100.
        card.addAction(Actions.delay(0.1f,
                countUp(labelBonus,
                        GameConfig.getBonusMultiplier(lv-1)*100,
                        (float) (bonus*100))));
    }

    public void showCard(Actor actor, String cardId) {
        Actor ov = find("ov", Actor.class);
        if (ov != null) {
            ov.setVisible(true);
            ov.setScale(1);
        }
        // Subtracting half the source actor's size from its center places the card's bottom-left
        // at the actor's bottom-left, so the copy starts over the tapped actor.
        Vector2 position = getCenterInActor(actor, this);
        addAligned(card,
                position.x - actor.getWidth() / 2,
                position.y - actor.getHeight() / 2,
                Align.bottomLeft);
        card.setScale(actor.getScaleX());
        // The card moves to the center while scaling to 1 over 0.2 s, then pauses 0.3 s and grows
        // to 1.1 as the upgrade effect fires.
        card.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveToAligned(getWidth()/2, getHeight()/2, Align.center, 0.2f),
                        Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut)
                ),
                Actions.delay(0.3f),
                Actions.parallel(
                        Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.swingOut),
                        Actions.run(() -> {
                            playUpgradeEffect(cardId);
                        })
                )
        ));
    }

    void registerListeners() {
        GameMain.getHud().registerActor("upgradeCard", this);
        GameMain.getHud().registerHandler("upgradeCardHandler", this);
        GameMain.getHud().bindClick("upgradeCard/ov", "upgradeCardHandler", "tap", 0, null);
    }

    @Override
    public void handleEvent(Actor actor, String event, int param, Object data) {
        switch (event) {
            case "locale_change":
                refreshLocale();
                break;
            case "show":
                GameMain.getHud().addAligned(this, 0, 0, Align.center);

                // Clears the card and burst of a previous show before building the new card.
                if (card != null) {
                    card.remove();
                }

                if (effect != null) {
                    effect.remove();
                }

                // For "show", data must be the card id String.
                card = createCard((String) data);
                showCard(actor, (String) data);

                toFront();

                break;
            case "hide":
                close(0.1f);

                // The shop refreshes its cards after the popup closes; false is passed as the
                // event data.
                GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, false);

                break;
            case "tap":
                MusicPlayer.playSound("click.mp3");
                handleEvent(null, "hide", 0, null);
                break;
        }
    }

    @Override
    public void close(float duration) {
        Actor actor = find("ov", Actor.class);
        if (actor != null) {
            actor.setVisible(false);
        }
        remove();
    }
}
