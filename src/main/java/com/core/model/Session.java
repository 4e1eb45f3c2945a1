/*
 * Holds the player's whole saved state as one object made of separate parts, plus two transient
 * parts, playData and effectResult, that a serializer honouring Java's transient keyword leaves
 * out. ofDefault builds a fresh state, while reBalance repairs a loaded one by creating any
 * missing part and then letting each part correct its own fields. The musicOn, soundOn and
 * vibrateOn accessors read straight from setting, so ofDefault or reBalance must have run first.
 */
package com.core.model;

import com.core.model.composite.DailyGift;
import com.core.model.composite.DailyQuest;
import com.core.model.composite.Inventory;
import com.core.model.composite.Level;
import com.core.model.composite.PlayData;
import com.core.model.composite.Profile;
import com.core.model.composite.Setting;
import com.core.model.prefs.Model;
import com.core.model.prefs.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class Session implements Model<Session>, SettingAdapter {
    public Profile profile;
    public Setting setting;
    public Level level;
    public Inventory inventory;
    public DailyGift dailyGift;
    public transient PlayData playData;
    public transient List<List<Integer>> effectResult;
    public DailyQuest dailyQuest;

    /**
     * Builds every part except effectResult, which stays null until reBalance creates it.
     */
    public static Session ofDefault() {
        Session session = new Session();
        session.profile = Profile.ofDefault();
        session.setting = Setting.ofDefault();
        session.playData = new PlayData();
        session.level = Level.ofDefault();
        session.inventory=Inventory.ofDefault();
        session.dailyGift=DailyGift.ofDefault();
        session.dailyQuest= DailyQuest.ofDefault();
        return session;
    }

    @Override
    public boolean musicOn() {
        // Throws NullPointerException if setting is null, which reBalance prevents.
        return setting.musicOn;
    }

    @Override
    public void reBalance() {
        if (profile == null) {
            profile = Profile.ofDefault();
        }
        if (effectResult == null) {
            effectResult = new ArrayList<>();
        }
        if (playData == null) {
            playData = new PlayData();
        }
        if (setting == null) {
            setting = Setting.ofDefault();
        }
        if (level == null) {
            level = Level.ofDefault();
        }
        if(inventory==null){
            inventory=Inventory.ofDefault();
        }
        if(dailyGift ==null){
            dailyGift=DailyGift.ofDefault();
        }
        if(dailyQuest==null){
            dailyQuest= DailyQuest.ofDefault();
        }
        // Missing parts are filled first so each child call runs on a non-null object.
        profile.reBalance();
        // setting and playData get no reBalance call here; Setting repairs itself each time
        // getI18nKey is called.
        inventory.reBalance();
        level.reBalance();
        dailyGift.reBalance();
        dailyQuest.reBalance();
    }

    @Override
    public boolean soundOn() {
        return setting.soundOn;
    }

    @Override
    public boolean vibrateOn() {
        return setting.vibrateOn;
    }
}
