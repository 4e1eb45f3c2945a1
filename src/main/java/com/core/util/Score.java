/*
 * Session helpers: one adds points to the current run and one vibrates when the player allows it.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;
import com.game.GameMain;

public final class Score {

    private Score() {
    }

    /**
     * Adds to the score of the current run (PlayData is reset per run).
     */
    public static void add(int points) {
        GameMain.getSession().playData.score += points;
    }

    public static void vibrate(int ms) {
        // The session's vibration setting gates every vibration.
        if (GameMain.getSession().vibrateOn()) {
            Gdx.input.vibrate(ms);
        }
    }
}
