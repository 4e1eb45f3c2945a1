/*
 * Shows a full-screen popup announcing a newly unlocked character. The popup has a dark overlay
 * and a centered group that holds the character's looping idle Spine animation, its name label and
 * a particle burst. The HUD drives it through handleEvent. On "show", it picks the character from
 * the current timeline and the event's int data, rebuilds the hero and pops the group in from zero
 * scale. On "hide", it closes and reveals the "upgradeUI" actor. The overlay is bound to send
 * "hide" but stays untouchable until the pop-in finishes.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.CharacterDto;
import com.core.util.AssetLoader;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;

import app.skeleton.SkeletonActor;
import app.skeleton.particles.ParticleFactory;
import app.skeleton.particles.ParticleGroup;

public class UnlockWarriorPopup extends BasePopup implements HudHandler {

    /**
     * Spine actor of the shown character, rebuilt on every "show".
     */
    SkeletonActor hero;
    ParticleGroup effect;

    public UnlockWarriorPopup() {
        setSize(Screen.getWidth(), Screen.getHeight());
        // A screen-sized popup with a centered origin lets showPanel scale it in from its middle.
        setOrigin(Align.center);
        AssetLoader.useAtlas("ui");

        // overlay
        HudBuilder.create()
                .color("000000", 0.8f)
                .size(Screen.getWidth() * 2, Screen.getHeight() * 2)
                .align(Align.center)
                .parent(this).name("ov").build();

        // character panel with name label
        GroupBuilder.create()
                .size(500, 500)
                .children(
                        LabelBuilder.create()
                                .text("")
                                .position(0, -50)
                                .align(Align.bottom | Align.center)
                                .name("name")
                )
                .position(0, 0)
                .align(Align.center)
                .name("group")
                .parent(this)
                .touchable(false)
                .build();

        registerListeners();
    }

    private void playUnlockAnimation() {
        if (hero == null) return;
        effect = ParticleFactory.get("unlock_warrior.p")
                .spawn(this, 0, 0);
        find("group", HudGroup.class).addAligned(effect, Align.center);
        // Moves the particles to the start of the group's child order so they draw under the hero
        // and name label added earlier.
        effect.toBack();
        // The group starts at zero scale and grows to full size in 0.2 s with a swingOut
        // overshoot, and only after that is the overlay made tappable.
        find("group", HudGroup.class).setScale(0);
        find("group", Actor.class).addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut),
                Actions.run(() -> {
                    enableOverlayTouch();
                })
        ));
    }

    private void enableOverlayTouch() {
        find("ov", Actor.class).setTouchable(Touchable.enabled);
    }

    public void showPanel() {
        setScale(0);
        Actor actor = find("ov", Actor.class);
        if (actor != null) {
            actor.setVisible(true);
            actor.setScale(1);
        }
        addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
    }

    void registerListeners() {
        GameMain.getHud().registerActor("unlockWarrior", this);
        GameMain.getHud().registerHandler("unlockWarriorHandler", this);
        // A tap on the overlay, addressed by the path "unlockWarrior/ov", sends "hide" with data 0
        // to this popup's handler.
        GameMain.getHud().bindClick("unlockWarrior/ov", "unlockWarriorHandler", "hide", 0, null);
    }

    @Override
    public void handleEvent(Actor actor, String event, int data, Object dto) {
        switch (event) {
            case "show":
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                showPanel();
                toFront();

                // Removes the hero and particles of an earlier "show" so repeated shows don't
                // stack actors in the group.
                if(hero!=null) {
                    hero.remove();
                }

                if(effect!=null) {
                    effect.remove();
                }

                // Each timeline holds three characters and data picks one of them: timeline 2 with
                // data 1 gives key 7.
                int unlockChar = GameMain.getSession().level.curTimeline * 3 + data;
                CharacterDto characterDto = CharacterDto.getCharacterMap().get(unlockChar);
                // A scaleX of -1.1 mirrors the character horizontally while enlarging it by 10%.
                hero = (SkeletonActor) SpineBuilder.create()
                        .skeleton(characterDto.spine)
                        .atlas("player")
                        .animation(characterDto.skin + "/idle")
                        .loop(true)
                        .scaleXY(-1.1f, 1.1f)
                        .position(0, 0)
                        .align(Align.center)
                        .build();
                find("group", HudGroup.class).addAligned(hero, 0, -50, Align.center);

                find("group/name", Label.class).setText(characterDto.name);

                // Keeps a tap during the pop-in from closing the popup; playUnlockAnimation
                // re-enables touch when the scale action ends.
                find("ov", Actor.class).setTouchable(Touchable.disabled);

                playUnlockAnimation();

                break;
            case "hide":
                close(0.1f);

                GameMain.getHud().find("upgradeUI", Actor.class).setVisible(true);
                break;
        }
    }
}
