/*
 * Loads a Tiled map by name, builds an ExtendViewport in world units for it and points the single
 * static GameMapRenderer at it, creating the renderer on the first load and reusing it afterwards.
 * Each load then attaches a fresh LayerGroup to every UiLayer, scaled by 1/pixelsPerUnit so actor
 * sizes in pixels fit the map's world units. dispose empties those layers and releases the map, so
 * it must follow loadMap.
 */
package com.game.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.core.util.LayerGroup;
import com.core.util.Screen;
import com.game.GameMain;
import com.game.world.types.UiLayer;

import app.physics.PhysicsActor;
import app.skeleton.particles.ParticleGroup;

public class MapManager {

    public static float pixelsPerUnit = 48.0f;

    Viewport viewport;
    OrthographicCamera camera;
    TiledMap map;
    static GameMapRenderer renderer;

    private void configureLayer(UiLayer layerType) {
        LayerGroup layer = new LayerGroup();
        layerType.attach(layer);
        layerType.getLayer().setScale(1.0f / pixelsPerUnit);
    }

    private void setupLayers() {
        for (UiLayer layer : UiLayer.values()) {
            configureLayer(layer);
        }
    }

    public static GameMapRenderer getRenderer() {
        return renderer;
    }

    public void dispose() {
        for (UiLayer layer : UiLayer.values()) {
            // The loop keeps taking child 0, so each branch must detach that child from the layer
            // or the loop never advances.
            while (layer.getLayer().hasChildren()) {

                Actor child = layer.getLayer().getChild(0);
                if (child instanceof PhysicsActor) {
                    PhysicsActor physicsObject = (PhysicsActor) child;
                    physicsObject.dispose();
                } else if (child instanceof ParticleGroup) {
                    ParticleGroup particleGroup = (ParticleGroup) child;
                    particleGroup.notifyListener();
                } else {
                    child.remove();
                }
            }
            layer.getLayer().clear();
        }
        map.dispose();
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void loadMap(String mapName, float width, float height) {
        map = GameMain.getAssetLoader().loadTiledMap(mapName);

        float zoomCam = map.getProperties().get("ZoomCamera", 0.0f, Float.class);
        camera = new OrthographicCamera();
        // A ZoomCamera map property of 0 or absent falls back to the remote zoom scale.
        if(zoomCam == 0) zoomCam = GameConfig.getZoomMapScale();

        // World size in units: a 1920-wide screen at 48 pixels per unit and zoom 1 gives 40 units,
        // and zoom 2 gives 20.
        viewport = new ExtendViewport(width / (pixelsPerUnit * zoomCam), height / (pixelsPerUnit * zoomCam), camera);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if (renderer == null) {
            renderer = new GameMapRenderer(map, 1 / pixelsPerUnit, Screen.getStage().getBatch());
        } else {
            renderer.setMap(map);
        }
        // Centring the camera on half the world size puts world origin (0, 0) at the view's
        // lower-left corner.
        camera.position.set(viewport.getWorldWidth() / 2.0f, viewport.getWorldHeight() / 2.0f, 0);
        setupLayers();
    }
}
