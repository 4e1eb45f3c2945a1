/*
 * Keeps one current screen and swaps it only at the start of render, so a screen that asks to
 * leave during its own frame finishes that frame first. A swap hides the old screen, makes the new
 * one current, calls enter and then show, and renders the new screen in the same frame. resize and
 * dispose go to the current screen only.
 */
package com.core.util;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

/**
 * Holds the current screen. setScreen is deferred to the next render.
 */
public abstract class BaseGame implements ApplicationListener {
    private BaseScreen current;
    private BaseScreen pending;

    /**
     * Null, the current screen and the pending screen are ignored.
     */
    public void setScreen(BaseScreen screen) {
        if (screen == null || screen == current || screen == pending) {
            return;
        }
        // A second request before the next render replaces the first, so the last request wins.
        pending = screen;
    }

    public BaseScreen getScreen() {
        return current;
    }

    @Override
    public void render() {
        if (pending != null) {
            BaseScreen next = pending;
            pending = null;
            if (current != null) {
                current.hide();
            }
            // current before enter and show: their handlers compare it with the screens
            current = next;
            next.enter();
            next.show();
        }
        if (current != null) {
            current.render(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resize(int width, int height) {
        if (current != null) {
            current.resize(width, height);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (current != null) {
            current.dispose();
        }
    }
}
