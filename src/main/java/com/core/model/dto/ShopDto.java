/*
 * Holds a fixed list of four CARD offers keyed 1 to 4, built once by getShops through the of
 * factory and returned as the same map afterwards.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class ShopDto {
    public int id;
    public ShopType shopType;
    public String name;
    public String resKey;
    public int qty;
    public int price;
    public boolean ads;
    public String desc;

    public static IntMap<ShopDto> shops;

    public static IntMap<ShopDto> getShops() {
        if (shops == null) {
            shops = new IntMap<>();
            // Every entry leaves name empty, so resKey is the only string that differs between
            // offers.
            shops.put(1, of(1, ShopType.CARD, "", "pack_2", 1_000, 20_000, false, "CARD"));
            shops.put(2, of(2, ShopType.CARD, "", "pack_3", 3_000, 56_000, false, "CARD"));
            shops.put(3, of(3, ShopType.CARD, "", "pack_4", 9_000, 170_000, false, "CARD"));

            // The only entry with ads set to true; its qty of 100 and price of 2 sit far below the
            // other offers.
            shops.put(4, of(4, ShopType.CARD, "", "pack_1", 100, 2, true, "CARD"));
        }
        return shops;
    }

    public static ShopDto of(int id, ShopType shopType, String name, String resKey, int qty,
                             int price, boolean ads, String desc) {
        ShopDto data = new ShopDto();
        data.id = id;
        data.shopType = shopType;
        data.name = name;
        data.resKey = resKey;
        data.qty = qty;
        data.price = price;
        data.ads = ads;
        data.desc = desc;
        return data;
    }

    public static enum ShopType {
        COIN, CARD
    }
}
