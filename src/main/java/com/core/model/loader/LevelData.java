/*
 * Loads per-level balance tables for waves, ally and enemy warriors, food and base health from
 * JSON files under data/ into static arrays, then serves single entries from them. Each loadData
 * method must run before its matching getters, which otherwise hit a null array. Each getter first
 * asks GameMain.getSdk() for a JSON string under a fixed key; when non-empty, it is parsed with
 * the same load helper the file loader uses, replaces the cached row, and supplies the entry. Food
 * and base-health getters clamp high indices to the last entry; the others do not.
 */
package com.core.model.loader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.game.GameMain;

public class LevelData {

    /**
     * Outer index is the level, inner index the wave; the other two-dimensional fields follow the
     * same level-first layout.
     */
    private static WaveData[][] waveData;
    private static WarriorData[][] allyWarriorData;
    private static WarriorData[][] enemyWarriorData;
    /**
     * One-dimensional, unlike the others: food is not split by level, so one SDK override replaces
     * the whole array.
     */
    private static FoodData[] foodData;
    private static BaseHealthData[][] baseHealthData;

    /**
     * Throws if indexLv is outside the loaded wave rows or loadDataWave has not run.
     */
    public static int getMaxWave(int indexLv) {
        return waveData[indexLv].length;
    }

    public static int getMaxBaseHealth(int indexLv) {
        return baseHealthData[indexLv].length;
    }

    public static int getMaxFoodData() {
        return foodData.length;
    }

    /**
     * Counts level rows in the wave table only; the other tables may hold a different number of
     * rows.
     */
    public static int getMaxTimeline() {
        return waveData.length;
    }

    /**
     * A non-empty SDK string under "wave_data_<indexLv>", e.g. "wave_data_2", holds one level's
     * wave array. It replaces that row in memory for all later calls, and it is re-read and
     * re-parsed on every call. If parsing or the lookup fails, the row already held is kept and
     * returned. Indices are not clamped.
     */
    public static WaveData getWaveData(int indexWave, int indexLv) {
        String dataStr = GameMain.getSdk().getString("wave_data_" + indexLv, "");
        if (dataStr.equals("")) {
            return waveData[indexLv][indexWave];
        }
        try {
            JsonValue data = new JsonReader().parse(dataStr);
            WaveData[] result = loadWave(data);
            WaveData wave = result[indexWave];
            waveData[indexLv] = result;
            return wave;
        } catch (Exception ignored) {
            return waveData[indexLv][indexWave];
        }
    }

    /**
     * Same override pattern as getWaveData under key ally_warrior_data_<indexLv>: a non-empty
     * string is re-parsed on each call and replaces the level's row, while an empty string or any
     * parse or index failure returns the cached entry without clamping.
     */
    public static WarriorData getAllyWarriorData(int indexLv, int indexWarrior) {
        String dataStr = GameMain.getSdk().getString("ally_warrior_data_" + indexLv, "");
        if (dataStr.equals("")) {
            return allyWarriorData[indexLv][indexWarrior];
        }
        try {
            JsonValue data = new JsonReader().parse(dataStr);
            WarriorData[] result = loadWarrior(data);
            WarriorData warrior = result[indexWarrior];
            allyWarriorData[indexLv] = result;
            return warrior;
        } catch (Exception ignored) {
            return allyWarriorData[indexLv][indexWarrior];
        }
    }

    /**
     * Mirrors getAllyWarriorData with the enemy_warrior_data_<indexLv> key and the enemy table.
     */
    public static WarriorData getEnemyWarriorData(int indexLv, int indexWarrior) {
        String dataStr = GameMain.getSdk().getString("enemy_warrior_data_" + indexLv, "");
        if (dataStr.equals("")) {
            return enemyWarriorData[indexLv][indexWarrior];
        }
        try {
            JsonValue data = new JsonReader().parse(dataStr);
            WarriorData[] result = loadWarrior(data);
            WarriorData warrior = result[indexWarrior];
            enemyWarriorData[indexLv] = result;
            return warrior;
        } catch (Exception ignored) {
            return enemyWarriorData[indexLv][indexWarrior];
        }
    }

    /**
     * Returns the live array, so changes made through it alter what every getter here returns.
     */
    public static WarriorData[][] getEnemyWarriorData() {
        return enemyWarriorData;
    }

    /**
     * Clamps only from above: with four entries, index 9 returns entry 3, while a negative index
     * throws. An override holding an empty array yields index -1, which throws inside the try and
     * falls back to the cached array.
     */
    public static FoodData getFoodData(int indexLvFood) {
        String dataStr = GameMain.getSdk().getString("food_data", "");
        if (dataStr.equals("")) {
            return foodData[indexLvFood >= foodData.length
                    ? foodData.length - 1 : indexLvFood];
        }
        try {
            JsonValue data = new JsonReader().parse(dataStr);
            FoodData[] result = loadFood(data);
            FoodData food = result[indexLvFood >= result.length
                    ? result.length - 1 : indexLvFood];
            foodData = result;
            return food;
        } catch (Exception ignored) {
            return foodData[indexLvFood >= foodData.length
                    ? foodData.length - 1 : indexLvFood];
        }
    }

    /**
     * Clamps indexBaseHealth within the level's row the same way as getFoodData, e.g. a row of
     * three steps answers index 5 with step 2; indexLv itself is not checked.
     */
    public static BaseHealthData getBaseHealthData(int indexLv, int indexBaseHealth) {
        String dataStr = GameMain.getSdk().getString("base_health_data_" + indexLv, "");
        if (dataStr.equals("")) {
            return baseHealthData[indexLv][indexBaseHealth >=
                    baseHealthData[indexLv].length
                    ? baseHealthData[indexLv].length - 1 : indexBaseHealth];
        }
        try {
            JsonValue data = new JsonReader().parse(dataStr);
            BaseHealthData[] result = loadBaseHealth(data);
            BaseHealthData baseHealth = result[indexBaseHealth >=
                    result.length
                    ? result.length - 1 : indexBaseHealth];
            // Only the row for indexLv is replaced, so overrides for other levels are unaffected.
            baseHealthData[indexLv] = result;
            return baseHealth;
        } catch (Exception ignored) {
            return baseHealthData[indexLv][indexBaseHealth >=
                    baseHealthData[indexLv].length
                    ? baseHealthData[indexLv].length - 1 : indexBaseHealth];
        }
    }

    /**
     * The file is an array of per-level arrays; each inner array becomes one row via loadWave, and
     * the field is assigned only after every row parses, so a failure leaves the previous table in
     * place.
     */
    public static void loadDataWave() {
        JsonValue data = new JsonReader().parse(Gdx.files.internal("data/wave.json"));
        WaveData[][] result = new WaveData[data.size][];
        for (int i = 0; i < data.size; i++) {
            result[i] = loadWave(data.get(i));
        }
        waveData = result;
    }

    /**
     * Same per-level layout as loadDataWave, read from ally_warrior.json.
     */
    public static void loadDataAllyWarrior() {
        JsonValue warrior = new JsonReader().parse(Gdx.files.internal("data/ally_warrior.json"));
        WarriorData[][] result = new WarriorData[warrior.size][];
        for (int i = 0; i < warrior.size; i++) {
            result[i] = loadWarrior(warrior.get(i));
        }
        allyWarriorData = result;
    }

    public static void loadDataEnemyWarrior() {
        JsonValue data = new JsonReader().parse(Gdx.files.internal("data/enemy_warrior.json"));
        WarriorData[][] result = new WarriorData[data.size][];
        for (int i = 0; i < data.size; i++) {
            result[i] = loadWarrior(data.get(i));
        }
        enemyWarriorData = result;
    }

    /**
     * The file is a single flat array, not one row per level.
     */
    public static void loadDataFood() {
        JsonValue data = new JsonReader().parse(Gdx.files.internal("data/food.json"));
        foodData = loadFood(data);
    }

    public static void loadDataBaseHealth() {
        JsonValue data = new JsonReader().parse(Gdx.files.internal("data/base_health.json"));
        BaseHealthData[][] result = new BaseHealthData[data.size][];
        for (int i = 0; i < data.size; i++) {
            result[i] = loadBaseHealth(data.get(i));
        }
        baseHealthData = result;
    }

    /**
     * Each element needs numSpawn, kindWarrior and timeSpawn, and a missing key makes the
     * JsonValue getter throw; timeSpawn is read as text and run through Float.parseFloat, so a
     * non-numeric value throws NumberFormatException.
     */
    public static WaveData[] loadWave(JsonValue json) {
        WaveData[] result = new WaveData[json.size];
        for (int i = 0; i < json.size; i++) {
            JsonValue infoWave = json.get(i);
            WaveData wave = new WaveData();
            wave.numSpawn = infoWave.getInt("numSpawn");
            wave.kindWarrior = infoWave.getInt("kindWarrior");
            wave.timeSpawn = Float.parseFloat(infoWave.getString("timeSpawn"));
            result[i] = wave;
        }
        return result;
    }

    /**
     * Keys are case-sensitive and mixed: Health, Damage, CoinDrop, FoodSpawn and CostUnlock are
     * capitalised, the rest are not; FoodSpawn and CostUnlock are read as ints and widened into
     * float fields, and typeWeapon is never set.
     */
    public static WarriorData[] loadWarrior(JsonValue json) {
        WarriorData[] result = new WarriorData[json.size];
        for (int i = 0; i < json.size; i++) {
            JsonValue infoWarrior = json.get(i);
            WarriorData warrior = new WarriorData();
            warrior.hp = infoWarrior.getFloat("Health");
            warrior.damage = infoWarrior.getFloat("Damage");
            warrior.coinDrop = infoWarrior.getInt("CoinDrop");
            warrior.delayAtk = infoWarrior.getFloat("delayAtk");
            warrior.rangeAtk = infoWarrior.getFloat("rangeAtk");
            warrior.speedAtk = infoWarrior.getFloat("speedAtk");
            warrior.speedMove = infoWarrior.getFloat("speedMove");
            warrior.foodSpawn = infoWarrior.getInt("FoodSpawn");
            warrior.costUnlock = infoWarrior.getInt("CostUnlock");
            result[i] = warrior;
        }
        return result;
    }

    public static FoodData[] loadFood(JsonValue json) {
        FoodData[] result = new FoodData[json.size];
        for (int i = 0; i < json.size; i++) {
            JsonValue infoFood = json.get(i);
            FoodData food = new FoodData();
            food.timeSpawn = Float.parseFloat(infoFood.getString("timeSpawn"));
            food.cost = infoFood.getInt("cost");
            result[i] = food;
        }
        return result;
    }

    public static BaseHealthData[] loadBaseHealth(JsonValue json) {
        BaseHealthData[] result = new BaseHealthData[json.size];
        for (int i = 0; i < json.size; i++) {
            JsonValue infoBaseHealth = json.get(i);
            BaseHealthData baseHealth = new BaseHealthData();
            // Read with getInt, so fractional health in the JSON does not survive even though the
            // field is a float.
            baseHealth.health = infoBaseHealth.getInt("health");
            baseHealth.cost = infoBaseHealth.getInt("cost");
            result[i] = baseHealth;
        }
        return result;
    }
}
