/*
 * Starts the desktop build. game() builds GameMain with the desktop platform object and an
 * UnpaidPurchaseManager, and config() describes the window and where the preferences live.
 */
package com.game.desktop;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.game.GameMain;

public class DesktopLauncher {
    /** Folder under the user's home for the saved session and settings (tests use their own). */
    public static final String PREFS_DIR = System.getProperty("game.prefs", ".prefs/");

    public static void main(String[] args) {
        new Lwjgl3Application(game(), config());
    }

    public static GameMain game() {
        GameMain game = new GameMain(new DesktopSdk());
        // Assigned after the constructor returns, so the constructor cannot see it.
        game.purchaseManager = new UnpaidPurchaseManager();
        return game;
    }

    public static Lwjgl3ApplicationConfiguration config() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Battle");
        // Portrait, as on a phone.
        config.setWindowedMode(405, 720);
        config.setForegroundFPS(60);
        config.setPreferencesConfig(PREFS_DIR, FileType.External);
        return config;
    }
}
