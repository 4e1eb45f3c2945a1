/*
 * Records the regions, tint and start value of a ProgressBar. newActor builds the bar and shows
 * the value at once, without animation, clamped to 0..100. background() and foreground() must be
 * called first, since the bar reads the sizes of both regions.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.core.utils.hud.ProgressBar;

public class ProgressBuilder extends ActorBuilder<ProgressBar> {
    private TextureRegion background, foreground;
    /**
     * White leaves the background in its own colours.
     */
    private Color tint = Color.WHITE;
    private float value;

    public static ProgressBuilder create() {
        return new ProgressBuilder();
    }

    public ProgressBuilder background(String region) {
        background = findRegion(region);
        return this;
    }

    public ProgressBuilder foreground(String region) {
        foreground = findRegion(region);
        return this;
    }

    /** hex as given by Color.toString() (RRGGBBAA). */
    public ProgressBuilder tint(String hex) {
        tint = Color.valueOf(hex);
        return this;
    }

    public ProgressBuilder value(float value) {
        this.value = value;
        return this;
    }

    @Override
    protected ProgressBar newActor() {
        ProgressBar bar = new ProgressBar(background, foreground, tint);
        bar.setProgress(value, false);
        return bar;
    }
}
