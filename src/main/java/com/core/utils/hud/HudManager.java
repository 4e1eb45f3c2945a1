/*
 * Keeps the HUD's name registries. Actors registered here act as path roots even when they are not
 * attached. Handlers receive events either directly through sendEvent or from the click listeners
 * that bindClick installs. find looks up the first segment in the actor registry, falls back to
 * the HUD's own children, and walks the rest like HudGroup. Handlers are looked up by name each
 * time an event fires, so registering a name again redirects later events.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.hud.handler.HudHandler;

/**
 * The HUD root group. Keeps handlers and top-level actors by name; registered actors stay
 * findable while detached, so removed popups can be reused.
 */
public class HudManager extends HudGroup {
    private final ObjectMap<String, HudHandler> handlers = new ObjectMap<>();
    private final ObjectMap<String, Actor> actors = new ObjectMap<>();

    public HudManager(float width, float height) {
        super(width, height);
    }

    /** Records a path root without adding it to the HUD. */
    @Override
    public void registerActor(String name, Actor actor) {
        super.registerActor(name, actor);
        // A second registration under the same name replaces the earlier root.
        actors.put(name, actor);
    }

    /** The first segment is looked up in the registry, then among the HUD's children. */
    @Override
    public <T extends Actor> T find(String path, Class<T> type) {
        String[] names = path.split("/");
        Actor root = actors.get(names[0]);
        if (root == null) root = child(this, names[0]);
        // Starting at index 1 skips the root segment, so a one-segment path returns the root
        // itself, and an unknown root returns null.
        return walk(root, names, 1, type);
    }

    public void registerHandler(String name, HudHandler handler) {
        handlers.put(name, handler);
    }

    public <T extends HudHandler> T findHandler(String name, Class<T> type) {
        // A missing name gives null, which the cast passes through.
        return type.cast(handlers.get(name));
    }

    /** Calls the handler at once with a null source; unknown names are ignored. */
    public void sendEvent(String handlerName, String event, int param, Object data) {
        HudHandler handler = handlers.get(handlerName);
        if (handler != null) handler.handleEvent(null, event, param, data);
    }

    /** The handler is looked up at click time, since some binds come before its registration. */
    public void bindClick(String path, final String handlerName, final String event, final int param, final Object data) {
        // The listener goes on the actor the path names at bind time; renaming or moving actors
        // later does not move it.
        final Actor actor = find(path, Actor.class);
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                HudHandler handler = handlers.get(handlerName);
                if (handler != null) handler.handleEvent(actor, event, param, data);
            }
        });
    }
}
