/*
 * Implements the game's platform calls for the desktop build. Config values live in a preferences
 * file under DesktopLauncher.PREFS_DIR, and each putInt is written to disk at once. Logging,
 * analytics and rating calls only write a line to the application log under the DesktopSdk tag.
 * Every ad, ready or asset request calls its callbacks synchronously before returning, so callers
 * continue inside the same call.
 */
package com.game.desktop;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionHandler;

import platform.bridge.AssetLoadListener;
import platform.bridge.ResultCallback;

/**
 * Desktop platform bridge. Stand-ins for services a desktop build cannot have: ads (always ready,
 * finish at once as watched, no revenue, no native ad), analytics and crash keys (logged only),
 * remote config (local preferences or the given defaults), store rating (logged only).
 */
public class DesktopSdk implements AssetLoadListener {
    private static final String TAG = "DesktopSdk";
    // Built directly because GameMain's constructor reads it before Gdx.app exists.
    private final Preferences prefs = new Lwjgl3Preferences("battle-game-config", DesktopLauncher.PREFS_DIR);
    /**
     * Stored only; nothing in this class reports revenue to it.
     */
    private RevenueListener revenueListener;

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInteger(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs.putInteger(key, value);
        // Flushing on every write puts the value on disk even if the app exits without a later
        // flush.
        prefs.flush();
    }

    @Override
    public SessionHandler getSessionHandler() {
        // A fresh handler on each call, so callers share no session state through this object.
        return new SessionHandler();
    }

    @Override
    public void logEvent(String name) {
        log("event " + name);
    }

    @Override
    public void logEvent(String name, ObjectMap<String, Object> params) {
        log("event " + name + " " + params);
    }

    @Override
    public void trackEvent(String name, ObjectMap<String, Object> params) {
        log("track " + name + " " + params);
    }

    @Override
    public void setUserProperty(String name, int value) {
        log("user property " + name + "=" + value);
    }

    @Override
    public void setCustomKey(String key, String value) {
        log("custom key " + key + "=" + value);
    }

    @Override
    public void setCustomKey(String key, int value) {
        log("custom key " + key + "=" + value);
    }

    @Override
    public void onStartLimitReached() {
        log("start limit reached");
    }

    @Override
    public void setRevenueListener(RevenueListener listener) {
        revenueListener = listener;
    }

    /** For tests only: the listener an ad SDK would report paid ads to. */
    public RevenueListener getRevenueListener() {
        return revenueListener;
    }

    @Override
    public void setReadyCallback(Runnable callback) {
        // Runs the callback on the caller's thread before returning.
        callback.run();
    }

    @Override
    public boolean isRewardedReady() {
        return true;
    }

    @Override
    public void showRewarded(ResultCallback onSuccess, ResultCallback onFail) {
        // Reports success at once; onFail is never called.
        onSuccess.onResult(true);
    }

    @Override
    public void showInterstitial(ResultCallback callback) {
        callback.onResult(true);
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public void showFullscreenAd(ResultCallback onShown, ResultCallback onError) {
        // shown and closed at once; callers go on in the second callback, as when no ad is shown
        onShown.onResult(true);
        onError.onResult(true);
    }

    @Override
    public boolean isAdReady() {
        return true;
    }

    @Override
    public void showAd(Runnable onFinished) {
        // Runs the callback at once, so showAd returns only after it.
        onFinished.run();
    }

    @Override
    public void loadAds() {
    }

    @Override
    public void setBannerVisible(boolean visible) {
    }

    @Override
    public boolean isNativeReady() {
        // With no native ad ready, its size reads as 0 by 0 and the position and visibility calls
        // below do nothing.
        return false;
    }

    @Override
    public int getNativeWidth() {
        return 0;
    }

    @Override
    public int getNativeHeight() {
        return 0;
    }

    @Override
    public void setNativePosition(float x, float y) {
    }

    @Override
    public void setNativeVisible(boolean visible) {
    }

    @Override
    public void onResize() {
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void loadAssets(String manifest, app.assets.AssetLoadListener listener) {
        // Assets are local files: nothing to fetch.
        listener.onProgress(1f);
        listener.onComplete();
    }

    @Override
    public long daysBetween(long time1, long time2) {
        // Counts calendar-day boundaries in the system time zone, not 24-hour spans, and the order
        // of the two times does not matter: 23:30 and 00:30 the next day give 1, while 00:10 and
        // 23:50 of the same day give 0.
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day1 = Instant.ofEpochMilli(time1).atZone(zone).toLocalDate();
        LocalDate day2 = Instant.ofEpochMilli(time2).atZone(zone).toLocalDate();
        return Math.abs(ChronoUnit.DAYS.between(day1, day2));
    }

    @Override
    public String getLanguageCode() {
        // The default locale's language code, for example "en" for an English locale.
        return Locale.getDefault().getLanguage();
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void logRating(int rating, int totalBattle) {
        log("rating " + rating + " after " + totalBattle + " battles");
    }

    @Override
    public void openRating() {
        log("open rating page");
    }

    private static void log(String message) {
        Gdx.app.log(TAG, message);
    }
}
