/*
 * Moves a PhysicsActor along a Catmull-Rom spline over the action's duration, setting both the
 * actor position and its Box2D body transform on each update. create takes the action from the
 * Actions pool and builds the spline from the given control points; continuous makes it a closed
 * loop.
 */
package com.game.world.action;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import app.physics.PhysicsActor;

public class SplineFollowAction extends TemporalAction {
    private PhysicsActor battleActor;
    private CatmullRomSpline<Vector2> path;

    private float duration;
    private float time;
    private Vector2 position;
    private Vector2 derivative;
    public static SplineFollowAction create(Vector2[] polyPoints, float duration,  boolean continuous, Interpolation interpolation) {
        SplineFollowAction action = Actions.action(SplineFollowAction.class);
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
    protected void begin() {
        // The cast requires the action to be added to a PhysicsActor.
        this.battleActor = (PhysicsActor) actor;
    }

    @Override
    protected void update(float percent) {
        time = (percent);
        path.valueAt(position, percent);
        path.derivativeAt(derivative,time);
        actor.setPosition(position.x, position.y);
        // The angle comes from the vector between the body's current position and the new spline
        // point. The x difference is body minus point when scaleX is positive and point minus body
        // otherwise, and the atan2 result in radians is converted to degrees.
        double dy = battleActor.getBodyPosition().y - position.y;
        double radians = (float) Math.atan2(dy, (battleActor.getScaleX() > 0)? battleActor.getBodyPosition().x - position.x: position.x - battleActor.getBodyPosition().x);
        float degrees = (float) (radians * 180.0 / Math.PI);
        if(battleActor !=null && battleActor.getBody() != null) {
            battleActor.setBodyRotation(degrees);
            // Moves the body to the spline point while keeping the angle the body reports after
            // setBodyRotation.
            battleActor.setBodyTransform(position.x, position.y, battleActor.getBody().getAngle());
        }

    }
}
