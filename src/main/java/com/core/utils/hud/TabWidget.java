/*
 * Holds a button's background, label and optional icon as children stacked in that order, so the
 * icon draws over the label and the label over the background. The getters expose the parts for
 * later styling.
 */
package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** A button: background image, label and an optional icon on top. */
public class TabWidget extends HudGroup {
    private final Image background;
    private final Label label;
    private final Image icon;

    public TabWidget(Image background, Label label, Image icon) {
        this.background = background;
        this.label = label;
        this.icon = icon;
        addActor(background);
        addActor(label);
        if (icon != null) addActor(icon);
    }

    public Label getLabel() {
        return label;
    }

    /** Null when the button was built without an icon. */
    public Image getIcon() {
        return icon;
    }

    public Image getBackground() {
        return background;
    }

    /** Only changes the text; the label keeps its size and position. */
    public void setText(CharSequence text) {
        // When ButtonBuilder built the widget, the box fits the first text, so a longer text can
        // reach past it.
        label.setText(text);
    }
}
