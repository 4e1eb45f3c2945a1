/*
 * Resolves actors by slash-separated name paths, one segment per nesting level, and places actors
 * at inset offsets from a parent's edges or centre. find splits the path and hands the segments to
 * walk, which calls child once per segment, so a path names a chain of direct children.
 * placeAligned does the position arithmetic for addAligned and for the builders.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

/** A Group whose children are looked up by "/"-separated name paths. */
public class HudGroup extends Group {

    public HudGroup() {
    }

    public HudGroup(float width, float height) {
        setSize(width, height);
    }

    /** Follows the path through direct children only; null when a segment is missing. */
    public <T extends Actor> T find(String path, Class<T> type) {
        return walk(this, path.split("/"), 0, type);
    }

    static <T extends Actor> T walk(Actor actor, String[] names, int from, Class<T> type) {
        // The loop stops as soon as a segment misses, so a bad segment anywhere yields null rather
        // than an exception; type.cast still throws when the found actor is of another class.
        for (int i = from; i < names.length && actor != null; i++) actor = child(actor, names[i]);
        return actor == null ? null : type.cast(actor);
    }

    static Actor child(Actor parent, String name) {
        if (!(parent instanceof Group)) return null;
        SnapshotArray<Actor> children = ((Group) parent).getChildren();
        for (int i = 0; i < children.size; i++) {
            // With duplicate names the first matching child wins, which is the one drawn first.
            if (name.equals(children.get(i).getName())) return children.get(i);
        }
        return null;
    }

    public void addAligned(Actor actor, float offsetX, float offsetY, int align) {
        addActor(actor);
        placeAligned(actor, this, offsetX, offsetY, align);
    }

    public void addAligned(Actor actor, int align) {
        addAligned(actor, 0, 0, align);
    }

    /** Names an actor so that find resolves it. */
    public void registerActor(String name, Actor actor) {
        actor.setName(name);
    }

    /**
     * Puts the actor's align point on the parent's same align point; the offset points inward
     * from that edge (x from the left or right edge, y from the bottom or top edge).
     */
    public static void placeAligned(Actor actor, Actor parent, float offsetX, float offsetY, int align) {
        float w = parent.getWidth(), h = parent.getHeight();
        // Example: a 400x300 parent with align right|top and offset (10, 20) gives x 390 and y
        // 280, where the actor's top-right corner lands; with neither horizontal flag set, x is
        // 200 plus offsetX.
        float x = (align & Align.left) != 0 ? offsetX : (align & Align.right) != 0 ? w - offsetX : w / 2 + offsetX;
        float y = (align & Align.bottom) != 0 ? offsetY : (align & Align.top) != 0 ? h - offsetY : h / 2 + offsetY;
        actor.setPosition(x, y, align);
    }
}
