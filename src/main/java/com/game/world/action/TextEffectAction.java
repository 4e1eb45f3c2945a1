/*
 * Starts the animation named by key on a FlashableActor the first time the action acts, then
 * either finishes at once when immediate is set or waits until the actor reports the animation
 * complete. permanent is passed on to setAnimation. reset and restart clear started, so a pooled
 * or restarted action plays the animation again.
 */
package com.game.world.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.physics.FlashableActor;

public class TextEffectAction extends Action {
    FlashableActor target;
    String key ;
    String text;
    boolean immediate;

    public static TextEffectAction create(String key, String text, boolean immediate, boolean permanent) {
        TextEffectAction action = Actions.action(TextEffectAction.class);
        action.key = key;
        action.text = text;
        action.immediate = immediate;
        action.permanent = permanent;
        return action;
    }

    public static TextEffectAction createSimple(String key, boolean immediate) {
        return create(key,"", immediate, false);
    }

    boolean started =false;
    private void begin() {
        target = (FlashableActor) actor;
        // The text is not drawn; both branches play the key animation. text must not be null.
        if (text.isEmpty())
            target.setAnimation(key, permanent);
        else
            target.setAnimation(key, permanent);
    }

    boolean permanent;
    @Override
    public boolean act(float delta) {
        // started makes begin, and so setAnimation, run only on the first act after creation,
        // reset or restart.
        if(!started){
            begin();
            started = true;
        }
        if(immediate)
            return true;
        return target.isAnimationComplete();
   }

    @Override
    public void reset() {
        super.reset();
        started = false;
    }

    @Override
    public void restart() {
        super.restart();
        started = false;
    }
 }
