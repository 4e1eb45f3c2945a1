package com.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.core.util.Screen;
import com.game.GameMain;

public class OverlayGroup extends Group {
    /**
     * Returns null unless GameMain.getSdk().isNativeReady() is true, so callers must check. The casts to int
     * truncate after dividing by uiScale.
     */
    public static OverlayGroup create(){
        OverlayGroup group = null;
        if(GameMain.getSdk().isNativeReady()) {
            final OverlayGroup overlayGroup = new OverlayGroup();
            overlayGroup.setSize((int) (GameMain.getSdk().getNativeWidth() / GameMain.uiScale),
                    (int) (GameMain.getSdk().getNativeHeight() / GameMain.uiScale));
            group = overlayGroup;
        }
        return group;
    }

    public void alignToCorner() {
        // Gap between this group's top-right corner and the screen's, scaled back up by uiScale.
        final float xSdk = (Screen.getWidth() - getX() - getWidth()) * GameMain.uiScale;
        final float ySdk = (Screen.getHeight() - getY() - getHeight()) * GameMain.uiScale;
        GameMain.getSdk().setNativePosition(xSdk, ySdk);
    }

    @Override
    public boolean remove() {
        // Goes through the setVisible override so getSdk().setNativeVisible receives false before the group is
        // detached.
        this.setVisible(false);
        return super.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        GameMain.getSdk().setNativeVisible(visible);
    }
}
