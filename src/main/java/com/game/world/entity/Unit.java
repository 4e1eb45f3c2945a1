/*
 * Base behaviour for damageable, animated physics actors: health, one status effect at a time with
 * a colour-flash action, an optional draw tint, and a death sequence. Damage goes through
 * takeDamage, which flashes HURT and calls die when health reaches zero. die limits collisions to
 * category 1, plays the death animation and then finishes the actor one second later through its
 * parent. reset and setup restore the same per-life defaults, so a pooled instance starts alive
 * and without an effect.
 */
package com.game.world.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.core.util.BatchColor;
import com.game.world.action.FlashColorAction;
import com.game.world.types.StatusEffect;

import app.physics.FlashableActor;

public abstract class Unit extends FlashableActor {

    public enum UnitState {
        MOVING, DEAD, ATTACK, HURT;
    }

    private UnitState state;

    protected float health;
    protected float maxHealth;
    private boolean dead;
    float knockback;
    protected boolean flipped;
    protected float attackRange;
    protected float attackDamage;
    protected Vector2 bodyOffset;
    int level = 1;

    protected String idleAnim = "idle";
    protected String moveAnim = "move";
    protected String deathAnim = "died";
    public Fixture fixture;

    private StatusEffect effect;
    FlashColorAction currentAction;
    private Color tint = null;

    /**
     * The delay is queued on the parent rather than on this actor, so clearing this actor's
     * actions does not cancel the one-second wait before finish().
     */
    private void removeAfterDelay() {
        getParent().addAction(Actions.delay(1.0f, Actions.run(this::finish)));
    }

    @Override
    public void reset() {
        super.reset();
        dead = false;
        collided = false;
        inWorld = false;
        useOffsetX = true;
        useOffsetY = true;
        effect = StatusEffect.NONE;
        tint = null;
    }

    @Override
    public void setup(String name, String region) {
        super.setup(name, region);
        dead = false;
        collided = false;
        inWorld = false;
        useOffsetX = true;
        useOffsetY = true;
        effect = StatusEffect.NONE;
        tint = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (tint != null) {
            BatchColor.begin(batch, tint);
            super.draw(batch, parentAlpha);
            BatchColor.end(batch);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public void addEffect(StatusEffect newEffect, float duration) {
        addEffectFor(newEffect, duration, true);
    }

    /**
     * A change of effect first resets the stored effect to NONE. Any running flash is then
     * removed, so currentAction never holds more than one FlashColorAction. The new effect is
     * assigned directly, which bypasses the INVINCIBLE check in applyEffect.
     */
    public void addEffectFor(StatusEffect newEffect, float duration, boolean loop) {
        if (newEffect != getEffect()) setEffect(StatusEffect.NONE);
        if (currentAction != null) {
            removeAction(currentAction);
            currentAction = null;
        }

        effect = newEffect;
        addAction(currentAction = FlashColorAction.create(newEffect, duration, Interpolation.pow2Out, loop));
    }

    /**
     * White is restored only when a flash action was removed; with no flash running, the colour is
     * left as it is.
     */
    public void resetEffect() {
        setEffect(StatusEffect.NONE);
        if (currentAction != null) {
            removeAction(currentAction);
            currentAction = null;
            setColor(Color.WHITE);
        }
    }

    protected void die() {
        if (isDead()) return;
        clearActions();
        setDead(true);
        setState(UnitState.DEAD);
        useOffsetX = false;
        useOffsetY = false;
        setVelocity(0, 0);

        // Every fixture's mask is set to 1, so the corpse collides only with category-1 fixtures,
        // such as ones left on the Box2D default filter. Waking the body makes a resting body pick
        // up the change.
        for (Fixture f : body.getFixtureList()) {
            Filter filter = f.getFilterData();
            filter.maskBits = 1;
            f.setFilterData(filter);
        }
        body.setAwake(true);
        setPooled(true);
        playAnimation(deathAnim, () -> removeAfterDelay());
    }

    public UnitState getState() {
        return state;
    }

    public StatusEffect getEffect() {
        return effect;
    }

    public void takeDamage(float damage) {
        if (isDead()) return;
        // Health is clamped at zero. With 5 health, 8 damage leaves 0, which runs resetEffect and
        // then die; once the unit is dead, further hits are ignored.
        health = Math.max(0f, health - damage);
        addEffect(StatusEffect.HURT, 0.2f);

        if (health == 0) {
            resetEffect();
            die();
        }
    }

    public boolean isDead() {
        return dead;
    }

    public void setState(UnitState st) {
        this.state = st;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }


    /**
     * When blocked is true, an INVINCIBLE unit refuses a reset to NONE. setEffect always passes
     * false, so it never blocks.
     */
    public void applyEffect(StatusEffect value, boolean blocked) {
        if (blocked && this.effect == StatusEffect.INVINCIBLE && value == StatusEffect.NONE)
            return;
        this.effect = value;
    }

    public void setEffect(StatusEffect value) {
        applyEffect(value, false);
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void setTint(Color color) {
        tint = color;
    }

    public void setKnockback(float knockback) {
        this.knockback = knockback;
    }


}
