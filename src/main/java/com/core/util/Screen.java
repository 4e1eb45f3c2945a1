/*
 * Owns the single Stage, its stretched viewport and the input chain, all static, so setup must run
 * before any other member is used. Input goes to the stage first; unhandled key events then go to
 * BaseGame's current screen. BaseScreen drives act, clear and draw each frame, and setLayer stacks
 * groups under the stage root in Layer order.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.EnumMap;

/**
 * The single scene2d stage, its virtual size and its layers.
 */
public final class Screen {
    private static Viewport viewport;
    private static Stage stage;
    private static InputProcessor input;
    /**
     * Scales the stage's act delta: 1 means real time and 0 freezes actions.
     */
    private static float timeScale = 1f;
    private static final EnumMap<Layer, Group> layers = new EnumMap<>(Layer.class);

    private Screen() {
    }

    /**
     * Virtual size width x height stretched over the window; the callers pass 0 for both offsets.
     */
    public static void setup(float width, float height, float offsetX, float offsetY) {
        viewport = new StretchViewport(width, height);
        // Passing true centres the camera on the virtual area, so 0,0 is its bottom-left corner.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        stage = new Stage(viewport);
        // the stage first, then key events for the current screen
        input = new InputMultiplexer(stage, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                BaseScreen screen = currentScreen();
                return screen != null && screen.keyDown(keycode);
            }

            @Override
            public boolean keyUp(int keycode) {
                BaseScreen screen = currentScreen();
                return screen != null && screen.keyUp(keycode);
            }
        });
        Gdx.input.setInputProcessor(input);
    }

    private static BaseScreen currentScreen() {
        return ((BaseGame) Gdx.app.getApplicationListener()).getScreen();
    }

    public static InputProcessor getInputProcessor() {
        return input;
    }

    public static float getWidth() {
        return viewport.getWorldWidth();
    }

    public static float getHeight() {
        return viewport.getWorldHeight();
    }

    public static Stage getStage() {
        return stage;
    }

    /**
     * Binds group to the layer, replacing the group bound before. Actors added to the stage
     * directly stay above the layers.
     */
    public static void setLayer(Layer layer, Group group) {
        // EnumMap.put returns the group bound before, which is removed from the stage unless it is
        // the same group.
        Group old = layers.put(layer, group);
        if (old != null && old != group) {
            old.remove();
        }
        // A group that is already under the root keeps its place.
        if (group.getParent() != stage.getRoot()) {
            // This counts the bound layers below this one; the new group is already in the map but
            // not counted. That count becomes the child index, so each layer sits above those with
            // lower ordinals. With only ui bound the index is 0, which puts the group beneath
            // everything added to the root directly.
            int index = 0;
            for (Layer l : layers.keySet()) {
                if (l.ordinal() < layer.ordinal()) index++;
            }
            stage.getRoot().addActorAt(index, group);
        }
    }

    /**
     * Multiplier on the stage's act delta.
     */
    public static void setTimeScale(float scale) {
        timeScale = scale;
    }

    public static void clear() {
        ScreenUtils.clear(0, 0, 0, 1);
    }

    public static void draw() {
        // Applying the viewport first makes the stage draw into the stretched area.
        viewport.apply();
        stage.draw();
    }

    static void act() {
        // The delta is capped at 1/30 s before scaling, so a long frame does not make actions
        // jump: a 0.1 s frame at scale 0.5 acts by about 0.0167 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f) * timeScale);
    }

    static void resize(int width, int height) {
        // Refits the virtual area to the new window size and re-centres the camera.
        viewport.update(width, height, true);
    }
}
