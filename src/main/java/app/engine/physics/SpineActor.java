/*
 * Draws a physics actor as one atlas region whose centre sits on the actor position, converted
 * from world units to pixels. setAtlas must be called before the first draw.
 */
package app.engine.physics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.world.WorldCamera;

import app.physics.PhysicsActor;

/**
 * Physics actor drawn as one atlas region, centred on the body position in pixels, scaled by the
 * actor scale and rotated by the body angle.
 */
public class SpineActor extends PhysicsActor {
    private TextureRegion region;

    public void setAtlas(TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float w = region.getRegionWidth();
        float h = region.getRegionHeight();
        // The position is multiplied into pixels, then shifted back by half the region so the
        // centre lands there. For example, with 32 pixels per unit, a 64-pixel-wide region at x =
        // 3 starts at 96 − 32 = 64.
        float x = getX() * WorldCamera.pixelsPerUnit - w / 2;
        float y = getY() * WorldCamera.pixelsPerUnit - h / 2;
        // The origin is half the region size, so scale and rotation pivot about the centre.
        batch.draw(region, x, y, w / 2, h / 2, w, h, getScaleX(), getScaleY(), getRotation());
    }
}
