package com.core.util;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A plain group holding one layer of a tiled map.
 */
public class LayerGroup extends Group {
}
