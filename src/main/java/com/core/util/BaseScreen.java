/*
 * The base for screens that share the static Screen stage. Each frame runs update, acts the stage,
 * clears, draws the stage and then runs postRender, and every step can be overridden.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;

/**
 * A game screen. The game makes it current, then calls enter() and show(); hide() when it leaves.
 * Key events of the current screen come through Screen.getInputProcessor().
 */
public abstract class BaseScreen extends InputAdapter {

    /**
     * Activation hook, runs before show().
     */
    public void enter() {
    }

    public void show() {
    }

    public void hide() {
    }

    public void render(float delta) {
        update();
        preRender();
        // Clearing comes after update and preRender, so changes they make to the stage show in
        // this frame.
        Screen.clear();
        Screen.draw();
        postRender();
    }

    /**
     * Per-frame logic.
     */
    public void update() {
    }

    /**
     * Acts the stage by the frame delta times the Screen time scale.
     */
    public void preRender() {
        Screen.act();
    }

    public void postRender() {
    }

    public void resize(int width, int height) {
        Screen.resize(width, height);
    }

    public void dispose() {
    }

    /**
     * The switch goes through BaseGame.setScreen, so it happens at the next render, not during
     * this call.
     */
    public void goToScreen(BaseScreen screen) {
        ((BaseGame) Gdx.app.getApplicationListener()).setScreen(screen);
    }
}
