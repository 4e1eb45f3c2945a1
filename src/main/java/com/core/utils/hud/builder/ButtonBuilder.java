/*
 * Collects a button's background, label and icon; newActor then assembles a TabWidget from them
 * and lays the parts out against the widget's final size. background() or ninePatch(), and
 * label(), must be called before build, since newActor dereferences both; the icon is optional.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.TabWidget;

/**
 * Builds a TabWidget. Its size is size() or else the background's own size; label and icon are
 * placed inside it like builder children.
 */
public class ButtonBuilder extends ActorBuilder<TabWidget> {
    /**
     * On by default, so scale and rotation set on the button also apply to its children.
     */
    private boolean transform = true;
    private Image background, icon;
    private Label label;
    private float labelX, labelY, labelScale = 1, iconX, iconY;
    private int labelAlign, iconAlign;

    public static ButtonBuilder create() {
        return new ButtonBuilder();
    }

    public ButtonBuilder transform(boolean transform) {
        this.transform = transform;
        return this;
    }

    public ButtonBuilder background(String region) {
        background = new Image(findRegion(region));
        return this;
    }

    public ButtonBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        background = new Image(new NinePatchDrawable(new NinePatch(findRegion(region), left, right, top, bottom)));
        return this;
    }

    public ButtonBuilder label(String text, String font, float x, float y, int align) {
        label = newLabel(text, font);
        labelX = x;
        labelY = y;
        labelAlign = align;
        return this;
    }

    public ButtonBuilder labelScale(float scale) {
        labelScale = scale;
        return this;
    }

    public ButtonBuilder icon(String region, float x, float y, int align) {
        icon = new Image(findRegion(region));
        iconX = x;
        iconY = y;
        iconAlign = align;
        return this;
    }

    @Override
    protected TabWidget newActor() {
        TabWidget widget = new TabWidget(background, label, icon);
        widget.setTransform(transform);
        if (sized) widget.setSize(width, height);
        else widget.setSize(background.getWidth(), background.getHeight());
        // Stretches the background to fill the widget; a nine-patch keeps its borders while its
        // centre stretches.
        background.setSize(widget.getWidth(), widget.getHeight());
        label.setFontScale(labelScale);
        label.setAlignment(textAlign(labelAlign));
        // Measured after setFontScale so the preferred size includes the scale; the box then fits
        // the text exactly.
        label.setSize(label.getPrefWidth(), label.getPrefHeight());
        // Example: in a 200x80 widget, a centre-aligned label at offset (0, 10) has its centre at
        // (100, 50).
        HudGroup.placeAligned(label, widget, labelX, labelY, labelAlign);
        if (icon != null) {
            // The icon keeps its region size; a centred origin makes scaling and rotation pivot on
            // its middle.
            icon.setOrigin(Align.center);
            HudGroup.placeAligned(icon, widget, iconX, iconY, iconAlign);
        }
        return widget;
    }
}
