/*
 * Full-screen popup that reveals the hero of the next timeline. The constructor builds a dark
 * overlay "ov" and a "group" holding a name label, then registers the panel with the HUD. A "show"
 * event rebuilds the hero image and name and calls playUnlockEffect, which pops the group in and
 * only then makes the overlay touchable again. Tapping the overlay sends "hide", which closes the
 * panel and passes control to the upgrade screen and the footer.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.TimelineDto;
import com.core.util.AssetLoader;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;

import app.skeleton.particles.ParticleFactory;
import app.skeleton.particles.ParticleGroup;

public class EvolvePanel extends BasePopup implements HudHandler {
    Image heroImage;
    ParticleGroup unlockEffect;

    public EvolvePanel() {
        setSize(Screen.getWidth(), Screen.getHeight());
        setOrigin(Align.center);
        AssetLoader.useAtlas("ui");

        // Twice the screen in each dimension and centred, so the 80% black dim reaches past every
        // screen edge.
        HudBuilder.create().color("000000", 0.8f)
                .size(Screen.getWidth() * 2f, Screen.getHeight() * 2f)
                .align(Align.center)
                .parent(this)
                .name("ov")
                .build();

        GroupBuilder.create().size(500,500)
                .children(LabelBuilder.create().text("").position(0,-50).align(5).name("name"))
                .position(0,0).align(Align.center)
                .name("group")
                .parent(this)
                .touchable(false)
                .build();

        registerHandlers();
    }
    private void playUnlockEffect() {
        // The effect is tied to a built hero; with no hero image nothing is spawned or animated.
        if(heroImage == null) return;
        unlockEffect = ParticleFactory.get("unlock_warrior.p").spawn(this, 0, 0);
        find("group", HudGroup.class).addAligned(unlockEffect, Align.center);
        // Sent to the back of the group so the particles draw behind the hero image and the name
        // label.
        unlockEffect.toBack();
        // The group starts at scale 0 and grows to 1 over 0.2 s; swingOut overshoots past 1 before
        // settling.
        find("group", HudGroup.class).setScale(0);

        find("group", Actor.class).addAction(Actions.sequence(
                Actions.scaleTo(1f,1f, 0.2f, Interpolation.swingOut),
                Actions.run(()->{
                    // Overlay touches return only after the pop-in ends, so a tap during the
                    // animation cannot trigger "hide" early.
                    enableOverlay();
                })
        ));
    }
    private void enableOverlay() {
        find("ov", Actor.class).setTouchable(Touchable.enabled);
    }

    public void animateIn() {
        setScale(0);
        Actor actor = find("ov", Actor.class);
        if (actor != null) {
            actor.setVisible(true);
            actor.setScale(1);
        }
        addAction(Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));
    }

    void registerHandlers() {
        GameMain.getHud().registerActor("evolve", this);
        GameMain.getHud().registerHandler("evolveHandler", this);
        // A click on the "ov" child of the actor registered as "evolve" becomes a "hide" event for
        // this panel.
        GameMain.getHud().bindClick("evolve/ov", "evolveHandler", "hide", 0, null);
    }

    @Override
    public void handleEvent(Actor actor, String event, int code, Object data) {
        switch (event) {
            case "locale_change":
                refreshLocale();
                break;
            case "show": {
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                animateIn();
                toFront();

                // Drops the previous show's hero and particles so repeated shows do not stack
                // actors in the group.
                if(heroImage != null) heroImage.remove();
                if(unlockEffect != null) unlockEffect.remove();
                int curLvTimeline = GameMain.getSession().level.curTimeline;
                // Reads the timeline after the current one, e.g. curTimeline 2 reads entry 3,
                // whose skin and name fill the panel.
                TimelineDto timeline = TimelineDto.getTimeline().get(curLvTimeline + 1);

                AssetLoader.useAtlas("ui");
                heroImage = (Image) HudBuilder.create()
                        .region(timeline.skin)
                        .position(0, 5)
                        .align(Align.center)
                        .parent(find("group", HudGroup.class))
                        .build();
                find("group/name", Label.class).setText(Localizer.get(timeline.name));
                find("ov", Actor.class).setTouchable(Touchable.disabled);

                playUnlockEffect();
                break;
            }
            case "hide": {
                close(0.1f);
                // Makes the upgrade screen visible again and tells the footer to switch to its
                // battle tab.
                GameMain.getHud().find("upgradeUI", Actor.class).setVisible(true);
                GameMain.getHud().sendEvent("footerHandler", "battle", 0, null);
                break;
            }
            default:
                break;
        }
    }
}
