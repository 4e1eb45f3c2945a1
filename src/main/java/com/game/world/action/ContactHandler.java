package com.game.world.action;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import app.physics.PhysicsActor;

/**
 * Callbacks come from WorldContactListener for both bodies of a contact. The other actor can be
 * null when its body carries no user data.
 */
public interface ContactHandler {
    /**
     * Handle contact with another actor.
     * @param other  the other PhysicsActor
     * @param otherFixture the fixture you touched
     * @param contact the raw Contact object
     * @param selfFixture the fixture on this actor that was involved
     */
    void onBeginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture selfFixture);
    void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture selfFixture);
    void onPreSolve(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture selfFixture);
}
