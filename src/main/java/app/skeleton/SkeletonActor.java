/*
 * Shows a Spine skeleton as a scene2d actor. The constructor loads skeleton and animation-state
 * data through the game's asset loader, act advances the animation state and poses the skeleton,
 * and draw renders it with one renderer shared by all instances. Animations play on track 0 with a
 * crossfade from the previous one, and a queued next animation starts once a non-looping track
 * completes. Actor position, rotation and scale changes are pushed into the skeleton, and hit
 * testing uses the rectangle around a "hit_area" bounding box when the skeleton has one.
 */
package app.skeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Null;
import com.core.utils.skeleton.SkeletonLoader;
import com.game.GameMain;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;

/**
 * An actor which displays a spine skeleton.
 *
 */
public class SkeletonActor extends Actor {
    /**
     * Crossfade length in seconds, set between the previous and the new animation in
     * setTrackAnimation.
     */
    public float mixTime = 0.1f;
    public Skeleton skeleton;
    public AnimationState state;
    /**
     * Name of the last animation started by setTrackAnimation on any track; it is empty before the
     * first one, which therefore gets no mix.
     */
    public String animation = "";
    /**
     * When not empty, act starts it, with nextLoop, once the current non-looping track completes;
     * setAnimation clears both fields.
     */
    public String nextAnimation = "";
    public boolean nextLoop = false;
    /**
     * Stays null when the skeleton has no hit_area slot, and then hit never returns this actor.
     */
    public Rectangle hitArea = null;
    private static SkeletonRenderer renderer = createRenderer();
    AnimationState.TrackEntry track;


   public SkeletonActor(String path, String skin, boolean isRepeat) {
       SkeletonLoader.LoadedSkeleton ld = GameMain.getAssetLoader().loadSkeleton(path, skin);
       skeleton = new Skeleton(ld.skeletonData);
       state = new AnimationState(ld.stateData);

       if (getBoundingPolygon("hit_area") != null)
           hitArea = getBoundingPolygon("hit_area").getBoundingRectangle();

       // For a non-repeating actor, the complete listener pins the track time at the animation's
       // duration, so the animation rests on its last frame.
       if (!isRepeat) {
           state.addListener(new AnimationState.AnimationStateAdapter() {

               @Override
               public void complete(AnimationState.TrackEntry entry) {
                   entry.setTrackTime(entry.getAnimation().getDuration());
               }

           });
       }
   }



    private void playOnTrack (int index, String name, boolean loop) {

        setTrackAnimation(index, name, loop, false);
    }


    private void setTrackAnimation (int index, String name, boolean loop, boolean overwrite) {

        // Playing the current name again is skipped unless overwrite is set: calling play("run",
        // true) twice starts run only once.
        if (name.equals(animation) && !overwrite) return;

        // Crossfade from the previous animation: with animation "idle", name "run" and mixTime
        // 0.1, the change blends over 0.1 s.
        if (!this.animation.isEmpty()) this.state.getData().setMix(this.animation, name, mixTime);
        track = this.state.setAnimation(index, name, loop);
        this.animation = name;
    }


    static SkeletonRenderer createRenderer () {

        SkeletonRenderer r = new SkeletonRenderer();
        // Premultiplied alpha applies to every skeleton drawn with this shared renderer.
        r.setPremultipliedAlpha(true);
        return r;
    }


    @Override
    public void act (float delta) {

        // Order matters: the state advances, its pose is applied to the skeleton, and only then
        // are world transforms computed for drawing.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        if (track != null && track.isComplete() && !track.getLoop()
                && !nextAnimation.equals("")) playOnTrack(0, nextAnimation, nextLoop);

        super.act(delta);
    }


    /** Plays the given animation on track 0 */
    public void play (String animation_name, boolean repeat) {

        // Goes through setAnimation, so any queued next animation is dropped.
        setAnimation(animation_name, repeat, false);
    }


    @Override
    public void draw (Batch batch, float parentAlpha) {

        drawSkeleton(batch);
    }


    /**
     * Sets the current animation for track 0, optionally looping.
     * @param force If true, the animation will be set even if already the current animation.
     */
    public void setAnimation (String animation, boolean loop, boolean force) {

        nextAnimation = "";
        nextLoop = false;
        setTrackAnimation(0, animation, loop, force);
    }


    void drawSkeleton (Batch batch) {

        renderer.draw(batch, skeleton);
        // Puts the batch back to ordinary alpha blending after the renderer has drawn, for
        // whatever the batch draws next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }



    public Polygon getBoundingPolygon (String slotName) {

        Slot slot = skeleton.findSlot(slotName);
        if (slot == null) return null;
        // Uses the attachment's own vertices, so the polygon is in skeleton-local space with no
        // bone transforms applied.
        VertexAttachment box = (BoundingBoxAttachment) slot.getAttachment();
        return new Polygon(box.getVertices());
    }


    static FloatArray tempVertices = new FloatArray();

    @Override
    public float getHeight () {

        // Width and height come from the skeleton data, so the actor's own size fields are not
        // used.
        return skeleton.getData().getHeight();
    }


    @Override
    public float getWidth () {

        return skeleton.getData().getWidth();
    }


    @Override @Null
    public Actor hit (float x, float y, boolean touchable) {

        if (touchable && getTouchable() != Touchable.enabled) return null;
        if (!isVisible()) return null;

        if (hitArea != null) {

            // Half-open test against the local-space rectangle: x equal to hitArea.x hits, while x
            // equal to hitArea.x + width does not.
            if (x >= hitArea.x && x < hitArea.x + hitArea.width
                    && y >= hitArea.y && y < hitArea.y + hitArea.height) return this;
        }

        return null;
    }


    /** Returns whether the current track entry is complete. */
    public boolean isComplete () {

        // Reports on the entry stored by the last setTrackAnimation call.
        return track.isComplete();
    }


    public void setMixTime (float mixTime) {

        this.mixTime = mixTime;
    }


    public void setSkin (String skinName) {

        skeleton.setSkin(skinName);
    }


    public void setTimeScale (float timeScale) {

        state.setTimeScale(timeScale);
    }


    @Override
    protected void positionChanged () {

        super.positionChanged();
        // The skeleton follows the actor's position here, its rotation on the root bone in
        // degrees, and its scale.
        skeleton.setPosition(getX(), getY());
    }


    @Override
    protected void rotationChanged () {

        super.rotationChanged();
        skeleton.getRootBone().setRotation(getRotation());
    }


    @Override
    protected void scaleChanged () {

        super.scaleChanged();
        skeleton.setScale(getScaleX(), getScaleY());
    }


    @Override
    public void setColor (Color color) {

        // Tints every slot instead of the actor; the actor's own color field is left unchanged.
        for (int i = 0; i < skeleton.getSlots().size; i++) skeleton.getSlots().get(i).getColor().set(color);
    }
}
