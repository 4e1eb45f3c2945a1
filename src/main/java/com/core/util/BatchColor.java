/*
 * Saves a batch's colour, applies a tint, and restores the saved colour when end is called.
 */
package com.core.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Tints a batch between begin and end; calls are not nested.
 */
public final class BatchColor {
    private static final Color saved = new Color();

    private BatchColor() {
    }

    public static void begin(Batch batch, Color color) {
        // copied, because SpriteBatch returns its live colour
        saved.set(batch.getColor());
        batch.setColor(color);
    }

    public static void end(Batch batch) {
        // Restores whatever the matching begin saved, from the one shared slot.
        batch.setColor(saved);
    }
}
