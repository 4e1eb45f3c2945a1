/*
 * A HUD container that places its children in a grid and scrolls them vertically. Positions are
 * computed only in layoutCells, which runs on addCell and whenever a drag changes scrollY, so the
 * grid's size should be set before cells are added. layoutCells also stores the rows' total
 * height, from which maxScroll follows. draw, hit and the drag listener all use maxScroll to
 * decide whether clipping and scrolling apply.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Lays its cells out row-major from the top, when a cell is added. Each cell sits at the bottom
 * of its slot, centred across it. With expand the slots share the width or height evenly.
 * When the rows are taller than the grid, they are clipped to it and a vertical drag scrolls them.
 */
public class GridGroup extends HudGroup {
    private final int columns;
    private final float spacing;
    private final boolean expandX, expandY;
    /**
     * scrollY is how far the rows are shifted up, from 0 to maxScroll; contentHeight is the rows'
     * heights plus the spacing between them.
     */
    private float scrollY, contentHeight;

    public GridGroup(int columns, float spacing, boolean expandX, boolean expandY) {
        this.columns = columns;
        this.spacing = spacing;
        this.expandX = expandX;
        this.expandY = expandY;
        addListener(new DragListener() {
            @Override
            public void dragStart(InputEvent event, float x, float y, int pointer) {
                // A drag that scrolls is no tap: the cell under the finger loses its press.
                if (maxScroll() > 0) getStage().cancelTouchFocusExcept(this, GridGroup.this);
            }

            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                // A finger moving up gives a positive delta and lifts the rows; clamping stops
                // scrolling at the first row and at the last.
                float scroll = MathUtils.clamp(scrollY + getDeltaY(), 0, maxScroll());
                if (scroll != scrollY) {
                    scrollY = scroll;
                    layoutCells();
                }
            }
        });
    }

    /** How far the rows can move up: from the first row at the top to the last at the bottom. */
    private float maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (maxScroll() <= 0) {
            super.draw(batch, parentAlpha);
            return;
        }
        // The grid keeps Group's transform on, so its own bounds start at 0, 0.
        applyTransform(batch, computeTransform());
        // Flushing here keeps sprites queued before the grid out of the scissor area.
        batch.flush();
        if (clipBegin(0, 0, getWidth(), getHeight())) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
        resetTransform(batch);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Cells clipped away take no taps either.
        if (maxScroll() > 0 && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) return null;
        return super.hit(x, y, touchable);
    }

    public void addCell(Actor actor, String name) {
        actor.setName(name);
        addActor(actor);
        layoutCells();
    }

    /** Detaches every cell; the actors keep their listeners and can be added again. */
    public void clearCells() {
        clearChildren();
        // Resetting the scroll makes the next cells added start at the top again.
        scrollY = contentHeight = 0;
    }

    private void layoutCells() {
        SnapshotArray<Actor> cells = getChildren();
        // This is ceiling division: 7 cells in 3 columns make 3 rows.
        int rows = (cells.size + columns - 1) / columns;
        // Rows start at the top edge, raised by the scroll offset.
        float top = getHeight() + scrollY;
        for (int row = 0; row < rows; row++) {
            float rowHeight = 0;
            for (int i = row * columns; i < Math.min(cells.size, (row + 1) * columns); i++) {
                rowHeight = Math.max(rowHeight, cells.get(i).getHeight());
            }
            // expandY ignores cell heights and splits the height evenly: a grid 300 high with 2
            // rows and spacing 20 gives each row 140.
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
                // With expandX every slot is one column's width and the cell is centred in it;
                // otherwise the slot is the cell's own width.
                float slotWidth = expandX ? (getWidth() - spacing * (columns - 1)) / columns : cell.getWidth();
                cell.setPosition(left + (slotWidth - cell.getWidth()) / 2, top - rowHeight);
                left += slotWidth + spacing;
            }
            top -= rowHeight + spacing;
        }
        // By now top has dropped by every row height plus one spacing each, so this is the rows'
        // total minus the trailing spacing. For example, 2 rows of 100 with spacing 10 give 210,
        // and a grid 150 high can then scroll by 60.
        contentHeight = getHeight() + scrollY - top - spacing;
    }
}
