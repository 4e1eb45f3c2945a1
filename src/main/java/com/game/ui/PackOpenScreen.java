/*
 * Full-screen popup that runs a card pack opening. A "show" event rolls which cards the pack
 * grants and adds them to the session inventory before any animation plays. Each "tap" event then
 * advances a step counter through intro, pack opening and card reveal animations, and the last tap
 * closes the popup. Taps come from clicks on the dark overlay, whose touchability is switched off
 * while an animation runs, and from delayed actions that fire the same "tap" on their own. The
 * shared fields step, stepCount and cardIndex tie the stages together: cardIndex picks both the
 * shuffled card key and the slot for the card being shown.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.CardDto;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.handler.HudHandler;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.game.GameMain;

import app.skeleton.SkeletonActor;
import app.skeleton.particles.ParticleFactory;
import app.skeleton.particles.ParticleGroup;

public class PackOpenScreen extends BasePopup implements HudHandler {
    /**
     * Spine animation folder chosen by pack size; for example a 10-card pack gives "x10/", so its
     * animations play as "x10/noti" and "x10/open".
     */
    String packPrefix;
    ParticleGroup lightEffect, itemEffect, newItemEffect;
    /**
     * step counts taps since show and selects the stage in onStepChanged; stepCount is the step at
     * which the next tap closes the popup; cardIndex is 1-based, names the card being shown, and
     * ends at 4 after a three-card reveal.
     */
    int step, stepCount, cardIndex;
    /**
     * Every card key in the catalog, reshuffled for each opening; only the first one or three
     * entries are the cards this pack grants.
     */
    Array<String> cardKeys = new Array<>();
    /**
     * Maps reveal slot 1..3 to the number of copies granted in that slot, which is shown as the
     * "x" label on the card.
     */
    IntMap<Integer> cardLevels = new IntMap<>();
    /**
     * Anchor for each of the three reveal slots, indexed by cardIndex - 1: left, centre and right
     * along the bottom edge.
     */
    int[] slotAlign = {Align.bottomLeft, Align.center | Align.bottom, Align.bottomRight};

    public PackOpenScreen() {
        setSize(Screen.getWidth(), Screen.getHeight());
        setOrigin(Align.center);
        AssetLoader.useAtlas("shop");

        // Dim overlay twice the screen size, centred so it covers the whole view; its click is
        // bound to "tap", so its touchability decides when the player can advance.
        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
        packImage = (Image) HudBuilder.create().region("damage_1").align(Align.center).position(0, 30).align(Align.center).visible(false).parent(this).build();
        packSpine = (SkeletonActor) SpineBuilder.create().skeleton("card_packed").animation("x10/idle").position(0, 0).align(Align.center).name("spine").parent(this).visible(false).build();
        // Tap prompt, kept hidden and non-touchable so it never takes the overlay's clicks; it is
        // later moved to the pack's height.
        touchHint = ParticleFactory.get("touch.p").spawn(this, getWidth() / 2, 200);
        touchHint.setScale(2);
        touchHint.setVisible(false);
        touchHint.setTouchable(Touchable.disabled);
        registerHandlers();
    }

    /**
     * Stage for odd steps: the pack art drops from scale 10 to 2 with a swing, switches to the
     * next card's art at once, and taps by itself after 2 seconds.
     */
    private void showPackOpen() {
        MusicPlayer.playSound("u_open_pack_2.mp3");
        find("ov", Actor.class).setTouchable(Touchable.disabled);
        packSpine.clearActions();
        touchHint.setVisible(false);

        packImage.setScale(10);
        packImage.setVisible(true);
        packImage.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(2f, 2f, 0.4f, Interpolation.swingOut),
                        Actions.run(() -> showItemReveal()),
                        Actions.delay(2f,  Actions.run(() -> autoReveal()))
                )

        ));
    }

    /**
     * Reveal for single-card packs: the card grows from 0 to 1.5 at the pack image height under a
     * burst effect, then the overlay takes taps again and the prompt shows 2 seconds later; no tap
     * is fired automatically, so the player's tap closes the popup.
     */
    private void revealSingleCard() {
        find("ov", Actor.class).setTouchable(Touchable.disabled);
        if (itemEffect != null) itemEffect.remove();
        lightEffect.setContinuous(false);
        touchHint.setVisible(false);

        packImage.clearActions();
        packImage.setVisible(false);
        Actor card = buildCardActor();
        addAligned(card, 0, packImage.getY(), Align.center | Align.bottom);

        card.setScale(0);
        // Registered as "card1" and so on, so a tap can stop its animation and the next show can
        // remove it.
        registerActor("card" + (cardIndex), card);
        Actor effect = newItemEffect = ParticleFactory.get("new_item.p").spawn(this, card.getX() + card.getWidth() / 2f, card.getY() + card.getHeight() / 2f);
        effect.setScale(5.5f, 5f);
        effect.setTouchable(Touchable.disabled);
        touchHint.toFront();
        // Advanced only after buildCardActor and the actor name, which both read the current
        // index.
        cardIndex++;
        card.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 0.7f, Interpolation.swingOut),
                Actions.run(() -> enableTapAfterReveal()),
                Actions.delay(2f,  Actions.run(() -> showTouchHint()))
        ));

    }

    /**
     * Reveal for multi-card packs: the card appears at full size in its slot 300 px above the
     * centre, and afterCardReveal then chains into the next opening.
     */
    private void revealCard() {
        find("ov", Actor.class).setTouchable(Touchable.disabled);
        itemEffect.setVisible(false);
        lightEffect.setContinuous(false);
        touchHint.setVisible(false);
        packImage.clearActions();
        packImage.setVisible(false);
        Actor card = buildCardActor();
        float y = this.getHeight() / 2f + 300;
        float extraX = 50f;
        // Side slots get a 50 px offset and the centre slot gets none; for example cardIndex 2
        // uses slotAlign[1], centre-bottom, so x is 0.
        float x = slotAlign[(cardIndex - 1)] == (Align.center | Align.bottom) ? 0 : extraX;
        addAligned(card, x, y, slotAlign[(cardIndex - 1)]);
        card.setScale(1);

        registerActor("card" + (cardIndex), card);
        touchHint.toFront();
        cardIndex++;
        card.addAction(Actions.sequence(Actions.run(() -> afterCardReveal())));
    }

    /**
     * Step 0: glides the pack spine to y 200 over one second, then starts the light effect and the
     * open animation.
     */
    private void playIntro() {
        find("ov", Actor.class).setTouchable(Touchable.disabled);
        packSpine.addAction(Actions.sequence(Actions.moveToAligned(packSpine.getX(), 200, Align.center, 1f, Interpolation.smoother),
                Actions.run(() -> startLightEffect())));


    }

    /**
     * Builds the 159 by 191 tile for cardIndex: background, card art 30 px above centre, a level
     * label from the inventory's boost level, and a copy-count label from cardLevels.
     */
    private HudGroup buildCardActor() {
        AssetLoader.useAtlas("shop");
        String key = cardKeys.get(cardIndex - 1);
        CardDto dto = CardDto.getCards().get(key);
        int lvCardBoost = GameMain.getSession().inventory.lvCardBoost(key);
        HudGroup out = (HudGroup) GroupBuilder.create().size(159, 191)
                .children(HudBuilder.create().region("card_bg").align(Align.center),
                        HudBuilder.create().region(dto.region).align(Align.center).position(0, 30),
                        LabelBuilder.create().text(Localizer.get("level") + " " + lvCardBoost).position(0, -60).align(Align.center).name("lb"),
                        LabelBuilder.create().text("x" + cardLevels.get(cardIndex)).fontScale(0.8f).position(0, -60).align(Align.center | Align.bottom))
                .build();
        Label label = out.find("lb", Label.class);
        float desireWidth = 140;
        // Shrinks the level text to fit 140 px, capped at 0.8; for example a preferred width of
        // 200 gives min(0.8, 0.7) = 0.7.
        label.setFontScale(Math.min(0.8f, desireWidth / label.getPrefWidth()));
        return out;
    }

    /**
     * Decides and grants the pack contents: copies are split over one or three slots, and each
     * slot is tied to a shuffled catalog key.
     */
    private void setupCards(int cards) {
        cardIndex = 1;
        cardLevels.clear();
        cardKeys.clear();
        for (ObjectMap.Entry<String, CardDto> e : CardDto.getCards()) {
            cardKeys.add(e.key);
        }

        cardKeys.shuffle();

        // guarantee 1 card
        cardLevels.put(1, 1);
        // Any pack of more than one card fills all three slots with one copy each.
        if (cards > 1) {
            cardLevels.put(2, 1);
            cardLevels.put(3, 1);
        }
        // Copies beyond the third go to a random slot; for example a 10-card pack spreads 7 extra
        // copies, so the slot totals sum to 10, such as 4, 2, 4.
        for (int i = 4; i <= cards; i++) {
            int index = MathUtils.random(1, 3);
            int level = cardLevels.get(index, 0);
            cardLevels.put(index, level + 1);
        }

        // cardLevels.size is 1 or 3, so only that many shuffled keys are granted.
        for (int i = 1; i <= cardLevels.size; i++) {
            String cardName = CardDto.getCards().get(cardKeys.get(i - 1)).name;
            int level = cardLevels.get(i, 0);
            // A card with boost level 0 is first raised by one level, which uses up one copy, so a
            // single copy of such a card unlocks it and adds 0.
            if (GameMain.getSession().inventory.lvCardBoost(cardName) == 0) {
                GameMain.getSession().inventory.upgradeCardBoost(cardName);
                level--;
            }
            GameMain.getSession().inventory.addCard(cardName, level);
        }
        GameMain.refreshUi();
    }

    /**
     * Sets the pack image to the current card's art and spawns a burst whose first emitter draws
     * pieces of that same art; it then re-enables the overlay so the player can tap ahead.
     */
    private void showItemReveal() {
        String key = cardKeys.get(cardIndex - 1);
        CardDto dto = CardDto.getCards().get(key);
        packImage.setDrawable(new TextureRegionDrawable(GameMain.getAssetLoader().getRegion("shop", dto.region)));
        if (itemEffect != null) itemEffect.remove();
        itemEffect = ParticleFactory.get("item_appear.p").spawn(this, packImage.getX() + packImage.getWidth() / 2f, packImage.getY() + packImage.getHeight() / 2f);
        ParticleEmitter emitter = itemEffect.getEffect().getEmitters().get(0);
        Sprite pieceSprite = emitter.getSprites().get(0);
        pieceSprite.setRegion(GameMain.getAssetLoader().getRegion("shop", dto.region));
        itemEffect.toFront();
        itemEffect.setScale(2.2f);
        itemEffect.setAdditive(false);
        itemEffect.setAttached(false);

        lightEffect.setContinuous(false);
        find("ov", Actor.class).setTouchable(Touchable.enabled);
    }

    /**
     * Fired by showPackOpen's 2-second delay and acts exactly like a player tap.
     */
    private void autoReveal() {
        handleEvent(null, "tap", 0, null);
    }

    private void enableTapAfterReveal() {
        touchHint.setPosition(touchHint.getX(), packSpine.getY());
        find("ov", Actor.class).setTouchable(Touchable.enabled);
    }

    private void showTouchHint() {
        touchHint.setVisible(true);
    }

    /**
     * cardIndex has already advanced here: while it is 2 or 3 the next opening starts at once;
     * after the third card (index 4) it waits for a tap, which arrives at step 7 and closes the
     * popup.
     */
    private void afterCardReveal() {
        touchHint.setPosition(touchHint.getX(), packSpine.getY());
        find("ov", Actor.class).setTouchable(Touchable.enabled);
        if (cardIndex <= 3)
            handleEvent(null, "tap", 0, null);

    }

    private void autoOpen() {
        handleEvent(null, "tap", 0, null);
    }

    /**
     * Runs at the end of the intro: a continuous light effect at the pack, the one-shot open
     * animation at 0.8 speed, and an automatic tap 0.7 seconds later into the first opening.
     */
    private void startLightEffect() {
        lightEffect = ParticleFactory.get("light_pack.p").spawn(this, packSpine.getX(), packSpine.getY());
        lightEffect.setScale(2);
        lightEffect.toFront();
        lightEffect.setContinuous(true);

        packSpine.toFront();
        packSpine.play(packPrefix + "open", false);
        packSpine.setTimeScale(0.8f);

        find("ov", Actor.class).setTouchable(Touchable.enabled);
        packSpine.addAction(Actions.delay(0.7f, Actions.run(() -> autoOpen())));
    }

    private void showTouchHintVisible() {
        touchHint.setVisible(true);
    }

    // step 0 plays the intro, odd steps open the pack, even steps reveal a card
    private void onStepChanged() {
        touchHint.setVisible(false);
        switch (step) {
            case 0:
                MusicPlayer.stopMusic("u_open_pack_1.mp3");
                playIntro();
                break;
            case 1:
            case 3:
            case 5:
                showPackOpen();
                break;
            case 2:
            case 4:
            case 6:
                // With stepCount 3 the reveal at step 2 is the only one; steps 4 and 6 are reached
                // only with stepCount 7.
                if (stepCount == 3) revealSingleCard();
                else revealCard();
                break;
        }
    }

    /**
     * Pops the popup in from scale 0 around its centre and makes the overlay visible again, since
     * close hides it.
     */
    public void animateIn() {
        setScale(0);
        Actor ov = find("ov", Actor.class);
        if (ov != null) {
            ov.setVisible(true);
            ov.setScale(1);
        }
        addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
    }

    /**
     * Registers under "spawnCard" so the path "spawnCard/ov" resolves to the overlay, whose clicks
     * arrive here as "tap".
     */
    void registerHandlers() {
        GameMain.getHud().registerActor("spawnCard", this);
        GameMain.getHud().registerHandler("spawnCardHandler", this);
        GameMain.getHud().bindClick("spawnCard/ov", "spawnCardHandler", "tap", 0, null);
    }

    @Override
    public void handleEvent(Actor sender, String action, int num, Object data) {
        switch (action) {
            case ("tap"):
                MusicPlayer.playSound("click.mp3");
                System.out.println("step: " + step);
                // For a single card, taps at steps 0, 1 and 2 play the intro, opening and reveal
                // and leave step at 3; the next tap equals stepCount and hides.
                if (step == stepCount) {
                    handleEvent(null, "hide", 0, null);
                    return;
                }
                // Pending delayed runs are cleared before advancing, so an auto-tap queued by the
                // previous step cannot advance a second time after a manual tap. That may cut the
                // scale-in short, so the popup is set to its full size.
                clearActions();
                setScale(1);
                packSpine.clearActions();
                packImage.clearActions();
                touchHint.setVisible(false);
                for (int i = 1; i <= 3; i++)
                    if (find("card" + i, Actor.class) != null)
                        find("card" + i, Actor.class).clearActions();
                find("ov", Actor.class).setTouchable(Touchable.disabled);
                // onStepChanged reads step before the increment, so the first tap after show plays
                // step 0.
                onStepChanged();
                step++;
                break;
            case ("hide"):
                packImage.clearActions();
                close(0.1f);
                // Tells the shop UI to refresh its cards, since setupCards changed the inventory.
                GameMain.getHud().sendEvent("shopUIHandler", "update_card", 0, true);
                break;
            case ("show"):
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                animateIn();
                toFront();
                // num is the pack's card count; the contents are rolled and granted here, before
                // any tap.
                setupCards(num);
                packImage.clearActions();
                packImage.setVisible(false);
                touchHint.setVisible(false);
                packPrefix = "x" + num + "/";
                packSpine.setVisible(true);
                packSpine.play(packPrefix + "noti", true);
                packSpine.setPosition(packSpine.getX(), getHeight() / 2f, Align.center);
                find("ov", Actor.class).setTouchable(Touchable.enabled);

                // The popup is reused, so effects and cards left from the previous opening are
                // removed.
                if (lightEffect != null) lightEffect.remove();
                if (itemEffect != null) itemEffect.remove();
                if (newItemEffect != null) newItemEffect.remove();
                for (int i = 1; i <= 3; i++)
                    if (find("card" + i, Actor.class) != null)
                        find("card" + i, Actor.class).remove();
                MusicPlayer.playMusic("u_open_pack_1.mp3");

                step = 0;

                // a single card needs one open and one reveal, otherwise three of each
                stepCount = num == 1 ? 3 : 7;

                touchHint.setPosition(touchHint.getX(), packSpine.getY());
                // The tap prompt appears after one second at the pack's height.
                addAction(Actions.delay(1f, Actions.run(() -> showTouchHintVisible())));
                break;
            case ("locale_change"):
                refreshLocale();
                break;
        }
    }

    @Override
    public void close(float duration) {
        Actor ov = find("ov", Actor.class);
        if (ov != null) {
            ov.setVisible(false);
        }
        remove();
    }


    Image packImage;
    SkeletonActor packSpine;
    ParticleGroup touchHint;
}
