/*
 * Contract for an ad backend: lifecycle hooks, app-open, rewarded, interstitial and native or
 * banner control, plus a revenue listener. AdManager drives every method through a single
 * instance.
 */
package com.game;

import android.app.Activity;
import android.widget.FrameLayout;

import platform.bridge.AssetLoadListener;

public interface AdProvider {
    /**
     * Completion callback for fullscreen shows; AdManager forwards only the success flag.
     */
    interface AdCallback {
        void onComplete(boolean success, boolean isLoaded);
    }

    void initialize(Activity activity, AssetLoadListener settings, FrameLayout adContainer, boolean enableTest);
    void onActivityStarted(Activity startedActivity);

    void onResume();

    void onPause();

    void preloadAppOpen(Activity startedActivity);
    void showAppOpenThen(Runnable success);
    boolean isAppOpenReady();
    void initFullScreenAdsOnUi();

    void showRewarded(AdCallback event);
    boolean isRewardedReady();
    void showInterstitial(AdCallback event);
    boolean isInterstitialReady();
    boolean isNativeReady();
    void destroyNative();

    void setNativePosition(float x, float y);
    int getNativeHeight();

    int getNativeWidth();

    void setNativeVisible(boolean visible);
    void setBannerVisible(boolean visible);
    void setRevenueListener(AssetLoadListener.RevenueListener listener);
}
