/*
 * Holds one wave's numSpawn, kindWarrior and timeSpawn, filled by LevelData.loadWave through the
 * no-argument constructor.
 */
package com.core.model.loader;

public class WaveData {
    public int numSpawn;
    public int kindWarrior;
    public float timeSpawn;

    public WaveData() {
    }

    public WaveData(int numSpawn, int kindWarrior, float timeSpawn) {
        this.numSpawn = numSpawn;
        this.kindWarrior = kindWarrior;
        this.timeSpawn = timeSpawn;
    }
}
