/*
 * Defines a slipper projectile built like the arrow but with a larger circle and a different atlas
 * region. launch sets the appearance, stores the direction, damage and filter bits, then builds
 * and positions the body, so the fields must be set before createBody. preSolveContact disables
 * each contact, damages a living Monster or a HomeBuilding, and ends the slipper on any Monster, a
 * null other, or a fixture category of 1. act ends it once its horizontal velocity matches the
 * sign of direction.
 */
package com.game.projectile;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.game.GameMain;
import com.game.world.entity.structure.HomeBuilding;
import com.game.unit.character.monster.Monster;

import app.physics.PhysicsActor;
import app.engine.physics.SpineActor;

public class Slipper extends SpineActor {
    float direction;
    float damage;
    short maskBits;
    short categoryBits;

    public void launch(World world, float dir, float x, float y, float damage, short categoryBit, short maskBit) {
        setAtlas(GameMain.getAssetLoader().getRegion("spineAtlas","warrior_1/enemy/images/slippers"));
        attachToWorld(world);
        this.direction = dir;
        this.categoryBits = categoryBit;
        this.maskBits = maskBit;
        this.damage = damage;
        // The filter fields must already hold the caller's bits, since createBody copies them into
        // the fixture.
        createBody(world);
        setBodyPosition(x,y);
        setScale(0.35f);
        setOffset(0, 0);
    }

    public void createBody(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Continuous collision keeps this small, fast body from skipping through fixtures between
        // steps.
        bodyDef.bullet = true;
        body = world.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        Shape shape = new CircleShape();
        shape.setRadius(0.3f);
        fixtureDef.filter.categoryBits = categoryBits;
        fixtureDef.filter.maskBits = maskBits;
        fixtureDef.shape = shape;
        fixtureDef.restitution = 1;

        // With a gravity scale of zero, world gravity has no effect on the flight.
        body.setGravityScale(0);

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        // The fixture keeps its own copy of the shape, so it is released here.
        shape.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The body is null until launch has created it.
        if(body==null) return;
        // The slipper finishes when velocity x has the same sign as direction. For example,
        // direction 1 with velocity x 3 matches, and a direction of 0 never does.
        if(
            (direction<0 && body.getLinearVelocity().x<0)
            || (direction>0 && body.getLinearVelocity().x>0)
        ) finish();
    }

    @Override
    public void endContact(PhysicsActor other, Fixture fixture, Contact contact, Fixture other_fixture) {
        super.endContact(other, fixture, contact, other_fixture);
        // The contact is enabled again once the fixtures stop touching, undoing the disable done
        // in preSolveContact.
        contact.setEnabled(true);
    }

    @Override
    public void preSolveContact(PhysicsActor other, Fixture fixture, Contact contact, Fixture other_fixture) {
        super.preSolveContact(other, fixture, contact, other_fixture);
        // Disabling the contact keeps the solver from applying a collision response to it in this
        // step, so restitution 1 does not bounce the slipper off.
        contact.setEnabled(false);
        // This is the category of the fixture argument, not of other_fixture.
        short otherCategory = fixture.getFilterData().categoryBits;

        if (other instanceof Monster) {
            Monster character = (Monster) other;
            // A dead Monster ends the slipper without taking damage. The return also skips the
            // null and category checks below.
            if(character.isDead()){
                finish();
                return;
            }
            character.takeDamage(damage);
            finish();
        }else if (other instanceof HomeBuilding) {
            HomeBuilding homeBuilding = (HomeBuilding) other;
            homeBuilding.takeDamage(damage);
            finish();
        }

        // These checks still run after a hit on a living Monster or a HomeBuilding.
        if (other == null) {
            finish();
        } else if (otherCategory == 1) {
            finish();
        }
    }
}
