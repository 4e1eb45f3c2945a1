/*
 * Renders a physics actor as a spine skeleton placed in pixels. setSkeleton and setSide only
 * record a name or side and drop the current skeleton; load then builds a fresh Skeleton and
 * AnimationState from data that AssetLoader shares per name and side. act advances the state,
 * applies it and re-poses the skeleton at the actor position. draw hands the skeleton to one
 * renderer shared by every instance. An animation call must come before the first act, draw or
 * getter, because those use the loaded skeleton.
 */
package app.physics;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.core.utils.skeleton.SkeletonLoader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.game.GameMain;
import com.game.world.WorldCamera;

/**
 * Physics actor drawn as a spine skeleton in pixels at its position times pixelsPerUnit. The
 * skeleton is loaded by the first animation call after setSkeleton or setSide, so pooled
 * instances can be built before the assets are loaded.
 */
public class FlashableActor extends PhysicsActor {
    /**
     * One renderer serves every instance and is configured once in the static block below.
     */
    private static final SkeletonRenderer renderer = new SkeletonRenderer();

    static {
        renderer.setPremultipliedAlpha(true);
    }

    protected AnimationState animationState;
    protected Skeleton skeleton;
    protected float damage;
    private String skeletonName;
    private String side;

    public void setup(String skeleton, String side) {
        setSkeleton(skeleton);
        setSide(side);
    }

    public void setSkeleton(String name) {
        skeletonName = name;
        // Nulling the skeleton makes the next load() rebuild it under the new name.
        skeleton = null;
    }

    /** "player" or "enemy"; picks that side's attachment images. */
    public void setSide(String side) {
        this.side = side;
        skeleton = null;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    private void load() {
        // The data is shared through AssetLoader's cache, but each actor gets its own Skeleton and
        // AnimationState, so poses and tracks are never shared between actors.
        if (skeleton != null) return;
        SkeletonLoader.LoadedSkeleton ld = GameMain.getAssetLoader().loadSkeleton(skeletonName, side);
        skeleton = new Skeleton(ld.skeletonData);
        animationState = new AnimationState(ld.stateData);
    }

    /** Plays name on track 0; a looping animation that is already playing is not restarted. */
    public void setAnimation(String name, boolean loop) {
        load();
        AnimationState.TrackEntry current = animationState.getCurrent(0);
        // Only a looping request for the animation already on track 0 is skipped; a one-shot
        // always restarts. setAnimation("walk", true) twice keeps walking, while
        // setAnimation("hit", false) twice plays hit from the start again.
        if (loop && current != null && current.getAnimation().getName().equals(name)) return;
        animationState.setAnimation(0, name, loop);
    }

    /** Plays name once and runs onComplete when it has finished. */
    public void playAnimation(String name, Runnable onComplete) {
        setAnimation(name, false);
        // The listener sits on the new track entry, so it fires for this play only; a later
        // setAnimation replaces the entry and its listener with it.
        animationState.getCurrent(0).setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                onComplete.run();
            }
        });
    }

    /** Plays first once, then next. */
    public void playAnimations(String first, String next, boolean loopNext) {
        setAnimation(first, false);
        // A delay of 0 queues next to begin as first ends; loopNext decides whether next then
        // repeats.
        animationState.addAnimation(0, next, loopNext, 0);
    }

    public boolean isAnimationComplete() {
        // This reads track 0; for a looping animation it becomes true after the first full loop.
        return animationState.getCurrent(0).isComplete();
    }

    public void setSpeedScale(float scale) {
        animationState.setTimeScale(scale);
    }

    /** Time into the current animation. */
    public float getStateTime() {
        return animationState.getCurrent(0).getTrackTime();
    }

    public float getStabDuration() {
        // This is the duration of whatever animation is on track 0, so call it while the stab is
        // playing.
        return animationState.getCurrent(0).getAnimation().getDuration();
    }

    /** How long before the end of a stab it lands. */
    public float getStabLead() {
        return 0.1f;
    }

    /** The bone's world position is in pixels. */
    public Bone findBone(String bone) {
        return skeleton.findBone(bone);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The order matters: update advances time, apply poses the bones, and updateEffects
        // recomputes the world transforms that draw and findBone read.
        animationState.update(delta);
        animationState.apply(skeleton);
        updateEffects();
    }

    /** Moves the skeleton to the actor position in pixels, with the actor scale, and poses it. */
    public void updateEffects() {
        skeleton.setPosition(getX() * WorldCamera.pixelsPerUnit, getY() * WorldCamera.pixelsPerUnit);
        skeleton.setScale(getScaleX(), getScaleY());
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The renderer ignores the batch colour, so a batch tint is passed on through the skeleton.
        skeleton.getColor().set(getColor()).mul(batch.getColor()).a *= parentAlpha;
        renderer.draw(batch, skeleton);
        // The renderer sets the batch blend function per slot; this leaves plain alpha blending
        // for whatever draws next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
