package com.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.core.util.Screen;
import com.game.GameMain;

public class OverlayGroup extends Group {
    /**
     * Returns null unless GameMain.getSdk().b() is true, so callers must check. The casts to int
     * truncate after dividing by uiScale.
     */
    public static OverlayGroup create(){
        OverlayGroup handler = null;
        if(GameMain.getSdk().b()) {
            final OverlayGroup overlayGroup = new OverlayGroup();
            overlayGroup.setSize((int) (GameMain.getSdk().a() / GameMain.uiScale),
                    (int) (GameMain.getSdk().f() / GameMain.uiScale));
            handler = overlayGroup;
        }
        return handler;
    }

    public void alignToCorner() {
        // Gap between this group's top-right corner and the screen's, scaled back up by uiScale.
        final float xSdk = (Screen.getWidth() - getX() - getWidth()) * GameMain.uiScale;
        final float ySdk = (Screen.getHeight() - getY() - getHeight()) * GameMain.uiScale;
        GameMain.getSdk().d(xSdk, ySdk);
    }

    @Override
    public boolean remove() {
        // Goes through the setVisible override so getSdk().k receives false before the group is
        // detached.
        this.setVisible(false);
        return super.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        GameMain.getSdk().k(visible);
    }
}
