/*
 * Builds an orthographic camera and ExtendViewport in world units as MapManager does, but always
 * with the remote zoom scale since no map property is read; setup must run before the getters
 * return non-null or update is called.
 */
package com.game.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class WorldCamera {
    public static float pixelsPerUnit = 48.0f;

    private OrthographicCamera camera;

    private Viewport viewport;

    public OrthographicCamera getCamera() {
        return camera;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void setup(float width, float height) {
        camera = new OrthographicCamera();
        float zoomCam = GameConfig.getZoomMapScale();

        viewport = new ExtendViewport(width / (pixelsPerUnit * zoomCam), height / (pixelsPerUnit * zoomCam), camera);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(viewport.getWorldWidth() / 2.0f, viewport.getWorldHeight() / 2.0f, 0);
    }

    /**
     * dt is ignored; this only recomputes the camera matrices.
     */
    public void update(float dt){
        camera.update();
    }
}
