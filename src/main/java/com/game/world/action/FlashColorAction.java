package com.game.world.action;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.badlogic.gdx.utils.Null;

import com.game.world.entity.Unit;
import com.game.world.types.StatusEffect;

/**
 * A complex {@link RelativeTemporalAction} designed to apply visual effects to a {@link Unit} (or similar actor)
 * by manipulating the actor's {@link Color} tint. This action supports various effects, including continuous flashing,
 * fading in/out, color cycling, and permanent grayscale tint.
 *
 *<p><b>Key Functions:</b></p>
 * * **State/Effect Mapping:** Automatically determines the {@code FlashMode} and visual effect to apply based on the
 * configured {@code StatusEffect} (e.g., {@code HURT}, {@code INVINCIBLE}, {@code IMMORTAL}).
 * * **Effect Implementation:** Contains logic for administering **Color Cycle** (interpolating between a palette of
 * colors), **Flash** (simple toggling between {@code tint} and {@code alpha=0.1F}), and **Fade** effects.
 * * **State Management:** Sets the corresponding {@code StatusEffect} on the target actor and guarantees proper
 * cleanup by resetting the actor's color and setting the status to {@code NONE} in {@link #end()}.
 * * **Utility:** Provides repeatable effects (**{@code looping}**) and visual feedback for game events.
 */
public class FlashColorAction extends RelativeTemporalAction {
    @Null
    private Unit character;
    StatusEffect flashType ;
    boolean looping;
     FlashMode mode;
    /**
     * Duration is in seconds and the interpolation may be null. The action is pooled, so begin
     * re-applies all per-run state.
     */
    public static FlashColorAction create(StatusEffect effectType, float duration, @Null Interpolation interpolation, boolean looping ) {
        FlashColorAction action = Actions.action(FlashColorAction.class);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        action.flashType = effectType;
        action.looping = looping;
        return action;
    }
    public enum FlashMode {
        FLASH,
        FADE,
        GRAY,
        COLORLERP
    }

    Color tint = null;
     float flashInterval = 0.065f;
     boolean toggleOn = false;
     float flashAlpha = 0.4f;

     boolean fadingIn = true;
     float fadeStep = 0.05f;

    Color[] colors = {
            Color.RED,
            Color.ORANGE,
            Color.YELLOW,
            Color.GREEN,
            Color.BLUE,
            Color.PURPLE,
            Color.PINK
    };

    Color
            colorFrom=null, colorTo=null;

    int colorIndex = 1;
    float
            colorInterval = 0.07f,
            timer = 0f,
             maxAlpha = 0.7f;


    // toggles the tint alpha between flashAlpha and 0.1
    private void toggleFlash() {
        // toggleOn starts false, so the first toggle dims the tint to 0.1 and the second raises it
        // to flashAlpha.
        tint.a = toggleOn ? flashAlpha : 0.1f;
        toggleOn = !toggleOn;
        character.setTint(tint);
    }

    @Override
    protected void begin() {
        super.begin();
        // The mode is reset on every start because pooled instances keep their mode from the
        // previous use.
        mode = FlashMode.FLASH;
        character = (Unit) target;
        character.setEffect(flashType);
        tint = Color.WHITE.cpy();

        // ENEMY_RED and HURT flash, IMMORTAL turns dark gray, and INVINCIBLE or any other type
        // cycles white and red. FADE is never chosen here.
        if (flashType == StatusEffect.ENEMY_RED) {
            startFlash(Color.RED, 0.065f, 0.4f);
        } else if (flashType == StatusEffect.IMMORTAL) {
            startGray(Color.DARK_GRAY);
        } else if (flashType == StatusEffect.HURT) {
            startFlash(Color.WHITE, 0.065f, 0.8f);
        } else if (flashType == StatusEffect.INVINCIBLE) {
            startColorCycle(new Color[]{Color.WHITE, Color.RED}, 0.07f, 0.7f);
        } else {
            startColorCycle(new Color[]{Color.WHITE, Color.RED}, 0.07f, 0.7f);
        }
    }
    void startColorCycle(Color[] colors, float interval, float alpha) {
        // With fewer than two colors the mode stays FLASH with a white tint.
        if(colors.length <2)
        { System.out.println("color array length incorrect");
            return;
        }
        mode = FlashMode.COLORLERP;
        this.colors = colors;
        // The colors are copied because lerp changes colorFrom in place. Without the copy, shared
        // constants such as Color.WHITE would be altered.
        this.colorFrom =colors[0].cpy();
        this.colorTo = colors[1].cpy();
        this.colorIndex = 0;
        this.colorInterval = interval;
        this.maxAlpha =alpha;
        this.timer = 0;
    }
    void startFlash(Color color, float interval, float alpha) {
        this.tint = color.cpy();
        this.flashInterval = interval;
        this.flashAlpha =alpha;
        // The timer starts at a full interval, so the first toggle comes one interval after the
        // start.
        this.timer = this.flashInterval;
        mode = FlashMode.FLASH;
    }
    void startGray(Color color ) {
        this.mode = FlashMode.GRAY;
        this.tint = color.cpy();
    }

    @Override
    protected void end() {
        super.end();
        // Restores a white color, clears the status effect and removes the tint. This relies on
        // character having been set in begin.
        character.setColor(Color.WHITE);
        character.applyEffect(StatusEffect.NONE, true);
        character.setTint(null);
    }

    void updateColorCycle(float delta) {
        timer += delta;
        if (timer > colorInterval) {
            // From here colorFrom is the same object as the previous colorTo.
            colorFrom = colorTo;
            timer = 0f;
            colorIndex++;
            if (colorIndex >= colors.length) colorIndex = 0;
            colorTo = colors[colorIndex].cpy();
        }

        float t = timer / colorInterval;
        // lerp returns colorFrom itself, so tint and colorFrom are one object after this line. t
        // runs from 0 to 1 across an interval, for example 0.035 / 0.07 = 0.5.
        tint = colorFrom.lerp(colorTo, t);
        tint.a = maxAlpha;
        character.setTint(tint);
    }

    void updateFade(float delta) {
        float alpha = tint.a;
        if(fadingIn)
            alpha += fadeStep;
        else
            alpha -= fadeStep;
        // Alpha bounces between 0 and 1 in steps of 0.05 per frame, whatever the delta, so about
        // 20 frames each way.
        if (alpha < 0f) {
            fadingIn = !fadingIn;
            System.out.println("in out");
            alpha = 0f;
        } else if (alpha > 1f) {
            fadingIn = !fadingIn;
            System.out.println("in out 2");
            alpha = 1f;
        }
        tint.a = alpha;
        character.setTint(tint);
    }

    void updateFlash(float delta) {
        timer -= delta;
        // Check if it's time to dim next
        if (looping && timer <= 0) {
            timer = flashInterval;
            toggleFlash();
        }
    }
    void updateGray() {
        tint.a = 1;
        character.setTint(tint);
    }

    @Override
    protected void updateRelative(float percentDelta) {
        // Effects run on the real frame time from Gdx.graphics. They ignore percentDelta, and with
        // it the interpolation and any time scaling passed to act.
        float delta = Gdx.graphics.getDeltaTime();

        if (mode == FlashMode.COLORLERP) {
            updateColorCycle(delta);
        } else if (mode == FlashMode.FLASH) {
            updateFlash( delta);
        } else if (mode == FlashMode.FADE) {
            updateFade(delta);
        } else if (mode == FlashMode.GRAY) {
            updateGray( );
        }
    }
}
