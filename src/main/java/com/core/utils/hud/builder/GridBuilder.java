/*
 * Builds a GridGroup from a column count, a spacing and two expand flags, which newActor passes to
 * its constructor as given.
 */
package com.core.utils.hud.builder;

import com.core.utils.hud.GridGroup;

public class GridBuilder extends ActorBuilder<GridGroup> {
    /**
     * Defaults are one column, zero spacing and no expansion on either axis.
     */
    private int columns = 1;
    private float spacing;
    private boolean expandX, expandY;

    public static GridBuilder create() {
        return new GridBuilder();
    }

    public GridBuilder columns(int columns) {
        this.columns = columns;
        return this;
    }

    public GridBuilder spacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public GridBuilder expand(boolean x, boolean y) {
        expandX = x;
        expandY = y;
        return this;
    }

    @Override
    protected GridGroup newActor() {
        return new GridGroup(columns, spacing, expandX, expandY);
    }
}
