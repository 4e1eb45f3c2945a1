package app.physics;

/**
 * Used to create a physics actor
 */
public interface ActorDefinition<T extends PhysicsActor> {

    /**
     * Together with getActorClass this picks the pool used by PhysicsActor.create.
     */
    int getTypeId ();

    Class<T> getActorClass ();

    String getName ();
}
