/*
 * Moves a plain scene2d actor along a Catmull-Rom spline through the given points over the
 * duration, with no physics body involved. create takes the action from the Actions pool and
 * builds the spline; continuous closes it into a loop.
 */
package com.game.world.action;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SplineMoveAction extends TemporalAction {
    private CatmullRomSpline<Vector2> path;
    private float duration;
    private float time;
    private Vector2 position;
    private Vector2 derivative;
    public static SplineMoveAction create(Vector2[] polyPoints, float duration,  boolean continuous, Interpolation interpolation) {
        SplineMoveAction action = Actions.action(SplineMoveAction.class);
        action.path = new CatmullRomSpline<Vector2>(polyPoints, continuous);
        action.duration =  duration;
        action.time = 0;
        action.position = new Vector2(0,0);
        action.derivative = new Vector2(0,0);
        action.setInterpolation(interpolation);
        action.setDuration(duration);
        return action;
    }
    @Override
    protected void update(float percent) {
        time = (percent);
        // percent already has the interpolation applied, running from 0 at the start to 1 at the
        // end, and is used directly as the spline parameter.
        path.valueAt(position, percent);
        path.derivativeAt(derivative,time);
        actor.setPosition(position.x, position.y);
    }
}
