/*
 * Declares what a platform supplies to the game: remote config reads and integer prefs, analytics
 * events, user properties and custom keys, showing and readiness checks for several ad formats,
 * resize and loading hooks, the asset preloader, and device queries. Results that arrive later
 * come back through ResultCallback, a plain Runnable or the nested RevenueListener, so callers
 * pass the follow-up step in rather than waiting for it.
 */
package platform.bridge;

import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.SessionHandler;

/**
 * Platform services handed to GameMain: remote config, prefs, analytics, ads, network, rating and
 * the asset preloader.
 */
public interface AssetLoadListener {
    /**
     * Callback registered through setRevenueListener; the amount arrives as a long together with
     * currency and ad format strings.
     */
    interface RevenueListener {
        void onRevenue(long revenueMicros, String currency, String format);
    }

    // Remote config and prefs
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void putInt(String key, int value);

    SessionHandler getSessionHandler();

    // Analytics
    void logEvent(String name);

    void logEvent(String name, ObjectMap<String, Object> params);

    void trackEvent(String name, ObjectMap<String, Object> params);

    void setUserProperty(String name, int value);

    void setCustomKey(String key, String value);

    void setCustomKey(String key, int value);

    void onStartLimitReached();

    // Ads
    void setRevenueListener(RevenueListener listener);

    void setReadyCallback(Runnable callback);

    boolean isRewardedReady();

    void showRewarded(ResultCallback onSuccess, ResultCallback onFail);

    void showInterstitial(ResultCallback callback);

    boolean isAdsEnabled();

    void showFullscreenAd(ResultCallback onShown, ResultCallback onError);

    boolean isAdReady();

    void showAd(Runnable onFinished);

    void loadAds();

    void setBannerVisible(boolean visible);

    boolean isNativeReady();

    int getNativeWidth();

    int getNativeHeight();

    void setNativePosition(float x, float y);

    void setNativeVisible(boolean visible);

    // Screen and loading
    void onResize();

    void onLoadingFinished();

    /**
     * The listener type is written in full because the simple name AssetLoadListener here would
     * mean this interface itself.
     */
    void loadAssets(String manifest, app.assets.AssetLoadListener listener);

    // Device
    long daysBetween(long time1, long time2);

    String getLanguageCode();

    boolean isOnline();

    void logRating(int rating, int totalBattle);

    void openRating();
}
