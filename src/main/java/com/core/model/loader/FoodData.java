/*
 * Plain holder pairing a food timeSpawn value with its cost, filled by LevelData.loadFood.
 */
package com.core.model.loader;

public class FoodData {
    public float timeSpawn;
    public int cost;

    public FoodData() {
    }

    public FoodData(float timeSpawn, int cost) {
        this.timeSpawn = timeSpawn;
        this.cost = cost;
    }
}
