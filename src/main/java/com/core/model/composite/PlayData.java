/*
 * Per-run counters that are not saved with the session; reset zeroes them and clears boosted, but
 * leaves showFps unchanged.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;

public class PlayData {
    public int score;
    public int coin;
    public int cards;
    public IntMap<Boolean> boosted = new IntMap<>();
    public int totalFood;
    public int totalTime;
    public boolean isClearGame;
    public boolean showFps;

    public void reset() {
        score = 0;
        coin = 0;
        cards =0;
        totalFood =0;
        totalTime =0;
        isClearGame= false;
        boosted.clear();
    }
}
