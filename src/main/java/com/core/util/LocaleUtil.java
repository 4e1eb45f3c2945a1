/*
 * Maps bundle keys to internal file paths and handles for the i18n bundles.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Base path of a bundle, without locale suffix or extension: "lang_en" gives "i18n/lang_en".
     */
    public static String getBundlePath(String key) {
        return "i18n/" + key;
    }

    public static FileHandle getFile(String path) {
        // An internal handle resolves against the packaged assets and is read-only.
        return Gdx.files.internal(path);
    }
}
