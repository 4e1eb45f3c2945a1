/*
 * Records a skeleton path, a side and animation settings. newActor hands the path, side and loop
 * flag to SkeletonActor, starts the named animation if one was given, and sets debug drawing.
 */
package com.core.utils.hud.builder;

import app.skeleton.SkeletonActor;

/** Builds a SkeletonActor; atlas is the side passed as its skin ("player"/"enemy"), null if unset. */
public class SpineBuilder extends ActorBuilder<SkeletonActor> {
    private String skeleton, atlas, animation;
    /**
     * Both are false by default.
     */
    private boolean loop, debug;

    public static SpineBuilder create() {
        return new SpineBuilder();
    }

    public SpineBuilder skeleton(String path) {
        skeleton = path;
        return this;
    }

    public SpineBuilder atlas(String atlas) {
        this.atlas = atlas;
        return this;
    }

    public SpineBuilder animation(String animation) {
        this.animation = animation;
        return this;
    }

    public SpineBuilder loop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public SpineBuilder debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    @Override
    protected SkeletonActor newActor() {
        SkeletonActor actor = new SkeletonActor(skeleton, atlas, loop);
        // Without animation() no animation is started; loop goes both to the constructor and to
        // this call.
        if (animation != null) actor.setAnimation(animation, loop, true);
        actor.setDebug(debug);
        return actor;
    }
}
