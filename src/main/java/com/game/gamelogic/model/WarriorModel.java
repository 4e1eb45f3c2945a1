/*
 * Holds one warrior's combat and economy numbers plus an ally flag and an int type. Fields are
 * public and also have accessors, so callers may read or change values either directly or through
 * the methods.
 */
package com.game.gamelogic.model;

public class WarriorModel {
    public float hp;
    public float damage;
    public float rangeAtk;
    public float delayAtk;
    public float speedAtk;
    public float speedMove;
    public float foodSpawn;
    public int coinDrop;
    /**
     * Read through isAlly and written through setAlly, following the JavaBean boolean naming.
     */
    public boolean isAlly;
    public int type;

    /**
     * Ten positional arguments, seven of them float, so swapping two float arguments compiles
     * silently; coinDrop and type are the int parameters and isAlly the only boolean.
     */
    public WarriorModel(float hp, float damage, float rangeAtk, float delayAtk, float speedAtk, float speedMove, float foodSpawn, int coinDrop, boolean isAlly, int type) {
        this.hp = hp;
        this.damage = damage;
        this.rangeAtk = rangeAtk;
        this.delayAtk = delayAtk;
        this.speedAtk = speedAtk;
        this.speedMove = speedMove;
        this.foodSpawn = foodSpawn;
        this.coinDrop = coinDrop;
        this.isAlly = isAlly;
        this.type = type;
    }

    /**
     * Returns the int coinDrop widened to float, while setCoinDrop takes an int; counts above 2^24
     * may lose precision in the float.
     */
    public float getCoinDrop() {
        return coinDrop;
    }

    public float getDamage() {
        return damage;
    }

    public float getDelayAtk() {
        return delayAtk;
    }

    public float getFoodSpawn() {
        return foodSpawn;
    }

    public float getHp() {
        return hp;
    }

    public float getRangeAtk() {
        return rangeAtk;
    }

    public float getSpeedAtk() {
        return speedAtk;
    }

    public float getSpeedMove() {
        return speedMove;
    }

    public int getType() {
        return type;
    }

    public boolean isAlly() {
        return isAlly;
    }

    public void setAlly(boolean ally) {
        isAlly = ally;
    }

    public void setCoinDrop(int coinDrop) {
        this.coinDrop = coinDrop;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setDelayAtk(float delayAtk) {
        this.delayAtk = delayAtk;
    }

    public void setFoodSpawn(float foodSpawn) {
        this.foodSpawn = foodSpawn;
    }

    public void setHp(float hp) {
        this.hp = hp;
    }

    public void setRangeAtk(float rangeAtk) {
        this.rangeAtk = rangeAtk;
    }

    public void setSpeedAtk(float speedAtk) {
        this.speedAtk = speedAtk;
    }

    public void setSpeedMove(float speedMove) {
        this.speedMove = speedMove;
    }

    public void setType(int type) {
        this.type = type;
    }
}
