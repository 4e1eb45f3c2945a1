/*
 * Tracks campaign progress: the current timeline, the food and base levels within it, how far the
 * enemy timeline has advanced, and which warriors are unlocked. upgradeTimeline starts a new
 * timeline and resets the per-timeline counters, defeatEnemy advances the enemy timeline or flags
 * the game as cleared, and reBalance clamps loaded counters to zero or more and keeps warrior 1
 * unlocked.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.core.model.loader.LevelData;
import com.core.model.prefs.Model;
import com.game.GameMain;

public class Level implements Model<Level> {
    public int curLvFood;
    public int curLvBase;
    public int curTimeline;
    public int curTimelineEnemy;
    public int maxTimelineEnemy;
    public int totalBattle;
    public IntMap<Boolean> unlockWarriors;
    public int battleEvolve;

    public static Level ofDefault() {
        Level level = new Level();
        level.unlockWarriors =new IntMap<>();
        level.unlockWarriors.put(1,true);
        level.curTimeline = 0;
        level.curTimelineEnemy = 0;
        level.curLvFood = 0;
        level.curLvBase = 0;
        level.totalBattle = 0;
        level.battleEvolve = 0;
        return level;
    }

    public void defeatEnemy(){
        // At the last enemy timeline the win is recorded on the session's playData instead; with a
        // maximum of 5 timelines this happens at curTimelineEnemy 4, and playData must already
        // exist.
        if(curTimelineEnemy>= LevelData.getMaxTimeline()-1){
            GameMain.getSession().playData.isClearGame=true;
            return;
        }
        // Advances only while the current enemy timeline equals the highest reached, so both move
        // up together by one.
        if(curTimelineEnemy!=maxTimelineEnemy){
            return;
        }
        curTimelineEnemy++;
        maxTimelineEnemy++;
    }

    public boolean isUnlockWarrior(int id) {
        return unlockWarriors.get(id,false);
    }

    @Override
    public void reBalance() {
        if(totalBattle<0){
            totalBattle=0;
        }
        if(battleEvolve<0){
            battleEvolve=0;
        }
        if(curLvFood<0){
            curLvFood=0;
        }
        if(curLvBase<0){
            curLvBase=0;
        } if(curTimeline<0){
            curTimeline=0;
        }
        if(curTimelineEnemy<0){
            curTimelineEnemy=0;
        }
        if(maxTimelineEnemy<0){
            maxTimelineEnemy=0;
        }
        if(unlockWarriors==null){
            unlockWarriors=new IntMap<>();
            unlockWarriors.put(1,true);
        }
        if(!unlockWarriors.get(1,false)){
            unlockWarriors.put(1,true);
        }
    }

    public void unlockWarriors(int id) {
        unlockWarriors.put(id,true);
    }

    public void upgradeTimeline() {
        curTimeline++;
        curLvFood=0;
        curLvBase=0;
        curTimelineEnemy=0;
        maxTimelineEnemy=0;
        // Warriors 2 and 3 are locked again for the new timeline; other unlock entries are kept.
        unlockWarriors.put(2,false);
        unlockWarriors.put(3,false);
    }
}
