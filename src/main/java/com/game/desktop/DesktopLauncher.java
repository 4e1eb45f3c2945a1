package com.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.game.GameMain;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Battle");
        // Portrait, as on a phone.
        config.setWindowedMode(405, 720);
        config.setForegroundFPS(60);
        GameMain game = new GameMain(new DesktopSdk());
        game.purchaseManager = new UnpaidPurchaseManager();
        new Lwjgl3Application(game, config);
    }
}
