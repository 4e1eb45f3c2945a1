/*
 * Saves and restores the session through a libGDX Json serializer and a single Preferences string.
 */
package com.core.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.core.model.Session;
import com.game.GameMain;

import java.util.function.Consumer;

/**
 * Keeps the session as JSON in libGDX Preferences (transient fields are not written).
 */
public class SessionHandler {
    private static final String KEY = "session";
    private final Json json = new Json();

    private Preferences prefs() {
        return Gdx.app.getPreferences("session");
    }

    /**
     * Reads the saved session, or a default one, repairs it and hands it over on the render
     * thread.
     */
    public void load(Consumer<Session> onLoaded) {
        String saved = prefs().getString(KEY, null);
        // A missing key yields the default session; a present one is parsed into a new Session.
        Session session = saved == null ? Session.ofDefault() : json.fromJson(Session.class, saved);
        session.reBalance();
        // The callback runs on the render thread after load has returned, never inside load.
        Gdx.app.postRunnable(() -> onLoaded.accept(session));
    }

    /**
     * Saves the current session.
     */
    public void refresh() {
        Preferences prefs = prefs();
        prefs.putString(KEY, json.toJson(GameMain.getSession()));
        // flush writes the preferences to storage; until then the put is held only in memory.
        prefs.flush();
    }
}
