/*
 * The contract for session parts: each repairs itself after loading through reBalance.
 */
package com.core.model.prefs;

/**
 * A persisted part of the session. reBalance repairs or fills in a freshly deserialised object.
 */
public interface Model<T> {
    void reBalance();
}
