/*
 * Pools actors per class and builds new ones by reflection. register records a size per class.
 * getPool creates a class's pool on the first request, with that size or 16, and returns the same
 * pool on every later call, so register must come before the first getPool for its class.
 */
package com.core.util;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

/**
 * One pool per actor class; new instances come from the class's public no-arg constructor.
 */
public class ActorPool<T> extends Pool<T> {
    private static final ObjectIntMap<Class> sizes = new ObjectIntMap<>();
    private static final ObjectMap<Class, ActorPool> pools = new ObjectMap<>();

    private final Class<T> type;

    private ActorPool(Class<T> type, int maxSize) {
        // The initial capacity and the maximum free count are both maxSize; for example,
        // register(type, 40) keeps up to 40 freed actors.
        super(maxSize, maxSize);
        this.type = type;
    }

    public static <T> void register(Class<T> type, int maxSize) {
        sizes.put(type, maxSize);
    }

    /**
     * Keyed by class only, as each type id has its own class; a class that was not registered
     * gets a pool of 16.
     */
    public static ActorPool getPool(Class type, int typeId) {
        ActorPool pool = pools.get(type);
        if (pool == null) {
            pool = new ActorPool(type, sizes.get(type, 16));
            pools.put(type, pool);
        }
        return pool;
    }

    @Override
    protected T newObject() {
        try {
            T actor = ClassReflection.newInstance(type);
            // a new actor starts in the state a freed one is reset to
            if (actor instanceof Poolable) ((Poolable) actor).reset();
            return actor;
        } catch (ReflectionException e) {
            // A reflection failure, such as a missing public no-arg constructor, surfaces as an
            // unchecked GdxRuntimeException.
            throw new GdxRuntimeException(e);
        }
    }
}
