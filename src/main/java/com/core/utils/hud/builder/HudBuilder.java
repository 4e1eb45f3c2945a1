/*
 * Chooses one drawable for an Image: whichever of region, ninePatch or color was called last wins,
 * and newActor wraps it in a new Image. Colour images share one lazily made 1x1 white texture,
 * which each drawable tints and stretches.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/** Builds an Image from an atlas region, a nine-patch or a solid colour. */
public class HudBuilder extends ActorBuilder<Image> {
    private static TextureRegion white;
    private Drawable drawable;

    public static HudBuilder create() {
        return new HudBuilder();
    }

    public HudBuilder region(String region) {
        drawable = new TextureRegionDrawable(findRegion(region));
        return this;
    }

    public HudBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        drawable = new NinePatchDrawable(new NinePatch(findRegion(region), left, right, top, bottom));
        return this;
    }

    /** Colour and alpha go into the drawable, so the actor colour stays white. */
    public HudBuilder color(String hex, float alpha) {
        // Color.valueOf reads RRGGBB or RRGGBBAA; any alpha in the string is then replaced by the
        // alpha argument.
        Color color = Color.valueOf(hex);
        color.a = alpha;
        // The Image takes its drawable's preferred size, which is 1x1 here, so a colour image
        // needs size() to cover an area.
        drawable = new TextureRegionDrawable(whitePixel()).tint(color);
        return this;
    }

    private static TextureRegion whitePixel() {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new TextureRegion(new Texture(pixmap));
            // The texture keeps its own copy of the pixels, so the pixmap can be disposed once the
            // texture exists.
            pixmap.dispose();
        }
        return white;
    }

    @Override
    protected Image newActor() {
        return new Image(drawable);
    }
}
