/*
 * Fluent base for the HUD builders. The setters only record values, and each subclass supplies
 * newActor, which makes the actor and may size it from its content. build applies the common
 * settings, builds the child builders with this actor as their parent, and places the result last,
 * so a given parent must already have its final size. Shared helpers fetch atlas regions, labels
 * and text alignment for the subclasses.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.utils.hud.HudBridge;
import com.core.utils.hud.HudGroup;
import com.game.GameMain;

/**
 * Common builder part. build() creates the actor, sizes it, sets a centred origin by default,
 * builds the children into it, then adds it to the parent and places it per align and position
 * (inward offsets, see HudGroup.placeAligned). Without a parent the placement is skipped.
 */
public abstract class ActorBuilder<T extends Actor> {
    public static HudBridge hudBridge;

    protected float width, height;
    /**
     * Lets subclasses and build tell an explicit size apart from the content size that newActor
     * chose.
     */
    protected boolean sized;
    private float x, y;
    /**
     * Used for placement and, through LabelBuilder and textAlign, for text alignment; with zero
     * offsets the default puts the actor's bottom-left corner on the parent's bottom-left corner.
     */
    protected int align = Align.bottomLeft;
    private int origin = Align.center;
    private float scaleX = 1, scaleY = 1;
    private String name;
    private boolean visible = true, touchable = true;
    private Group parent;
    private ActorBuilder<?>[] children;

    protected abstract T newActor();

    public ActorBuilder<T> size(float width, float height) {
        this.width = width;
        this.height = height;
        sized = true;
        return this;
    }

    public ActorBuilder<T> align(int align) {
        this.align = align;
        return this;
    }

    public ActorBuilder<T> position(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public ActorBuilder<T> position(float x, float y, int align) {
        this.align = align;
        return position(x, y);
    }

    public ActorBuilder<T> name(String name) {
        this.name = name;
        return this;
    }

    public ActorBuilder<T> parent(Group parent) {
        this.parent = parent;
        return this;
    }

    public ActorBuilder<T> visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ActorBuilder<T> touchable(boolean touchable) {
        this.touchable = touchable;
        return this;
    }

    public ActorBuilder<T> scale(float scale) {
        return scaleXY(scale, scale);
    }

    public ActorBuilder<T> scaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    public ActorBuilder<T> origin(int align) {
        origin = align;
        return this;
    }

    /** Built in order into this builder's actor (later ones on top); the actor must be a Group. */
    public ActorBuilder<T> children(ActorBuilder<?>... children) {
        this.children = children;
        return this;
    }

    public T build() {
        T actor = newActor();
        // Overrides any size newActor measured. It comes before setOrigin because setOrigin(int)
        // computes the point from the current width and height: a centred origin on a 100x40 actor
        // is (50, 20).
        if (sized) actor.setSize(width, height);
        actor.setOrigin(origin);
        actor.setScale(scaleX, scaleY);
        actor.setName(name);
        actor.setVisible(visible);
        actor.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        if (children != null) {
            // Children are built and placed against this actor's size before the actor joins its
            // own parent; an actor that is not a Group makes this cast throw.
            for (ActorBuilder<?> child : children) child.parent((Group) actor).build();
        }
        if (parent != null) {
            parent.addActor(actor);
            // Placement reads the parent's width and height at this moment, so resizing the parent
            // later leaves the actor where it was.
            HudGroup.placeAligned(actor, parent, x, y, align);
        }
        return actor;
    }

    /** A region of the atlas chosen by AssetLoader.useAtlas. */
    protected static TextureRegion findRegion(String region) {
        return AssetLoader.getAtlas().findRegion(region);
    }

    /** A label's text keeps to the side its builder anchors it to, or else stays centred in its box. */
    protected static int textAlign(int align) {
        // Example: Align.topRight gives Align.right, and Align.top gives Align.center.
        return (align & Align.left) != 0 ? Align.left : (align & Align.right) != 0 ? Align.right : Align.center;
    }

    protected static Label newLabel(String text, String font) {
        return new Label(text, new Label.LabelStyle(GameMain.getAssetLoader().getFont(font), Color.WHITE));
    }
}
