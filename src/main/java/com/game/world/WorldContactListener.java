/*
 * Passes Box2D contact callbacks to the PhysicsActor stored as user data on each fixture's body,
 * so each side handles its own reaction. For begin, end and pre-solve, each non-null actor gets
 * the other actor, the other fixture, the contact and its own fixture; A is told before B. The
 * other actor can be null when that body has no user data. postSolve does nothing.
 */
package com.game.world;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import app.physics.PhysicsActor;

public class WorldContactListener implements ContactListener {
    @Override
    public void beginContact(Contact contact) {
        Fixture fA = contact.getFixtureA();
        Fixture fB = contact.getFixtureB();
        // The cast requires each body's user data to be a PhysicsActor or null; any other type
        // throws ClassCastException.
        PhysicsActor aActor = (PhysicsActor) fA.getBody().getUserData();
        PhysicsActor bActor = (PhysicsActor) fB.getBody().getUserData();
        if (aActor != null) {
            aActor.beginContact(bActor,fB, contact, fA);
        }
        if (bActor != null) {
            bActor.beginContact(aActor,fA, contact, fB);
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture fA = contact.getFixtureA();
        Fixture fB = contact.getFixtureB();
        PhysicsActor aActor = (PhysicsActor) fA.getBody().getUserData();
        PhysicsActor bActor = (PhysicsActor) fB.getBody().getUserData();
        if (aActor != null) {
            aActor.endContact(bActor,fB, contact, fA);
        }
        if (bActor != null) {
            bActor.endContact(aActor,fA, contact, fB);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold old) {
        Fixture fA = contact.getFixtureA();
        Fixture fB = contact.getFixtureB();
        PhysicsActor a = (PhysicsActor) fA.getBody().getUserData();
        PhysicsActor b = (PhysicsActor) fB.getBody().getUserData();
        if (a != null) {
            a.preSolveContact(b,fB, contact, fA);
        }
        if (b != null) {
            b.preSolveContact(a,fA, contact, fB);
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
