/*
 * Represents a level that either owns a standalone WorldCamera (no-arg constructor) or loads a map
 * through MapManager (name constructor), and in both cases listens for touches on the shared
 * stage. Each listener converts the stage touch into world coordinates in the static touchPos. The
 * map version then hit-tests the renderer's layers and calls onStep on a hit PhysicsActor. The
 * anonymous listener holds its Level, so the stage keeps both reachable until dispose detaches it.
 */
package com.game.gamelogic.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.core.util.Screen;
import com.game.GameMain;
import com.game.world.MapManager;
import com.game.world.WorldCamera;

import app.physics.PhysicsActor;

public class Level {

    public float startX;
    public float startY;
    WorldCamera worldCamera;
    MapManager map;
    /** Added to the shared stage by each constructor and removed from it by dispose. */
    InputListener touchListener;

    /**
     * Static and so shared by every Level: each touch overwrites it, and it keeps the last
     * converted point.
     */
    static Vector2 touchPos = new Vector2();

    public Level() {
        worldCamera = new WorldCamera();
        worldCamera.setup(Screen.getWidth(), Screen.getHeight());

        touchListener = new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchPos.set(x, y);
                // Stage y grows upward while unproject expects screen y growing downward, so y is
                // flipped first.
                touchPos.y = Screen.getHeight() - touchPos.y;
                touchPos.scl(GameMain.uiScale);
                // unproject converts in place and returns the same vector, so this reassignment
                // keeps touchPos on that vector.
                touchPos = worldCamera.getViewport().unproject(touchPos);
                return true;
            }

        };
        Screen.getStage().addListener(touchListener);
    }

    public void dispose()
    {
        Screen.getStage().removeListener(touchListener);
        // map is null for a level built with the no-arg constructor.
        if (map != null) map.dispose();
    }

    public MapManager getMap() {
        return map;
    }

    public WorldCamera getWorldCamera() {
        return worldCamera;
    }

    public void setLevelStartPoint(float startX, float startY)
    {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * This constructor does not set worldCamera, so getWorldCamera returns null for a level
     * built from a map name.
     */
    public Level(String mapName) {

        map = new MapManager();
        map.loadMap(mapName, Screen.getWidth(), Screen.getHeight());

        touchListener = new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchPos.set(x, y);
                touchPos.y = Screen.getHeight() - touchPos.y;
                touchPos.scl(GameMain.uiScale);
                touchPos = map.getViewport().unproject(touchPos);
                // Uses the renderer shared by all MapManager instances, which the loadMap call
                // above has pointed at this level's map.
                Actor hitObj = MapManager.getRenderer().hitTest(touchPos.x, touchPos.y);
                if (hitObj instanceof PhysicsActor)
                {
                    PhysicsActor hitEntity = (PhysicsActor)hitObj;
                    hitEntity.onStep();
                }
                return true;
            }

        };
        Screen.getStage().addListener(touchListener);
    }
}
