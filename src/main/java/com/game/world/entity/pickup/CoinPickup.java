/*
 * Animates a coin from its spawn point to the HUD coin counter and then credits it. flyToCounter
 * chains a spline flight, a pause, a swing to the counter and a short scale pulse. collect then
 * adds the value to the session's coin total, advances the COIN daily quest, notifies the top bar
 * and finishes the actor. init sets the rotate animation and the base scale before the coin flies.
 */
package com.game.world.entity.pickup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.PlayData;
import com.core.util.MusicPlayer;
import com.game.GameMain;
import com.game.ui.BasePopup;
import com.game.world.WorldCamera;
import com.game.world.action.SplineMoveAction;
import com.game.world.types.QuestType;

import app.skeleton.particles.ParticleFactory;
import app.physics.FlashableActor;

public class CoinPickup extends FlashableActor {

    float scale = 0.4f;

    private void collect(Vector2 p, float value) {
        MusicPlayer.playSound("p_coin_fly.mp3");
        ParticleFactory.get("money_tick").spawn(GameMain.getHud(), (int) p.x, (int) p.y).setContinuous(false);
        PlayData data = GameMain.getSession().playData;
        data.coin += value;
        GameMain.getSession().dailyQuest.updateQuest(QuestType.COIN, value);
        GameMain.getHud().sendEvent("topBarHandler", "update_quest", 0, null);
        GameMain.getHud().sendEvent("topBarHandler", "update_coin_collect", 0, null);
        finish();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateEffects();
    }

    public void flyToCounter(float x, float y, float coin) {
        float ctrlx, ctrly;
        float sx = getX(), sy = getY();
        float tx = x, ty = y;

        ctrly = sy + 5;

        // Both branches give the midpoint of the start and target x. A start of 2 and a target of
        // 6 gives 4, and a start of 6 and a target of 2 also gives 4.
        if (tx > sx)
            ctrlx = sx + (tx - sx) / 2f;
        else
            ctrlx = tx - (tx - sx) / 2f;

        // v is 1 for any start height below 320 or at 400 and above. Only heights from 320 up to
        // 400 give less; for example, 360 gives 0.9, which is passed on as 0.6.
        float v = Math.min(sy / 400f, 1f);
        if (sy < 320f)
            v = 1f;

        // start and end points are repeated so the spline passes through them
        Vector2 start = new Vector2(getX(), getY());
        Vector2 end = new Vector2(x, y);
        SplineMoveAction action = SplineMoveAction.create(new Vector2[]{start,
                start, new Vector2(ctrlx, ctrly), end,
                end}, v - 0.3f, false, new Interpolation() {
            @Override
            public float apply(float v) {
                // The cube root of the cube returns the input, so progress along the spline is
                // linear.
                return (float) Math.cbrt(Math.pow(v, 3));
            }
        });
        // The counter position is in HUD pixels and is divided by pixelsPerUnit for moveTo.
        Vector2 finalPos = BasePopup.localToStageOffset(GameMain.getHud().find("topBar/coin_collect", Actor.class), -20, -10, Align.center);

        addAction(Actions.sequence(action, Actions.delay(0.5f), Actions.moveTo(finalPos.x / WorldCamera.pixelsPerUnit, finalPos.y / WorldCamera.pixelsPerUnit, 0.5f, Interpolation.swingIn),
                Actions.scaleTo(scale + 0.1f, scale + 0.1f, 0.02f),
                Actions.scaleTo(scale, scale, 0.02f), Actions.run(() -> collect(finalPos, coin))));
    }

    public void init() {
        super.setup("coin", "coin");
        setAnimation("rotate", true);
        setScale(scale);
    }

}
