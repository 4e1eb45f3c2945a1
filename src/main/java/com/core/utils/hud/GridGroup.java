package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Lays its cells out row-major from the top, when a cell is added. Each cell sits at the bottom
 * of its slot, centred across it. With expand the slots share the width or height evenly.
 */
public class GridGroup extends HudGroup {
    private final int columns;
    private final float spacing;
    private final boolean expandX, expandY;

    public GridGroup(int columns, float spacing, boolean expandX, boolean expandY) {
        this.columns = columns;
        this.spacing = spacing;
        this.expandX = expandX;
        this.expandY = expandY;
    }

    public void addCell(Actor actor, String name) {
        actor.setName(name);
        addActor(actor);
        layoutCells();
    }

    /** Detaches every cell; the actors keep their listeners and can be added again. */
    public void clearCells() {
        clearChildren();
    }

    private void layoutCells() {
        SnapshotArray<Actor> cells = getChildren();
        int rows = (cells.size + columns - 1) / columns;
        float top = getHeight();
        for (int row = 0; row < rows; row++) {
            float rowHeight = 0;
            for (int i = row * columns; i < Math.min(cells.size, (row + 1) * columns); i++) {
                rowHeight = Math.max(rowHeight, cells.get(i).getHeight());
            }
            if (expandY) rowHeight = (getHeight() - spacing * (rows - 1)) / rows;
            float left = 0;
            if (!expandX) {
                // A row narrower than the grid is centred across it; expanded cells fill their columns.
                float rowWidth = -spacing;
                for (int i = row * columns; i < Math.min(cells.size, (row + 1) * columns); i++) {
                    rowWidth += cells.get(i).getWidth() + spacing;
                }
                left = Math.max(0, (getWidth() - rowWidth) / 2);
            }
            for (int i = row * columns; i < Math.min(cells.size, (row + 1) * columns); i++) {
                Actor cell = cells.get(i);
                float slotWidth = expandX ? (getWidth() - spacing * (columns - 1)) / columns : cell.getWidth();
                cell.setPosition(left + (slotWidth - cell.getWidth()) / 2, top - rowHeight);
                left += slotWidth + spacing;
            }
            top -= rowHeight + spacing;
        }
    }
}
