/*
 * Bundles what a checkpoint needs to rebuild an entity: its type, the source map object with that
 * object's rectangle as bounds, the physics world and the previous PhysicsActor. All of these are
 * set once in the constructor and only read afterwards.
 */
package com.game.gamelogic.model;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.World;
import com.game.world.entity.EntityType;

import app.physics.PhysicsActor;

public class CheckpointObject {
    EntityType objectType;
    MapObject mapObject;
    Rectangle bounds;
    World world;
    PhysicsActor oldObject;

    public CheckpointObject(EntityType objectType, MapObject mapObject, World world, PhysicsActor oldObject) {
        this.objectType = objectType;
        this.mapObject = mapObject;
        // The map object must be a RectangleMapObject, or this cast throws ClassCastException.
        this.bounds = ((RectangleMapObject)mapObject).getRectangle();
        this.world = world;
        this.oldObject = oldObject;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public MapObject getMapObject() {
        return mapObject;
    }

    public EntityType getObjectType() {
        return objectType;
    }

    public PhysicsActor getOldObject() {
        return oldObject;
    }

    public World getWorld() {
        return world;
    }
}
