/*
 * Mutable holder for a hand's position, rotation, visibility flag and the scene2d Group it belongs
 * to; it only stores values and draws nothing itself.
 */
package com.game.gamelogic.model;

import com.badlogic.gdx.scenes.scene2d.Group;

public class Hand {
    float x;
    float y;
    float rot;
    boolean isShow;

    Group parent;

    /**
     * Leaves rot at the float default 0, so this matches the five-argument constructor called with
     * rot 0.
     */
    public Hand(float x, float y, boolean isShow, Group parent) {
        this.x = x;
        this.y = y;
        this.isShow = isShow;
        this.parent = parent;
    }

    public Hand(float x, float y, float rot, boolean isShow, Group parent) {
        this.x = x;
        this.y = y;
        this.rot = rot;
        this.isShow = isShow;
        this.parent = parent;
    }

    public Group getParent() {
        return parent;
    }

    public float getRot() {
        return rot;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Only swaps the stored reference; the Group itself is not changed here.
     */
    public void setParent(Group parent) {
        this.parent = parent;
    }

    public void setRot(float rot) {
        this.rot = rot;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
