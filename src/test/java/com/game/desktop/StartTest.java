/*
 * Startup tests. After launch, the home HUD roots must be attached and visible and the player must
 * have a generated name. A money change made in the running game must come back from a fresh
 * SessionHandler load. A separate test checks that the grave key toggles the debug console.
 */
package com.game.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.core.model.Session;
import com.core.utils.SessionHandler;
import com.game.GameHarness;
import com.game.GameMain;

public class StartTest {
    @Test
    public void firstLaunchShowsHomeAndKeepsTheSession() {
        GameHarness.start();
        GameHarness.run(() -> {
            for (String root : new String[] {"topBar", "footer", "landUI"}) {
                Actor actor = GameMain.getHud().find(root, Actor.class);
                assertNotNull(root, actor);
                assertTrue(root, actor.hasParent() && actor.isVisible());
            }
            Session session = GameMain.getSession();
            // The name must differ from "Player" and contain a space, i.e. a generated multi-word
            // name.
            assertNotEquals("Player", session.profile.name);
            assertTrue(session.profile.name.contains(" "));
            // 321 is added so the loaded copy is compared against a changed value; the last block
            // removes it again.
            session.profile.addMoney(321);
        });
        // A new start reads what the running game saved.
        Session[] loaded = new Session[1];
        // load answers through a callback, so the result goes into a one-element array that
        // waitUntil polls for up to 5.
        GameHarness.run(() -> new SessionHandler().load(s -> loaded[0] = s));
        GameHarness.waitUntil(() -> loaded[0] != null, 5);
        GameHarness.run(() -> {
            assertEquals(GameMain.getSession().profile.money, loaded[0].profile.money, 0);
            assertEquals(GameMain.getSession().profile.name, loaded[0].profile.name);
            GameMain.getSession().profile.addMoney(-321);
        });
    }

    @Test
    public void graveKeyTogglesTheDebugConsole() {
        GameHarness.start();
        GameHarness.run(() -> {
            // The console must start hidden; two grave presses through the game's input processor
            // open it and then close it.
            assertFalse(GameMain.debugConsole.isVisible());
            Gdx.input.getInputProcessor().keyDown(Keys.GRAVE);
            assertTrue(GameMain.debugConsole.isVisible());
            Gdx.input.getInputProcessor().keyDown(Keys.GRAVE);
            assertFalse(GameMain.debugConsole.isVisible());
        });
    }
}
