/*
 * Names the UI layer groups and their touch modes. attach binds a LayerGroup to a constant, naming
 * the group and setting its touchability.
 */
package com.game.world.types;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.core.util.LayerGroup;

public enum UiLayer {
    warrior("warrior", Touchable.childrenOnly),
    top("top", Touchable.childrenOnly);

    private LayerGroup layer;
    private Touchable touchable;
    private String name;

    private UiLayer(String name, Touchable touchable) {
        this.name = name;
        this.touchable = touchable;
    }

    public static LayerGroup findByName(String name){
        for (UiLayer type :values()) {
            // Returns null when no name matches or when the matching constant has not been
            // attached yet.
            if (type.name.equals(name)) return type.layer;
        }
        return null;
    }

    public LayerGroup getLayer() {
        return layer;
    }

    public void attach(LayerGroup stage) {
        layer = stage;
        stage.setName(name);
        stage.setTouchable(touchable);
    }
}
