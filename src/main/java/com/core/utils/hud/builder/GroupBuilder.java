/*
 * Builds an empty HudGroup that serves as a container whose content comes from children().
 */
package com.core.utils.hud.builder;

import com.core.utils.hud.HudGroup;

/** Builds a HudGroup; transform stays on unless transform(false). */
public class GroupBuilder extends ActorBuilder<HudGroup> {
    private boolean transform = true;

    public static GroupBuilder create() {
        return new GroupBuilder();
    }

    public GroupBuilder transform(boolean transform) {
        this.transform = transform;
        return this;
    }

    @Override
    protected HudGroup newActor() {
        // The group stays unsized unless size() is given, so children placed in it measure against
        // a 0 by 0 box.
        HudGroup group = new HudGroup();
        group.setTransform(transform);
        return group;
    }
}
