/*
 * Lists the pooled actor kinds of the game world, each pairing a display label with a pool size
 * and the actor class to create, and exposes them through the ActorDefinition interface. Each pool
 * is registered with ActorPool while its constant is built, which happens when the enum class
 * first initializes.
 */
package com.game.world.entity;

import com.core.util.ActorPool;
import com.game.world.entity.pickup.CoinPickup;
import com.game.projectile.Arrow;
import com.game.projectile.Chicken;
import com.game.projectile.FireBall;
import com.game.projectile.Slipper;
import com.game.world.entity.structure.HomeBuilding;
import com.game.world.entity.structure.Wall;
import com.game.unit.character.monster.Monster;

import app.physics.ActorDefinition;

public enum EntityType implements ActorDefinition {
    GROUND("Ground", 5, Wall.class),
    BASE_OBJECT("BaseObject", 2, HomeBuilding.class),

    WARRIOR("Warrior", 50, Monster.class),
    COIN("Coin", 50, CoinPickup.class),

    ARROW("Arrow", 20, Arrow.class),
    SLIPPER("Slipper", 20, Slipper.class),
    CHICKEN("Chicken", 20, Chicken.class),
    FIREBALL("Fireball", 20, FireBall.class);;

    final String label;
    final int poolSize;
    Class type;

    <T> EntityType(String label, int poolSize, Class<T> classId) {
        this.label = label;
        this.poolSize = poolSize;
        this.type = classId;
        ActorPool.register(classId, poolSize);
    }

    @Override
    public int getTypeId() {
        // The id is the declaration position, so inserting or reordering constants shifts the id
        // of every constant after it.
        return ordinal();
    }

    @Override
    public Class getActorClass() {
        return type;
    }

    @Override
    public String getName() {
        return label;
    }

}
