/*
 * Holds the sound, music and vibration toggles and the chosen language, as a numeric localeId and
 * its code. The code is always re-derived from localeId, and getI18nKey repairs the setting before
 * building the bundle key "lang_" plus that code.
 */
package com.core.model.composite;

import com.core.model.dto.LangDto;
import com.core.model.prefs.Model;
import com.game.GameMain;

public class Setting implements Model<Setting> {
    public boolean soundOn;
    public boolean musicOn;
    public boolean vibrateOn;
    public int localeId;
    public String locale;

    public static Setting ofDefault() {
        Setting setting= new Setting();
        setting.musicOn = true;
        setting.soundOn = true;
        setting.vibrateOn = true;
        setting.localeId = -1;
        setting.locale="";
        return setting;
    }

    public String getI18nKey(){
        reBalance();
        return "lang_"+locale;
    }

    @Override
    public void reBalance() {
        // The default localeId of -1, or any id outside 1 to the number of languages, is replaced
        // by the id matching the device language code from the SDK.
        if(localeId<1||localeId> LangDto.getLangs().size){
               localeId=LangDto.getLocaleByCode(GameMain.getSdk().getLanguageCode());
        }
        locale=LangDto.getLangs().get(localeId).code;
    }

    public void setLocaleId(int id) {
        this.localeId = id;
        locale=LangDto.getLangs().get(id).code;
        GameMain.refreshUi();
    }
}
