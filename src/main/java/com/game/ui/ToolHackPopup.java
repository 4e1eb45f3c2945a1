/*
 * Builds a developer popup that changes the session's money and cards and steps the player's
 * current timeline. The constructor lays out the overlay, the frame, a close button, coin and card
 * +/- rows, two arrows and one button per timeline. It then registers the popup as "toolHack" with
 * handler "toolHackHandler", so each click reaches handleEvent as an event name plus a signed
 * param. level.curTimeline is the shared state: it indexes timelineButtons, scales the coin step
 * and is rewritten by switchTimeline. The popup is placed on the HUD only by the "show" event,
 * which also animates it in.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.TimelineDto;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.handler.HudHandler;
import com.game.GameMain;

public class ToolHackPopup extends BasePopup implements HudHandler {
    /**
     * Holds one button per timeline entry after the first, indexed directly by level.curTimeline,
     * which switchTimeline keeps within the array's bounds.
     */
    HudGroup[] timelineButtons;
    float arrowScale = 0.7f;

    public ToolHackPopup() {
        setSize(450, 600);
        setOrigin(Align.center);

        AssetLoader.useAtlas("ui");
        // The overlay is twice the screen size and centred on the popup, so it covers the whole
        // screen behind it; playShowAnimation finds it by the name "ov".
        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
        HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(getWidth(), getHeight()).align(Align.center).parent(this).build();
        HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();

        // Coin
        GroupBuilder.create().transform(false).size(180f, 58f)
            .children(
                HudBuilder.create().region("ic_coin").align(Align.center),
                LabelBuilder.create().text("+").align(17).name("+"),
                LabelBuilder.create().text("-").align(9).name("-")
            )
            .position(0, 40, 3).name("coin").parent(this).build();

        // Card
        GroupBuilder.create().transform(false).size(180f, 58f)
            .children(
                HudBuilder.create().region("ic_card").align(Align.center),
                LabelBuilder.create().text("+").align(17).name("+"),
                LabelBuilder.create().text("-").align(9).name("-")
            )
            .position(0, 120, 3).name("card").parent(this).build();

        // Arrow
        HudBuilder.create().region("btn_arrow_on").position(130, -135).align(Align.center).scale(arrowScale).parent(this).name("right").build();
        HudBuilder.create().region("btn_arrow_on").position(-130, -135).align(Align.center).scaleXY(-arrowScale, arrowScale).parent(this).name("left").build();

        // Runs after every named child exists, because the click paths bound in
        // registerToolHackHandlers refer to these names.
        createTimelineButtons();
        registerToolHackHandlers();

        addPressEffectWithScale(find("right", Actor.class), arrowScale);
        addPressEffectWithScale(find("left", Actor.class), - arrowScale);
        addPressEffect(find("hide", Actor.class));
    }

    /**
     * Moves curTimeline by value with wrap-around over 0..size-2, the button range. With four
     * timeline entries there are three buttons: +1 from 2 gives 3, which wraps to 0, and -1 from 0
     * gives -1, which wraps to 2.
     */
    private void switchTimeline(int value) {
        int prePos = GameMain.getSession().level.curTimeline;
        int pos = prePos + value;
        if (pos < 0) {
            pos = TimelineDto.getTimeline().size - 2;
        } else if (pos > TimelineDto.getTimeline().size - 2) {
            pos = 0;
        }

        Actor curBtn = timelineButtons[pos];
        // prePos must already be a valid index. With only one button, pre and cur are the same
        // actor, and the clearActions below cancels the hide, so the button stays shown.
        Actor preBtn = timelineButtons[prePos];
        float top = preBtn.getY();

        // Hide pre
        preBtn.clearActions();
        // In libGDX, 17 is right plus centre and 9 is left plus centre. Going forward, the old
        // button collapses toward its right edge while the new one grows from its left edge; going
        // back, the sides swap.
        preBtn.setOrigin(value > 0 ? 17 : 9);
        preBtn.setVisible(true);
        curBtn.setScale(1f);
        preBtn.addAction(Actions.sequence(
            Actions.scaleTo(0f, 1f, 0.1f),
            Actions.run(() -> preBtn.setVisible(false))
        ));

        // Show cur
        curBtn.clearActions();
        curBtn.setOrigin(value > 0 ? 9 : 17);
        curBtn.setScale(0f, 1f);
        curBtn.setVisible(true);
        // Centred horizontally at the old button's y, so the swap happens in place.
        curBtn.setPosition(getWidth() / 2 - curBtn.getWidth() / 2, top);
        curBtn.addAction(Actions.sequence(
            Actions.scaleTo(1f, 1f, 0.1f)
        ));

        // Stored before the events below, so any handler that reads curTimeline sees the new
        // index.
        GameMain.getSession().level.curTimeline = pos;
        GameMain.getHud().sendEvent("footerHandler", "battle", 0, null);
        GameMain.getHud().sendEvent("upgradeUIHandler", "update_hack", 1, null);
    }

    /**
     * Skips timeline entry 0: entry i goes to slot i - 1 and is labelled "Timeline i". Only the
     * slot equal to curTimeline starts visible, so curTimeline 0 shows entry 1. Buttons are not
     * touchable.
     */
    private void createTimelineButtons() {
        timelineButtons = new HudGroup[TimelineDto.getTimeline().size - 1];
        AssetLoader.useAtlas("ui");
        for (int i = 1; i < TimelineDto.getTimeline().size; i++) {
            TimelineDto timeline = TimelineDto.getTimeline().get(i);
            timelineButtons[i - 1] = GroupBuilder.create().size(110, 320).position(0, 50).align(5)
                .children(
                    HudBuilder.create().region(timeline.skin).align(3),
                    LabelBuilder.create().text("Timeline " + i).align(5)
                ).parent(this)
                .visible(GameMain.getSession().level.curTimeline == (i - 1))
                .touchable(false)
                .build();
        }
    }

    private void restoreTransform() {
        setTransform(false);
    }

    public void playShowAnimation() {
        // Grows from zero scale with swingOut over 0.3 seconds. Transform is switched on first
        // because libGDX applies a Group's scale only while transform is enabled; restoreTransform
        // turns it off 0.1 seconds after the grow.
        setScale(0f);
        Actor ov = find("ov", Actor.class);
        if (ov != null) {
            ov.setVisible(true);
            ov.setScale(1f);
        }
        setTransform(true);
        addAction(Actions.sequence(
            Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut),
            Actions.delay(0.1f, Actions.run(this::restoreTransform))
        ));
    }

    /**
     * The click paths are built from the actor names given in the constructor ("coin/+" and the
     * like). param carries the sign or step for each click.
     */
    void registerToolHackHandlers() {
        GameMain.getHud().registerActor("toolHack", this);
        GameMain.getHud().registerHandler("toolHackHandler", this);
        GameMain.getHud().bindClick("toolHack/hide", "toolHackHandler", "hide", 0, null);
        GameMain.getHud().bindClick("toolHack/coin/+", "toolHackHandler", "coin", 1, null);
        GameMain.getHud().bindClick("toolHack/coin/-", "toolHackHandler", "coin", -1, null);
        GameMain.getHud().bindClick("toolHack/card/+", "toolHackHandler", "card", 1, null);
        GameMain.getHud().bindClick("toolHack/card/-", "toolHackHandler", "card", -1, null);
        GameMain.getHud().bindClick("toolHack/left", "toolHackHandler", "change_timeline", -1, null);
        GameMain.getHud().bindClick("toolHack/right", "toolHackHandler", "change_timeline", 1, null);
    }

    @Override
    public void handleEvent(Actor caller, String event, int param, Object message) {
        switch (event) {
            case "show":
                MusicPlayer.playSound("u_popup.mp3");
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                toFront();
                playShowAnimation();
                break;

            case "hide":
                MusicPlayer.playSound("click.mp3");
                close(0.1f);
                break;

            case "coin": {
                // Grows tenfold per timeline: 1000 × param × 10^(curTimeline + 1). On timeline 0 a
                // + click adds 10,000; on timeline 2 it adds 1,000,000. A - click subtracts the
                // same amount.
                GameMain.getSession().profile.addMoney(1000 * param * Math.pow(10, GameMain.getSession().level.curTimeline + 1));
                GameMain.getHud().sendEvent("topBarHandler", "update_coin", 0, null);
                break;
            }

            case "card":
                // Cards move by a flat 1000 per click on any timeline.
                GameMain.getSession().profile.addCard(1000 * param);
                GameMain.getHud().sendEvent("topBarHandler", "update_card", 0, null);
                break;

            case "change_timeline":
                MusicPlayer.playSound("click.mp3");
                switchTimeline(param);
                break;
        }
    }
}
