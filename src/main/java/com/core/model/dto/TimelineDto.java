/*
 * Lists four timelines keyed 0 to 3, each with a skin and a price, built once by getTimeline and
 * reused afterwards.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class TimelineDto {
    public int id;
    public String name;
    public String skin;
    public int price;
    public static IntMap<TimelineDto> timelineDto;

    public static IntMap<TimelineDto> getTimeline() {
        if (timelineDto == null) {
            timelineDto = new IntMap<>();
            // Key 0 is the coming_soon entry; it and key 1 cost 0, while keys 2 and 3 cost 5000
            // and 50000.
            timelineDto.put(0, of(0, "coming_soon", "ava_0", 0));
            timelineDto.put(1, of(1, "normal", "ava_1", 0));
            timelineDto.put(2, of(2, "farm", "ava_2", 5000));
            timelineDto.put(3, of(3, "medieval", "ava_3", 50000));
        }
        return timelineDto;
    }

    public static TimelineDto of(int id, String name, String skin, int price) {
        TimelineDto data = new TimelineDto();
        data.id = id;
        data.name = name;
        data.skin = skin;
        data.price = price;
        return data;
    }
}
