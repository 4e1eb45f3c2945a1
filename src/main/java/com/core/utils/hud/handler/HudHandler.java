/*
 * Callback interface that HudManager calls, by handler name, for bound clicks and for sent events.
 */
package com.core.utils.hud.handler;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** Receives HUD events. source is the clicked actor for bound clicks, null for sendEvent. */
public interface HudHandler {
    void handleEvent(Actor source, String event, int param, Object data);
}
