/*
 * Supplies tuning values, mostly read from the key-value store behind GameMain.getSdk() with a
 * hard-coded default for each key, plus a depth comparator for actors. Every getter queries the
 * store on each call, so a changed remote value takes effect on the next read. The three arrays
 * are default tables that the per-level getters clamp into: an index past the end reuses the last
 * entry. String values are parsed here, so a malformed remote value surfaces as a
 * NumberFormatException from the getter.
 */
package com.game.world;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.GameMain;

import java.util.Comparator;

public class GameConfig {

    /**
     * Sorts actors by descending y: for y values 5 and 3 it calls Float.compare(3, 5), which is
     * negative, so the actor at y 5 comes first.
     */
    public static Comparator<Actor> depthComparator = (lhs, rhs) -> Float.compare(rhs.getY(), lhs.getY());

    public static final int hpLevels[] = {500, 1500, 4500, 13500};
    public static final int upgradeLevels[] = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final float[] bonusLevels = new float[]{0.03f, 0.08f, 0.14f, 0.19f, 0.25f, 0.31f, 0.33f, 0.36f, 0.4f};

    public static boolean isTrackCustomAdRevenue() {
        return Boolean.parseBoolean(GameMain.getSdk().getString("trackCustomAdRevenue", "true"));
    }

    public static int getBattleToShowFullscreen() {
        return GameMain.getSdk().getInt("battleToShowFullscreen", 6);
    }

    public static int getBattleToShowVideoAds() {
        return GameMain.getSdk().getInt("battleToShowVideoAds", 1);
    }

    /**
     * Tier 0 is a fixed 1.0 with no lookup; tier 1 defaults to 1.03 and any tier from 9 up to 1.4.
     * The remote value is the bonus fraction, and 1 is added after parsing. A negative tier
     * indexes the table below zero and throws.
     */
    public static float getBonusMultiplier(int tier) {
        if (tier == 0) return 1.0f;
        float defaultBonus = tier - 1 >= bonusLevels.length ? bonusLevels[bonusLevels.length - 1] : bonusLevels[tier - 1];
        String value = GameMain.getSdk().getString("bonus_card_lv" + (tier), "" + defaultBonus);
        return Float.parseFloat(value) + 1;
    }

    public static int getReceiveCardQuest() {
        return GameMain.getSdk().getInt("receive_card_quest", 10);
    }


    /**
     * Expects lv of 1 or more: lv 1 defaults to 2 cards, lv 9 and above to 10, and lv 0 would
     * index the table at -1.
     */
    public static int getUpgradeCardValue(int lv) {
        int card = lv - 1 >= upgradeLevels.length ? upgradeLevels[upgradeLevels.length - 1] : upgradeLevels[lv - 1];
        return GameMain.getSdk().getInt("upgrade_card_lv" + (lv), card);
    }

    public static int getCardWatchAds() {
        return GameMain.getSdk().getInt("getCardWatchAds", 100);
    }

    public static int getCoinAds() {
        return GameMain.getSdk().getInt("coin_ads", 2);
    }

    public static int getCoinMinimum() {
        return GameMain.getSdk().getInt("getCoinMinimum", 9);
    }

    public static int getCostCard10() {
        return GameMain.getSdk().getInt("cost_card_10", 950);
    }

    public static int getCostCard1() {
        return GameMain.getSdk().getInt("cost_card_1", 100);
    }

    public static int getFoodBonusTimeline() {
        return GameMain.getSdk().getInt("foodBonusTimeline", 2);
    }

    /**
     * heroLevel is zero-based for the table but the key is one-based: heroLevel 0 reads
     * HP_EnemyBase_1 with default 500, and heroLevel 3 or more defaults to 13500.
     */
    public static int getEnemyBaseHp(int heroLevel) {
        int defaultHp = heroLevel >= hpLevels.length ? hpLevels[hpLevels.length - 1] : hpLevels[heroLevel];
        return GameMain.getSdk().getInt("HP_EnemyBase_" + (heroLevel + 1), defaultHp);
    }

    public static float getQuestCoin() {
        String value = GameMain.getSdk().getString("getQuestCoin", "400");
        return Float.parseFloat(value);
    }

    public static float getSpeedUp() {
        // Float.parseFloat accepts a trailing f, so the default "2f" parses as 2.0.
        String value = GameMain.getSdk().getString("speed_up", "2f");
        return Float.parseFloat(value);
    }

    public static float getTimeLoadingStage2() {
        return GameMain.getSdk().getInt("getTimeLoadingStage2", 2000);
    }

    public static float getTimeReShowAds() {
        String value = GameMain.getSdk().getString("getTimeReShowAds", "20");
        return Float.parseFloat(value);
    }

    public static float getWatchAdsFood() {
        String value = GameMain.getSdk().getString("getWatchAdsFood", "25");
        return Float.parseFloat(value);
    }

    public static float getZoomMapScale() {
        String value = GameMain.getSdk().getString("getZoomMapScl", "1f");
        return Float.parseFloat(value);
    }

    public static boolean isCheckCustomKey() {
        String value = GameMain.getSdk().getString("checkCustomKey", "true");
        return Boolean.parseBoolean(value);
    }

    public static boolean isHack() {
        String value = GameMain.getSdk().getString("hack", "false");
        return Boolean.parseBoolean(value);
    }

    public static int getBattleShowRate() {
        return GameMain.getSdk().getInt("battleShowRate", 10);
    }

    public static int getQuestAds() {
        return GameMain.getSdk().getInt("quest_ads", 3);
    }

    public static int getRateGood() {
        return GameMain.getSdk().getInt("rateGood", 5);
    }

    public static int getTimeWatchAddCard() {
        return GameMain.getSdk().getInt("timeWatchAddCard", 2);
    }

    public static int getTotalQuest() {
        return GameMain.getSdk().getInt("total_quest", 5);
    }
}
