/*
 * Describes one wave as a spawn count, an int warrior kind and a WarriorModel; count and kind have
 * getters and setters, while the WarriorModel is set only through the constructor.
 */
package com.game.gamelogic.model;

public class WaveModel {
    int numSpawn;
    int kindWarrior;
    WarriorModel warriorModel;

    public int getKindWarrior() {
        return kindWarrior;
    }

    public int getNumSpawn() {
        return numSpawn;
    }

    public void setKindWarrior(int kindWarrior) {
        this.kindWarrior = kindWarrior;
    }

    public void setNumSpawn(int numSpawn) {
        this.numSpawn = numSpawn;
    }

    public WaveModel(int numSpawn, int kindWarrior, WarriorModel warriorModel) {
        this.numSpawn = numSpawn;
        this.kindWarrior = kindWarrior;
        this.warriorModel = warriorModel;
    }
}
