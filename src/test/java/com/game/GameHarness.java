/*
 * Starts one real game per JVM and lets test threads run code on its render thread and wait for
 * conditions there. start launches the game on a daemon thread; call, run and waitUntil post work
 * through Gdx.app.postRunnable and block on a future; click and textLeft turn HUD paths and labels
 * into screen input and stage positions; remoteConfig reaches the desktop bridge's prefs so tests
 * can override remote values. start must come first, since every other method uses Gdx.app or the
 * game's HUD.
 */
package com.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.Screen;
import com.game.desktop.DesktopLauncher;
import com.game.desktop.DesktopSdk;

/**
 * Starts the real game once per test run from the launcher's configuration (a real window, under
 * Xvfb without a display) with empty preferences, and runs test code on its render thread.
 */
public final class GameHarness {
    /**
     * Set once by start; null until then, which is how start knows whether to launch.
     */
    private static GameMain game;

    private GameHarness() {
    }

    /** Starts the game on first use and waits until the home screen is current. */
    public static synchronized GameMain start() {
        // The method is synchronized, so concurrent callers cannot both pass this null check and
        // launch two games.
        if (game == null) {
            // Deleting the prefs folder gives every run empty saved data.
            new FileHandle(new File(System.getProperty("user.home"), DesktopLauncher.PREFS_DIR)).deleteDirectory();
            game = DesktopLauncher.game();
            // Lwjgl3Application runs its loop inside the constructor, so it gets its own thread;
            // as a daemon it does not keep the JVM alive after the tests.
            Thread thread = new Thread(() -> new Lwjgl3Application(game, DesktopLauncher.config()), "game");
            thread.setDaemon(true);
            thread.start();
            long end = System.currentTimeMillis() + 60000;
            // Gdx.app is set once the application starts up; it is polled for up to 60 s, then the
            // wait below needs a session and the home screen.
            while (Gdx.app == null) {
                if (System.currentTimeMillis() > end) fail("game did not start");
                pause(0.1f);
            }
            waitUntil(() -> GameMain.getSession() != null && GameMain.getRootScreen() == GameMain.getHomeScreen(), 60);
        }
        return game;
    }

    /** Runs the code on the render thread and returns its result. */
    public static <T> T call(Callable<T> code) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                // Exceptions, assertion errors included, go back through the future rather than
                // breaking the render loop.
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // Waits at most 30 s; an ExecutionException is unwrapped to its cause so the test
            // reports the render thread's own failure, while a timeout, having no cause, is
            // wrapped itself.
            return result.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable code) {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Waits (rendering goes on) until the condition, checked on the render thread, holds. */
    public static void waitUntil(BooleanSupplier condition, float seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Each check costs one posted call, so the condition is read between frames, with 50 ms
        // sleeps between checks.
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) fail("condition not met in " + seconds + " s");
            pause(0.05f);
        }
    }

    public static void pause(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the HUD actor at the path in its centre, through the game's input processor. */
    public static void click(String path) {
        run(() -> {
            Actor actor = GameMain.getHud().find(path, Actor.class);
            assertNotNull(path, actor);
            // The actor's centre goes from stage to screen coordinates, whose y axis points down,
            // before reaching the input processor as touchDown then touchUp with pointer 0.
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            Screen.getStage().stageToScreenCoordinates(point);
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) point.x, (int) point.y, 0, Buttons.LEFT);
            input.touchUp((int) point.x, (int) point.y, 0, Buttons.LEFT);
        });
        // The pause is taken on the test thread, giving the game frames to react to the tap.
        pause(0.1f);
    }

    /** Stage x of the left end of a label's text, as its alignment places the text in its box. */
    public static float textLeft(Label label) {
        // validate lays the label out first so the glyph layout width is current.
        label.validate();
        float width = label.getGlyphLayout().width;
        int align = label.getLabelAlign();
        // Left-aligned text starts at 0, right-aligned at box width minus text width, centred text
        // halfway: a 100-wide box with 60-wide text gives 20.
        float offset = (align & Align.left) != 0 ? 0 : (align & Align.right) != 0 ? label.getWidth() - width : (label.getWidth() - width) / 2;
        return label.localToStageCoordinates(new Vector2(offset, 0)).x;
    }

    /** The desktop bridge's remote-config preferences, read by GameConfig and LevelData. */
    public static Preferences remoteConfig() {
        try {
            // prefs is private in DesktopSdk, so it is read by reflection from the bridge GameMain
            // holds; values put there are seen by the next read, and the cleanUp methods flush
            // after removing keys.
            java.lang.reflect.Field field = DesktopSdk.class.getDeclaredField("prefs");
            field.setAccessible(true);
            return (Preferences) field.get(GameMain.getSdk());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
