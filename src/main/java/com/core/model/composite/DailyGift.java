/*
 * An empty session model with a default factory and a reBalance that has nothing to repair.
 */
package com.core.model.composite;

import com.core.model.prefs.Model;

/**
 * Persisted with the session; nothing reads its content yet, so it has no fields.
 */
public class DailyGift implements Model<DailyGift> {

    public static DailyGift ofDefault() {
        return new DailyGift();
    }

    @Override
    public void reBalance() {
    }
}
