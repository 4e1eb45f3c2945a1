/*
 * Looks up text by key in the asset bundle chosen by the session's language setting.
 */
package com.game.ui;

import com.game.GameMain;

/**
 * Text of the current language.
 */
public final class Localizer {

    private Localizer() {
    }

    public static String get(String key) {
        return GameMain.getAssetLoader().getBundle(GameMain.getSession().setting.getI18nKey()).get(key);
    }
}
