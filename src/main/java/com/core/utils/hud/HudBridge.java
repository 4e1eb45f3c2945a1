/*
 * Holds the HudManager that the builders reach through it.
 */
package com.core.utils.hud;

/** Gives the builders a reference to the HUD. */
public class HudBridge {
    final HudManager hud;

    public HudBridge(HudManager hud) {
        this.hud = hud;
    }
}
