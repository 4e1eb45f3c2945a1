/*
 * Keeps the player's item counts by numeric id and boost cards by string id, with a card count and
 * an upgrade level per boost. addItem and addCard add signed amounts clamped at zero,
 * upgradeCardBoost raises levels, and the two bonus totals turn those levels into damage and
 * health multipliers through GameConfig. Each change refreshes the UI through GameMain.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.Session;
import com.core.model.prefs.Model;
import com.game.GameMain;
import com.game.world.GameConfig;

public class Inventory implements Model<Inventory> {
    public IntMap<Integer>  userItem;
    public ObjectMap<String,Integer> lvCardBoost;
    public ObjectMap<String,Integer> numCardBoost;
    public int cardAds;
    /**
     * Marked transient, so it is not serialized; nothing in this class sets or reads it.
     */
    public transient Session session;

    public static Inventory ofDefault(){
        Inventory inventory= new Inventory();
        inventory.userItem=new IntMap<>();
        inventory.lvCardBoost=new ObjectMap<>();
        inventory.numCardBoost=new ObjectMap<>();
        inventory.cardAds=0;

        return inventory;
    }

    public void addCard(String id,int val){
        if(!numCardBoost.containsKey(id)) {
            numCardBoost.put(id, 0);
        }
        // A negative val spends cards; holding 3 and adding -5 leaves 0 rather than -2.
        int remain=numCardBoost.get(id)+val;
        remain=Math.max(remain,0);
        numCardBoost.put(id,remain);
        GameMain.refreshUi();
    }

    public void addItem(int id,int val){
        if(!userItem.containsKey(id)){
            userItem.put(id,0);
        }
        int remain=userItem.get(id)+val;
        remain=Math.max(remain,0);
        userItem.put(id,remain);
        GameMain.refreshUi();
    }

    public int lvCardBoost(String id){
        return lvCardBoost.get(id,0);
    }

    @Override
    public void reBalance() {
        if(userItem==null){
            userItem= new IntMap<>();
        }
        if(cardAds<0){
            cardAds=0;
        }
        if(lvCardBoost==null){
            lvCardBoost= new ObjectMap<>();
        }
        if(numCardBoost==null){
            numCardBoost= new ObjectMap<>();
        }
    }

    public int remain(int id){
        return userItem.get(id,0);
    }

    public int remainCard(String id){
        return numCardBoost.get(id,0);

    }

    public void resetTimeWatch() {
        cardAds=0;
    }

    public float totalBonusDamage() {
        float x=1f;
        // Multiplies in the multiplier for each boost whose key contains "damage"; with no such
        // boost the result stays 1, and a key containing both "damage" and "health" counts in both
        // totals.
        for(ObjectMap.Entry<String,Integer> entry:lvCardBoost){
            if(entry.key.contains("damage")) {
                x *= GameConfig.getBonusMultiplier(lvCardBoost(entry.key));
            }
        }
        return x;
    }
    public float totalBonusHealth() {
        float x=1f;
        for(ObjectMap.Entry<String,Integer> entry:lvCardBoost){
            if(entry.key.contains("health")) {
                x *= GameConfig.getBonusMultiplier(lvCardBoost(entry.key));
            }
        }
        return x;
    }

    public void upgradeCardBoost(String name) {
        if(!lvCardBoost.containsKey(name)){
            lvCardBoost.put(name,0);
        }
        // A boost not yet upgraded starts at 0, so the first upgrade sets level 1.
        int lv=lvCardBoost(name)+1;
        lvCardBoost.put(name,lv);
        GameMain.refreshUi();
    }
}
