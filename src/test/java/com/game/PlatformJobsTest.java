/*
 * Integration tests that start the game with GameHarness and check its desktop platform services:
 * the purchase manager, the SDK revenue listener, the debug console and loading a Tiled map level
 * into the UI layers. Each test calls GameHarness.start first. Game-side work runs inside
 * GameHarness.run or call blocks, and pause or waitUntil gives frames and callbacks time in
 * between. Shared state that a test changes, such as the removeAd flag, the application logger,
 * remote-config keys or the console's visibility, is put back at the end so later tests see the
 * defaults.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.core.model.Session;
import com.core.model.composite.Profile;
import com.core.util.Screen;
import com.game.desktop.DesktopSdk;
import com.game.desktop.UnpaidPurchaseManager;
import com.game.gamelogic.model.Level;
import com.game.world.MapManager;
import com.game.world.types.UiLayer;

import platform.bridge.AssetLoadListener.RevenueListener;

public class PlatformJobsTest {
    /**
     * Parses the session stored under the "session" preferences key, so the test checks what was
     * persisted and not just the flag in memory.
     */
    static boolean savedRemoveAd() {
        return new Json().fromJson(Session.class, Gdx.app.getPreferences("session").getString("session")).profile.removeAd;
    }

    @Test
    public void storeRestoresNothingAndADeliveredRemoveAdsPurchaseIsKept() {
        GameHarness.start();
        // The cast means the test only holds when the desktop build installs UnpaidPurchaseManager
        // as the purchase manager.
        UnpaidPurchaseManager store = (UnpaidPurchaseManager) GameHarness.call(GameMain::getPurchaseManager);
        GameHarness.run(() -> {
            assertTrue(store.installed());
            GameMain.getSession().profile.removeAd = false;
            // Restore and a plain purchase are both issued while removeAd is false, and 0.2 s
            // later the flag must still be false: on this manager neither path grants the product.
            store.purchaseRestore();
            store.purchase("remove_ads_sku");
        });
        GameHarness.pause(0.2f);
        GameHarness.run(() -> assertFalse(GameMain.getSession().profile.removeAd));
        // Both ad-removal SKUs go through delivery in turn. Each pass first clears the flag and
        // refreshes the UI, so the wait below can only succeed because of that pass's delivery.
        for (String sku : new String[] {"remove_ads_sku", "remove_ads_pack_sku"}) {
            GameHarness.run(() -> {
                GameMain.getSession().profile.removeAd = false;
                GameMain.refreshUi();
                Transaction transaction = new Transaction();
                transaction.setIdentifier(sku);
                store.deliver(transaction);
            });
            // Waits, with a limit of 5, for the in-memory flag; the next line then requires the
            // saved copy to match, with the SKU as the failure message.
            GameHarness.waitUntil(() -> GameMain.getSession().profile.removeAd, 5);
            assertTrue(sku, GameHarness.call(PlatformJobsTest::savedRemoveAd));
        }
        // Leaves ads enabled again so later tests start from the default profile.
        GameHarness.run(() -> {
            GameMain.getSession().profile.removeAd = false;
            GameMain.refreshUi();
        });
    }

    @Test
    public void aPaidAdAddsRevenueAndIsTrackedWithItsFields() {
        GameHarness.start();
        GameHarness.run(() -> {
            RevenueListener listener = ((DesktopSdk) GameMain.getSdk()).getRevenueListener();
            assertNotNull(listener);
            Profile profile = GameMain.getSession().profile;
            double before = profile.totalRevenue;
            List<String> logs = new ArrayList<>();
            ApplicationLogger logger = Gdx.app.getApplicationLogger();
            // Swaps in a logger that records every log call as "tag message"; the finally block
            // puts the original back even when an assertion fails.
            Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    logs.add(tag + " " + message);
                }
            });
            try {
                // 1_500_000 raises totalRevenue by exactly 1.5, so the listener divides the amount
                // by 1,000,000; the later 250_000 adds 0.25, giving before + 1.75.
                listener.onRevenue(1_500_000, "USD", "INTER");
                assertEquals(before + 1.5, profile.totalRevenue, 1e-9);
                assertEquals(1, logs.size());
                String track = logs.get(0);
                assertTrue(track, track.startsWith("DesktopSdk track customAdRevenue {"));
                // The tracked line must carry these fields; the two timeline fields are checked
                // only for their key, not for a value.
                for (String field : new String[] {"revenue=1.5", "currency=USD", "format=INTER", "totalRevenue=" + (before + 1.5),
                        "total_battle=" + GameMain.getSession().level.totalBattle, "currentTimeline=", "currentEnemyTimeline="}) {
                    assertTrue(field, track.contains(field));
                }
                // With trackCustomAdRevenue set to "false" in remote config, the revenue still
                // accumulates but no second log line is written, so logs.size() stays 1.
                GameHarness.remoteConfig().putString("trackCustomAdRevenue", "false");
                listener.onRevenue(250_000, "USD", "BANNER");
                assertEquals(before + 1.75, profile.totalRevenue, 1e-9);
                assertEquals(1, logs.size());
            } finally {
                Gdx.app.setApplicationLogger(logger);
                GameHarness.remoteConfig().remove("trackCustomAdRevenue");
            }
        });
    }

    @Test
    public void debugConsoleListsCommandsAndIsDrawnEachFrame() {
        GameHarness.start();
        // A one-element array lets the lambda-free Action mutate the count. Because act returns
        // false, the action never finishes and stays on the window, counting one call per frame
        // the window acts.
        int[] frames = new int[1];
        Action counter = new Action() {
            @Override
            public boolean act(float delta) {
                frames[0]++;
                return false;
            }
        };
        GameHarness.run(() -> {
            // "help" writes the command list into the console log, which printLogToFile dumps to a
            // temp file so the test can search it as plain text.
            GameMain.debugConsole.execCommand("help");
            FileHandle file = FileHandle.tempFile("console");
            GameMain.debugConsole.printLogToFile(file);
            String log = file.readString();
            file.delete();
            for (String command : new String[] {"help", "logView", "printLog", "exitApp"}) assertTrue(log, log.contains(command));
            // the grave key opens it through the game's input processor
            Gdx.input.getInputProcessor().keyDown(Keys.GRAVE);
            assertTrue(GameMain.debugConsole.isVisible());
            // The counter is attached only after the console is visible, so the frame count
            // measures acting while it is shown.
            GameMain.debugConsole.getWindow().addAction(counter);
        });
        try {
            GameHarness.pause(0.5f);
            // More than 5 act calls in 0.5 s shows the window is updated every frame rather than
            // once.
            assertTrue(GameHarness.call(() -> frames[0]) > 5);
        } finally {
            // The console is hidden and cleared so later tests, such as StartTest's toggle check,
            // find it closed.
            GameHarness.run(() -> {
                GameMain.debugConsole.getWindow().removeAction(counter);
                GameMain.debugConsole.setVisible(false);
                GameMain.debugConsole.clear();
            });
        }
    }

    @Test
    public void mapLevelLoadsItsTiledMapIntoTheLayersAndTheRendererDrawsThem() {
        GameHarness.start();
        String name = "maps/test_level.tmx";
        GameHarness.run(() -> {
            // Stage listener count before the level exists; it must be the same after dispose.
            int listeners = Screen.getStage().getRoot().getListeners().size;
            Level level = new Level(name);
            try {
                MapManager map = level.getMap();
                // assertSame: the renderer draws the very TiledMap instance the asset manager
                // holds for that path, not a second load.
                assertSame(GameMain.getAssetLoader().getManager().get(name, TiledMap.class), MapManager.getRenderer().getMap());
                // The map's ZoomCamera of 2 halves the visible world.
                assertEquals(Screen.getWidth() / (MapManager.pixelsPerUnit * 2), ((ExtendViewport) map.getViewport()).getMinWorldWidth(), 1e-4);
                // One counter per UiLayer, indexed by ordinal; each layer gets a probe actor whose
                // draw call increments its slot.
                int[] drawn = new int[UiLayer.values().length];
                for (UiLayer layer : UiLayer.values()) {
                    assertEquals(layer.name(), layer.getLayer().getName());
                    assertEquals(Touchable.childrenOnly, layer.getLayer().getTouchable());
                    // Layers are scaled by 1 / pixelsPerUnit, so actors placed in pixels draw in
                    // map world units.
                    assertEquals(1 / MapManager.pixelsPerUnit, layer.getLayer().getScaleX(), 0);
                    layer.getLayer().addActor(new Actor() {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            drawn[layer.ordinal()]++;
                        }
                    });
                }
                MapManager.getRenderer().setView((OrthographicCamera) map.getViewport().getCamera());
                MapManager.getRenderer().render();
                // Rendering the map once must draw each of the two layers exactly once, so the
                // renderer draws the UiLayer groups as part of its render pass.
                assertArrayEquals(new int[] {1, 1}, drawn);
            } finally {
                level.dispose();
            }
            assertEquals("dispose takes the level's touch listener off the stage", listeners, Screen.getStage().getRoot().getListeners().size);
            // After dispose the layers are empty, including the probe actors added above.
            for (UiLayer layer : UiLayer.values()) assertFalse(layer.getLayer().hasChildren());
        });
    }
}
