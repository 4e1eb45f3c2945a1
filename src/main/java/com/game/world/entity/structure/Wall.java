/*
 * Builds a static collision frame across the screen width from two stacked boxes of the given
 * height, with the second starting 150 pixels above the top of the first. setup assigns bounds
 * before createBodies reads them.
 */
package com.game.world.entity.structure;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.core.util.Screen;
import com.game.world.WorldCamera;

import app.physics.PhysicsActor;

public class Wall extends PhysicsActor {

    Rectangle bounds;
    float gap = 150 / WorldCamera.pixelsPerUnit;

    public void setup(World physics, float height) {
        bounds = new Rectangle(0, 0, Screen.getWidth(), height);
        createBodies(physics);
        attachToWorld(physics);
        bindUserData();
    }

    public void createBodies(World physics) {
        BodyDef bd = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        PolygonShape shape = new PolygonShape();
        float hw;
        float hh;

        hw = bounds.getWidth() / WorldCamera.pixelsPerUnit;
        hh = bounds.getHeight() / WorldCamera.pixelsPerUnit;

        body = physics.createBody(bd);
        // Offsets are half-extents, so the first box covers 0 to hh and the second covers hh + gap
        // to 2hh + gap. Both fixtures carry this actor as user data, while body ends up holding
        // only the second body.
        shape.setAsBox(hw / 2f, hh / 2f, scratchB.set(hw / 2f, hh / 2f), 0);
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);

        // second body placed above the first one, separated by the gap
        body = physics.createBody(bd);
        shape.setAsBox(hw / 2f, hh / 2f, scratchB.set(hw / 2f, hh + gap + hh / 2f), 0);
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef).setUserData(this);

        shape.dispose();
    }
}
