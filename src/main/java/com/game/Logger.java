/*
 * Writes a message to the libGDX application log under the tag "Game".
 */
package com.game;

import com.badlogic.gdx.Gdx;

public final class Logger {

    private Logger() {
    }

    public static void log(String msg) {
        Gdx.app.log("Game", msg);
    }
}
