/*
 * Shows a value from 0 to 100 as a foreground image cropped to that share of its width, over a
 * tinted background that sets the bar's size. setProgress either applies the clamped value at once
 * or animates to it over 0.2 seconds. Both routes end in showProgress, which keeps progress, the
 * region width and the image width in step.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A bar the size of its background region. The tint colours the background; the foreground is
 * cropped from the left to the progress (0..100).
 */
public class ProgressBar extends HudGroup {
    private final TextureRegion fillRegion;
    private final Image fill;
    private final int fullWidth;
    private float progress;

    public ProgressBar(TextureRegion background, TextureRegion foreground, Color tint) {
        super(background.getRegionWidth(), background.getRegionHeight());
        Image back = new Image(background);
        back.setColor(tint);
        addActor(back);
        // A copy, so narrowing it leaves the original region, which other images may use,
        // untouched.
        fillRegion = new TextureRegion(foreground);
        fullWidth = foreground.getRegionWidth();
        fill = new Image(fillRegion);
        addActor(fill);
    }

    public void setProgress(float value, boolean animate) {
        final float end = MathUtils.clamp(value, 0, 100);
        // Removes every action on the bar, including a running animation, so the next animation
        // starts from the last value shown.
        clearActions();
        if (!animate) {
            showProgress(end);
            return;
        }
        final float start = progress;
        addAction(new TemporalAction(0.2f) {
            @Override
            protected void update(float percent) {
                showProgress(start + (end - start) * percent);
            }
        });
    }

    private void showProgress(float value) {
        progress = value;
        // Example: fullWidth 200 and value 37.5 give round(75), so the fill is 75 pixels wide.
        int width = Math.round(fullWidth * value / 100);
        fillRegion.setRegionWidth(width);
        fill.setWidth(width);
    }
}
