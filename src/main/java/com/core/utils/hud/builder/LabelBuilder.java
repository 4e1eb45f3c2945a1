/*
 * Makes a label from the recorded text, font and scale. newActor settles its size before build
 * applies size(), which overrides the measured size when it is given.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Builds a Label at its preferred size; the font defaults to "warrior_font_40". */
public class LabelBuilder extends ActorBuilder<Label> {
    private String text = "";
    private String font = "warrior_font_40";
    private float fontScale = 1;
    private boolean wrap;
    private float wrapWidth;

    public static LabelBuilder create() {
        return new LabelBuilder();
    }

    public LabelBuilder text(String text) {
        this.text = text;
        return this;
    }

    public LabelBuilder font(String font) {
        this.font = font;
        return this;
    }

    public LabelBuilder fontScale(float fontScale) {
        this.fontScale = fontScale;
        return this;
    }

    /** A wrapped label gets the given width and the height its text needs. */
    public LabelBuilder wrap(boolean wrap, float width) {
        this.wrap = wrap;
        wrapWidth = width;
        return this;
    }

    @Override
    protected Label newActor() {
        Label label = newLabel(text, font);
        label.setFontScale(fontScale);
        // Uses the placement align, so a label placed with right alignment also right-aligns its
        // text within its box.
        label.setAlignment(textAlign(align));
        if (wrap) {
            label.setWrap(true);
            // The width must be set before getPrefHeight, which lays the text out at the current
            // width; for example, three wrapped lines in a 200-wide box give a box three lines
            // high.
            label.setWidth(wrapWidth);
            label.setHeight(label.getPrefHeight());
        } else {
            label.setSize(label.getPrefWidth(), label.getPrefHeight());
        }
        return label;
    }
}
