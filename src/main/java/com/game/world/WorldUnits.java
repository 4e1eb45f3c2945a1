/*
 * Holds the fixed scale between screen pixels and Box2D world units.
 */
package com.game.world;

public final class WorldUnits {
    /**
     * Pixels per Box2D unit, the same as WorldCamera.pixelsPerUnit.
     */
    public static final float SCALE = 48f;

    private WorldUnits() {
    }
}
