/*
 * Defines a chicken projectile with a wing animation that damages a Monster or HomeBuilding it
 * touches and then plays a one-shot explosion before ending. spawn stores the direction, damage
 * and collision filter bits, mirrors the sprite to face the direction, and builds a zero-gravity
 * bullet body. act and preSolveContact call finish under the same tests as the other projectiles.
 * The finished flag stops both of them from reacting again once the explosion has begun. finish
 * starts the explosion animation and sound, and the queued action calls the parent's finish only
 * after that animation completes.
 */
package com.game.projectile;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.MusicPlayer;
import com.game.world.entity.structure.HomeBuilding;
import com.game.unit.character.monster.Monster;

import app.physics.FlashableActor;
import app.physics.PhysicsActor;
import app.engine.scene.action.LambdaAction;

public class Chicken extends FlashableActor {

    float direction;
    float damage;
    short maskBits;
    short categoryBits;
    /**
     * finish sets this flag and spawn clears it. While it is true, act and preSolveContact do
     * nothing beyond their parent calls.
     */
    boolean finished;
    /**
     * This is the size of the sprite scale; spawn negates its x part to mirror the sprite.
     */
    float baseScale = 0.7f;

    /**
     * This is the condition for the first step of the sequence queued in finish. It ignores its
     * arguments and reports whether the current animation, the explosion, has completed.
     */
    private boolean checkIdle(float delta, Actor actor) {
        return isAnimationComplete();
    }

    /**
     * This calls the parent's finish and skips this class's override, which would restart the
     * explosion instead of ending the actor.
     */
    private void finishAction() {
        super.finish();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The guard stops act from running before spawn builds the body, and stops it from
        // triggering finish again during the explosion.
        if(body==null || finished) return;
        // Finish is called when the horizontal velocity has the same sign as direction. For
        // example, direction 1 with velocity x 0.4 matches, and a direction of 0 never does.
        if(
            (direction <0 && body.getLinearVelocity().x<0)
            || (direction>0 && body.getLinearVelocity().x>0)
        ) finish();
    }

    @Override
    public void endContact(PhysicsActor other, Fixture fixture, Contact contact, Fixture other_fixture) {
        super.endContact(other, fixture, contact, other_fixture);
        // The contact is enabled again when the touch ends.
        contact.setEnabled(true);
    }


    @Override
    public void preSolveContact(PhysicsActor other, Fixture fixture, Contact contact, Fixture other_fixture) {
        super.preSolveContact(other, fixture, contact, other_fixture);
        if (finished) return;
        // The category comes from the fixture argument, not from other_fixture.
        short otherCategory = fixture.getFilterData().categoryBits;

        if (other instanceof Monster) {
            Monster character = (Monster) other;
            character.takeDamage(damage);
            finish();
        }else if (other instanceof HomeBuilding) {
            HomeBuilding homeBuilding = (HomeBuilding) other;
            homeBuilding.takeDamage(damage);
            finish();
        }

        // These tests run whether or not a target was hit above.
        if (other == null) {
            finish();
        } else if (otherCategory == 1) {
            finish();
        }
    }

    public void spawn(World world, float dir, float x, float y, float damage, short categoryBit, short maskBit) {
        setSkeleton("chicken");
        attachToWorld(world);
        playAnimations(
            "open_wing","fly",true
        );
        this.direction = dir;
        this.categoryBits = categoryBit;
        this.maskBits = maskBit;
        this.damage = damage;
        // A dir of 1 gives scale (0.7, 0.7), while -1 or 0 gives (-0.7, 0.7), because only dir > 0
        // keeps the positive x.
        setScale(dir>0?baseScale:-baseScale,baseScale);
        // The filter fields above must be set first, since createBody reads them.
        createBody(world);
        setBodyPosition(x, y);
        // Clearing the flag last lets act and preSolveContact react again after an earlier finish.
        finished = false;
    }

    public void createBody(World world) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.bullet = true;
        body = world.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.3f);
        // This centres the circle on the body origin. scratchB is a shared static vector, set to
        // zero just before it is passed.
        shape.setPosition(PhysicsActor.scratchB.set(0,0));
        fixtureDef.filter.categoryBits = categoryBits;
        fixtureDef.filter.maskBits = maskBits;
        fixtureDef.shape = shape;
        fixtureDef.restitution = 1;

        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);
        // A gravity scale of zero keeps the flight path free of world gravity.
        body.setGravityScale(0);

        // The fixture holds its own copy of the shape, so the shape is freed here.
        shape.dispose();
    }

    @Override
    public void finish() {
        finished = true;
        // Any pending actions are dropped so that only the explosion sequence queued below
        // remains.
        clearActions();
        setAnimation("explore",false);
        MusicPlayer.playSound("p_chicken_explore.mp3");
        // The sequence waits on checkIdle until the non-looping explosion animation completes,
        // then runs finishAction.
        addAction(
            Actions.sequence(
                LambdaAction.create((d, a) -> checkIdle(d,a))
                ,Actions.run( () -> finishAction() )
            )
        );
    }
}
