/*
 * Lists five supported languages keyed 1 to 5 and maps a two-letter code back to that key.
 * getLocaleByCode builds the table on demand if getLangs has not run yet.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class LangDto {
    public int id;
    public String code;
    public String name;
    public String resKey;

    public static IntMap<LangDto> langs;

    public static IntMap<LangDto> getLangs() {
        if (langs == null) {
            langs = new IntMap<>();

            langs.put(1, of(1, "en", "English", "lang_en"));
            langs.put(2, of(2, "vi", "Tiếng Việt", "lang_vi"));
            langs.put(3, of(3, "id", "Indonesia", "lang_id"));
            langs.put(4, of(4, "es", "Espanol", "lang_es"));
            langs.put(5, of(5, "pt", "Português", "lang_pt"));
        }
        return langs;
    }

    public static LangDto of(int id, String code, String name, String resKey) {
        LangDto data = new LangDto();
        data.id = id;
        data.code = code;
        data.name = name;
        data.resKey = resKey;
        return data;
    }

    /**
     * Returns the key of the first entry whose code equals the argument, e.g. "vi" gives 2; an
     * unknown or null code falls back to entry 1's id, which is 1.
     */
    public static int getLocaleByCode(String code) {
        if (langs == null) {
            getLangs();
        }
        for (IntMap.Entry<LangDto> lang : langs) {
            if (lang.value.code.equals(code)) {
                return lang.key;
            }
        }
        return langs.get(1).id;
    }
}
