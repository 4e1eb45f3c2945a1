/*
 * Ties a scene2d actor to an optional Box2D body and to a pool. create takes an instance from a
 * pool for a definition. On each act, the body's position, angle and velocity drive the actor. The
 * contact methods hand each contact to the registered ContactHandlers. flushEvents schedules
 * queued events on the HUD. finish flushes them and defers removeAndFree, which removes the actor,
 * destroys its body and hands the actor back to its pool for reuse.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Null;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.core.util.ActorPool;
import com.game.GameMain;
import com.game.world.BattleManager;
import com.game.world.action.ContactHandler;
import com.game.world.entity.pickup.CoinStub;

import java.util.ArrayList;

/**
 * Actor with a reference to a box2d body
 */
public class PhysicsActor extends Actor implements Pool.Poolable {
    /**
     * Stored by attachToWorld; destroyBody reaches the world through body.getWorld() instead.
     */
    protected World world;
    /**
     * May be null; most methods then fall back to plain actor behaviour, so getX, for example,
     * returns the stored actor x.
     */
    protected Body body;
    /**
     * inWorld, collided and stepCount are all cleared by attachToWorld.
     */
    protected boolean inWorld;
    protected boolean collided;
    /**
     * Chosen per axis in applyVelocity: when set, that axis's velocity is replaced by offset plus
     * extraVelocity, otherwise the body's own velocity is kept.
     */
    protected boolean useOffsetX;
    protected boolean useOffsetY;
    /**
     * Set by create and set to null by returnToPool after freeing, so a second returnToPool only
     * resets the actor instead of freeing it twice.
     */
    protected Pool pool;
    /**
     * Size of a hit box centred on the local origin; with both at 0, as after reset, hit never
     * returns this actor.
     */
    protected float hitWidth = 0;
    protected float hitHeight = 0;
    protected boolean enabled = true;
    ActorDefinition definition;
    int stepCount;
    /**
     * Called in list order by beginContact, endContact and preSolveContact; emptied by
     * clearListeners during reset.
     */
    ArrayList<ContactHandler> contactListeners = new ArrayList<>();
    public static Vector2 scratchA = new Vector2();
    public static Vector2 scratchB = new Vector2();

    //Queued entities and event maps, fired by flushEvents
    private final Array<CoinStub> queuedRemovedActors = new Array();
    private final Array<CoinStub> queuedActorEvents = new Array();
    private final Array<ObjectMap<String,Object>> queuedBeginEvents = new Array();
    private final Array<ObjectMap<String,Object>> queuedEndEvents = new Array();
    private final Array<ObjectMap<String,Object>> unusedMaps = new Array();
    private final Array<ObjectMap<String,Object>> pendingMaps = new Array();
    /**
     * fireLayerEvents passes each of these maps to BattleManager.onResetEvent on every begin
     * contact.
     */
    private final Array<ObjectMap<String,Object>> layerMaps = new Array();

    //First position given to this actor
    boolean hasInitialPosition;
    /**
     * Recorded by the first setBodyTransform after construction or reset, even when no body exists
     * yet.
     */
    private final Vector2 initialPosition = new Vector2();
    private boolean pooled;

    private Vector2 offset = new Vector2();
    protected Vector2 extraVelocity = new Vector2();

    private void setPool (Pool pool) {

        this.pool = pool;
    }


    /**
     * Gets a pooled actor for the definition's actor class and type id, keeps that pool so
     * returnToPool can free into it, drops leftover actions and sets the definition, which also
     * names the actor after def.getName().
     */
    public static PhysicsActor create (ActorDefinition def) {

        ActorPool pool = ActorPool.getPool(def.getActorClass(), def.getTypeId());
        PhysicsActor p = (PhysicsActor) pool.obtain();
        p.setPool(pool);
        p.clearActions();
        p.setDefinition(def);
        return p;
    }


    /**
     * Steps in order: leave the stage, destroy the body, hand the actor back by freeing or
     * resetting it, then clear actions. It runs through scheduleRemoval, so it happens after the
     * current call has finished.
     */
    private void removeAndFree () {

        remove();
        destroyBody();
        returnToPool();
        clearActions();
    }


    public void setVelocity (float x, float y) {

        if (getBody() != null) getBody().setLinearVelocity(x, y);
    }


    public void setPooled (boolean pooled) {

        this.pooled = pooled;
    }


    public void setDefinition (ActorDefinition def) {

        this.definition = def;
        setName(def.getName());
    }


    /**
     * Keeps the current body angle; without a body the angle passed on is 0, and setBodyTransform
     * only uses it when a body exists.
     */
    public void setBodyPosition(float x, float y) {

        setBodyTransform(x, y, body != null ? body.getAngle() : 0);
    }


    public void setBodyTransform(float x, float y, float r) {

        if (body != null) {

            body.setTransform(x, y, r);
            // Sets this actor as the body's user data only when none is set yet, then copies the
            // new transform into the actor.
            bindUserData();
            syncFromBody();
        }

        // Only the first placement counts: onInitialPlacement runs once, until reset clears
        // hasInitialPosition.
        if (!hasInitialPosition) {

            initialPosition.set(x, y);
            hasInitialPosition = true;
            onInitialPlacement();
        }
    }


    public void setBodyPositionTo(Vector2 pos) {

        setBodyPosition(pos.x, pos.y);
    }


    public void setOffset (float x, float y) {

        offset.set(x, y);
    }


    /**
     * Only stores the world and clears the per-world state; no body is created here.
     */
    public void attachToWorld (World world) {

        this.world = world;
        stepCount = 0;
        collided = false;
        inWorld = false;
    }


    public void syncFromBody () {

        if (body != null) {

            // getX and getY read the body, so this copies the body position into the actor.
            // Radians become degrees, so half a turn (pi) gives 180.
            setPosition(getX(), getY());
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            // setPosition calls positionChanged only when the stored position differs, so this
            // call makes subclasses hear about every sync.
            positionChanged();
        }
    }


    //Replaces the body velocity with offset plus extra velocity on the enabled axes
    public void applyVelocity() {

        if (body != null) {

            Vector2 velocity = body.getLinearVelocity();
            float x = velocity.x;
            float y = velocity.y;
            // Example: a body velocity of (3, -2), with useOffsetX set alone, offset (1, 0) and
            // extraVelocity (0.5, 0) gives (1.5, -2).
            if (useOffsetX) x = offset.x + extraVelocity.x;
            if (useOffsetY) y = offset.y + extraVelocity.y;
            setVelocity(x, y);
        }
    }


    @Override
    public void act(float delta) {

        // With a body that is not active nothing runs here, not even updateActor, so this actor's
        // actions pause as well.
        if (body != null) {

            //Set body position each tick
            if (body.isActive()) {

                applyVelocity();
                syncFromBody();
                updateActor(delta);
            }
        } else { //No Body

            updateActor(delta);
        }
    }


    /**
     * Passes the begin contact to all listeners, then fires the layer events.
     */
    public void beginContact(PhysicsActor other, Fixture myFixture, Contact contact, Fixture otherFixture) {

        //Calls listeners generically
        for (int i = 0; i < contactListeners.size(); i++)
            contactListeners.get(i).onBeginContact(other, myFixture, contact, otherFixture);

        //fire all layer events
        fireLayerEvents();
    }


    public void endContact(PhysicsActor other, Fixture myFixture, Contact contact, Fixture otherFixture) {

        //Calls listeners generically
        for (int i = 0; i < contactListeners.size(); i++)
            contactListeners.get(i).onEndContact(other, myFixture, contact, otherFixture);

        //Reads the layer name of maps flagged to show again; the value is not used
        for (ObjectMap<String, Object> object : layerMaps) {

            if (((Boolean)object.get("ShowAgain", false))) {

                String layerName = "" + object.get("LayerName", "");
            }
        }
    }


    public void preSolveContact(PhysicsActor other, Fixture myFixture, Contact contact, Fixture otherFixture) {

        //Calls listeners generically
        for (int i = 0; i < contactListeners.size(); i++)
            contactListeners.get(i).onPreSolve(other, myFixture, contact, otherFixture);
    }


    /**
     * Same steps as removeAndFree, but run at once on the calling thread.
     */
    public void dispose() {

        remove();
        destroyBody();
        returnToPool();
        clearActions();
    }


    /**
     * Called from act
     */
    public void updateActor(float delta) {

        super.act(delta);
    }


    /**
     * Schedules the queued events on the HUD, 0.05 seconds apart, and clears the queues
     */
    public void flushEvents () {

        // Each queue has its own timing: the i-th entry fires 0.05 * i seconds after flushing, so
        // the third entry of any queue waits 0.1 s, and the first entries of all four queues fire
        // together.
        for (int i = 0; i < queuedActorEvents.size; i++) {

            final CoinStub coin = queuedActorEvents.get(i);
            GameMain.getHud().addAction(Actions.delay(0.05f * i, Actions.run(() -> BattleManager.onActorEvent(coin))));
        }

        for (int i = 0; i < queuedRemovedActors.size; i++) {

            final CoinStub coin = queuedRemovedActors.get(i);
            GameMain.getHud().addAction(Actions.delay(0.05f * i, Actions.run(() -> BattleManager.onActorRemoved(coin))));
        }

        for (int i = 0; i < queuedBeginEvents.size; i++) {

            final ObjectMap<String, Object> map = queuedBeginEvents.get(i);
            GameMain.getHud().addAction(Actions.delay(0.05f * i, Actions.run(() -> BattleManager.onBeginEvent(map))));
        }

        for (int i = 0; i < queuedEndEvents.size; i++) {

            final ObjectMap<String, Object> map = queuedEndEvents.get(i);
            GameMain.getHud().addAction(Actions.delay(0.05f * i, Actions.run(() -> BattleManager.onEndEvent(map))));
        }

        // Each scheduled run captured its own entry, so clearing the queues here does not change
        // what the runs receive.
        queuedActorEvents.clear();
        queuedRemovedActors.clear();
        queuedBeginEvents.clear();
        queuedEndEvents.clear();
    }


    public void fireLayerEvents () {

        for (int i = 0; i < layerMaps.size; i++) BattleManager.onResetEvent(layerMaps.get(i));
    }


    @Override
    public float getX() {

        // With a body the position comes from Box2D, so the stored actor x only matters for actors
        // without a body.
        if (body != null) return body.getPosition().x;

        return super.getX();
    }


    @Override
    public float getY() {

        if (body != null) return body.getPosition().y;

        return super.getY();
    }


    @Override
    public void reset() {

        // Clears the listeners, the hit size and the initial-position flag, and sets the scale
        // back to 1 through super.setScale.
        setPooled(false);
        clearListeners();
        hitWidth = 0;
        hitHeight = 0;
        hasInitialPosition = false;
        super.setScale(1);
    }


    @Override
    protected void scaleChanged () {

        super.scaleChanged();
    }


    public void clearListeners () {

        contactListeners.clear();
    }


    @Override @Null
    public Actor hit (float x, float y, boolean touchable) {

        // Coordinates are local and the box is centred on the origin: with hitWidth 10, x hits
        // from -5 up to, but not including, 5.
        if (touchable && getTouchable() != Touchable.enabled) return null;

        if (!isVisible()) return null;

        if (x >= -hitWidth/2 && x < hitWidth/2)
            if (y >= -hitHeight/2 && y < hitHeight/2) return this;

        return null;
    }


    /** Returns this actor to its pool */
    public void returnToPool () {

        if (pool != null) {

            pool.free(this);
            pool = null;
        }

        else this.reset();
    }


    public Body getBody () {

        return body;
    }


    /**Safely gets the physics body position */
    public Vector2 getBodyPosition () {

        // Without a body a new vector is built from getX and getY.
        if (body != null) return body.getPosition();
        else return new Vector2(getX(), getY());
    }


    /**Velocity used on the axes that use the offset */
    public Vector2 getOffset () {

        return offset;
    }


    @Override
    public void moveBy (float x, float y) {

        // Moves the body by the given amount and keeps its angle: moveBy(2, 0) at (5, 3) places it
        // at (7, 3). Without a body nothing moves.
        if (body != null) setBodyPositionTo(getBodyPosition().add(x, y));
    }


    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {

        // Without a body the actor's own position applies, as for any actor.
        if (body == null) return super.parentToLocalCoordinates(parentCoords);

        final float rotation = getRotation();
        final float scaleX = getScaleX();
        final float scaleY = getScaleY();

        final float positionX = getX();
        final float positionY = getY();

        if (rotation == 0) {

            parentCoords.x -= positionX;
            parentCoords.y -= positionY;
            return parentCoords;
        }

        // Rotated case: subtract position and origin, rotate by minus the rotation, divide by the
        // scale and add the origin back. Example: with rotation 90, scale 1, and origin and
        // position at zero, the parent point (0, 1) becomes (1, 0).
        final float cos = (float)Math.cos(rotation * MathUtils.degreesToRadians);
        final float sin = (float)Math.sin(rotation * MathUtils.degreesToRadians);

        final float originX = getOriginX();
        final float originY = getOriginY();

        final float tox = parentCoords.x - positionX - originX;
        final float toy = parentCoords.y - positionY - originY;

        parentCoords.x = (tox * cos + toy * sin) / scaleX + originX;
        parentCoords.y = (tox * -sin + toy * cos) / scaleY + originY;
        return parentCoords;
    }


    /**
     * Hook for subclasses, called from setBodyTransform at the first placement only.
     */
    public void onInitialPlacement () {}


    public void onStep() {}


    /**
     * Flushes first, so the queued events are scheduled before the actor is freed and reset.
     */
    public void finish () {

        flushEvents();
        scheduleRemoval();
    }


    public void scheduleRemoval () {

        // Box2D does not allow bodies to be destroyed while the world is locked during a step, so
        // removeAndFree is posted to run later on the application thread.
        Gdx.app.postRunnable(this::removeAndFree);
    }


    //Destroys the body, if any, in its world
    public void destroyBody() {

        // body is set to null even when it is already null, so a second call does nothing.
        if (body != null) body.getWorld().destroyBody(body);
        body = null;
    }


    /**Sets the body angle from degrees*/
    public void setBodyRotation(float rotation) {

        // Example: 90 becomes about 1.5708 radians; the actor's rotation follows at the next
        // syncFromBody.
        if (body != null) body.setTransform(body.getPosition(), rotation * MathUtils.degreesToRadians);
    }


    public void bindUserData () {

        // An existing user data value is never replaced, so the first owner set on the body stays.
        if (body != null && body.getUserData() == null)
            body.setUserData(this);
    }
}
