/*
 * Stores the player's identity, money, cards, rating, tutorial progress and unlocked chapters and
 * UI elements. ofDefault builds a new profile with a random name and a time-based id; reBalance
 * repairs loaded data by regenerating a missing id or name, creating missing maps and clamping
 * counters. addMoney and addCard keep balances at zero or above and refresh the UI.
 */
package com.core.model.composite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.game.GameMain;

public class Profile {
    public double money;
    public int card;
    public int rate;
    public boolean isRate;
    public int stepTutorial;
    public int countOpenApp;
    public String name;
    public double id;
    public boolean isCheckCustomKey;
    public double lastOnline;
    public boolean firstOpen;
    public double totalRevenue;
    public boolean removeAd;

    public static String makeName(){
        try {
            // Takes the first name and the last name from two independently chosen lines of the
            // CSV; MathUtils.random(n) includes n, so any line can be chosen.
            String[] lines = Gdx.files.internal("data/random_name.csv").readString().split("\n");
            String fName= lines[MathUtils.random(lines.length - 1)].split(",")[0];
            String lName= lines[MathUtils.random(lines.length - 1)].split(",")[1];
            return fName+" "+lName;
        }catch (Exception e){

        }
        return "Player";
    }
    public static Profile ofDefault() {
        Profile profile = new Profile();
        profile.money = 0;
        profile.card = 0;
        profile.rate = 0;
        profile.stepTutorial = 1;
        profile.countOpenApp = 0;
        profile.name = makeName();
        // id derived from the current time
        profile.id = (System.currentTimeMillis() << 20)|(System.currentTimeMillis() & 0x800000000007FFFFL);
        profile.firstOpen=false;
        profile.tutorialState=new IntMap<>();
        profile.levelState=new IntMap<>();
        profile.unlockUI=new ObjectMap<>();
        // Chapter 1 starts with state 1; checkUnlockChapter returns 0 for chapters with no entry.
        profile.levelState.put(1,1);

        return profile;
    }

    public void addCard(int amount){
        this.card+=amount;
        this.card=Math.max(0,card);
        GameMain.refreshUi();
    }

    public void addMoney(double amount){
        this.money+=amount;
        this.money=Math.max(0,money);
        GameMain.refreshUi();
    }

    public int checkUnlockChapter(int chap){
        return levelState.get(chap,0);
    }
    /**
     * These maps are created by ofDefault or reBalance; the lookups in this class assume they are
     * present.
     */
    public IntMap<Integer> levelState;
    public IntMap<Boolean> tutorialState;
    public ObjectMap<String,Boolean> unlockUI;

    public void finishTutorial(int id) {
        tutorialState.put(id,true);
    }

    public boolean isFinishTutorial(int id) {
        return tutorialState.get(id,false);
    }

    public boolean isUnlockUI(String key){
       return unlockUI.get(key,false);
    }

    public void openApp() {
        countOpenApp++;
        // The new count is also sent to the SDK as the "openApp" user property.
        GameMain.getSdk().setUserProperty("openApp",countOpenApp);
    }

    public void reBalance() {
        // An id of 0 is treated as unset and regenerated with the same time-based formula as
        // ofDefault.
        if(id==0){
            id=(System.currentTimeMillis() << 20)|(System.currentTimeMillis() & 0x800000000007FFFFL);
        }
        if(name==null||name.isEmpty()){
            name = makeName();
        }
        if(levelState==null){
            levelState=new IntMap<>();
            levelState.put(1,1);
        }
        if(tutorialState==null){
            tutorialState=new IntMap<>();
        }
        if(unlockUI==null){
            unlockUI=new ObjectMap<>();
        }
        if(rate<0){
            rate=0;
        }
        if(money<0){
            money =0;
        }
        if(card <0){
            card =0;
        }
        if(countOpenApp<0){
            countOpenApp =0;
        }
        // Tutorial steps start at 1, matching ofDefault.
        if(stepTutorial<1){
            stepTutorial=1;
        }
    }

    public void unlockUI(String key){
        unlockUI.put(key,true);
    }

}
