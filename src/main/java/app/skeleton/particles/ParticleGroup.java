package app.skeleton.particles;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.game.GameMain;

/**
 * Group holding a single particle effect actor
 */
public class ParticleGroup extends Group implements Pool.Poolable, Disposable {


    /**
     * The only child of this group; every setter forwards to it.
     */
    private final ParticleEffectActor effectActor;

    private ParticleFactory listener;

    /**
     * Creates a group around a copy of the given effect.
     *
     * @param     effect the particle effect

     */
    public ParticleGroup(ParticleEffect effect) {

        // ParticleEffectActor copies the effect, so changes made here never reach the effect
        // passed in.
        effectActor = new ParticleEffectActor(effect);
        addActor(effectActor);
    }

    public void notifyListener () {

        // Does nothing when no listener is set.
        if (listener != null) listener.onNotify(this);
    }

    /**
     * @return true if the effect is complete.
     */


    public boolean isComplete() {

        return effectActor.isEffectComplete();
    }



    @Override
    public void dispose() {

        effectActor.dispose();
    }


    public void setAdditive(boolean additive) {

        // Applies to every emitter of the copied effect.
        for (ParticleEmitter emitter : effectActor.getEffect().getEmitters()) emitter.setAdditive(additive);
    }


    public void setAttached(boolean attached) {

        for (ParticleEmitter emitter : effectActor.getEffect().getEmitters()) emitter.setAttached(attached);
    }


    public void setEffectPosition(float x, float y) {

        effectActor.setEffectPosition(x, y);
    }


    public ParticleEffect getEffect () {

        return effectActor.getEffect();
    }


    public void setContinuous(boolean continuous) {

        for (ParticleEmitter emitter : effectActor.getEffect().getEmitters()) emitter.setContinuous(continuous);
    }


    public void setListener (ParticleFactory listener) {

        this.listener = listener;
    }


    /**
     * Resets the particle effect.
     */
    @Override
    public void reset() {

        effectActor.reset();
    }


    /**
     * Scales the effect actor.
     */
    @Override
    public void setScale(float scaleFactor) {

        // Only the inner actor is scaled; the group's own scale is left unchanged.
        effectActor.setScale(scaleFactor);
    }


    /**
     * Sets the x scale of the effect actor.
     */
    @Override
    public void setScaleX(float scaleFactor) {

        effectActor.setScaleX(scaleFactor);
    }


    /**
     * Sets the y scale of the effect actor.
     */
    @Override
    public void setScaleY(float scaleFactor) {

        effectActor.setScaleY(scaleFactor);
    }


    private class ParticleEffectActor extends Actor implements Pool.Poolable, Disposable {

        float delta;
        private final ParticleEffect effect;

        private ParticleEffectActor(ParticleEffect effect) {
            this.effect = new ParticleEffect(effect);
        }


        private boolean isEffectComplete() {

            return effect.isComplete();
        }

        private ParticleEffect getEffect() {

            return effect;
        }


        @Override
        public void act(float delta) {

            // Only stores delta; the effect advances in draw, and draw then sets delta to 0 so a
            // second draw without act adds no time.
            this.delta = delta;
        }


        @Override
        public void dispose() {

            // The copy is disposed first and then handed to the asset loader.
            effect.dispose();
            GameMain.getAssetLoader().freeEffect(effect);
        }


        /**
         * A listener must be set before the first draw, because followsActor is called without a
         * null check.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {

            //when the listener asks for it, the effect follows this actor
            if (ParticleGroup.this.listener.followsActor()) {

                setAdditive(true);
                effect.setPosition(getX(), getY());
            }

            effect.draw(batch, delta);
            delta = 0;
        }


        @Override
        public void setScale(float scaleXY) {

            // scaleEffect multiplies the effect's current scale, so it gets the change from the
            // actor's scale: two calls with 2 leave both at 2.
            effect.scaleEffect(scaleXY / getScaleX());
            super.setScale(scaleXY);
        }


        @Override
        public void setScale(float scaleX, float scaleY) {

            // A motion factor of 1 leaves the emitters' motion values unscaled.
            effect.scaleEffect(scaleX / getScaleX(), scaleY / getScaleY(), 1f);
            super.setScale(scaleX, scaleY);

        }


        public void setEffectPosition(float x, float y) {

            effect.setPosition(x, y);
        }


        @Override
        public void reset() {

            // This also undoes the effect's scaling, so the actor's scale starts over with it.
            effect.reset();
            super.setScale(1);
        }
    }
}
