/*
 * A read-only view of the three on/off settings: music, sound and vibration.
 */
package com.core.model.prefs;

public interface SettingAdapter {
    boolean musicOn();

    boolean soundOn();

    boolean vibrateOn();
}
