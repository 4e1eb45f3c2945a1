/*
 * Plain holder for one base-health step: a health amount and its cost.
 */
package com.core.model.loader;

public class BaseHealthData {
    public float health;
    public int cost;

    public BaseHealthData() {

    }

    public BaseHealthData(float health, int cost) {
        this.health = health;
        this.cost = cost;
    }
}
