/*
 * Wraps one AdProvider, created in init as an AdmobAdManager, and adds the game's own timing
 * rules: a cooldown between fullscreen ads and a minimum time away before an app-open ad.
 * Lifecycle calls and the revenue listener are passed straight through. Most methods return false
 * or 0, or do nothing, while the provider is null. The fullscreen, rewarded, banner-visibility and
 * test-mode calls use the provider without a null check, so init must run first. Results from the
 * provider's two-flag callback are reduced to the success flag.
 */
package com.game;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import platform.bridge.AssetLoadListener;
import platform.bridge.ResultCallback;

public class AdManager {
	AdProvider adProvider;
	AssetLoadListener settings;
	Activity activity;
	FrameLayout adContainer;
	/**
	 * Millisecond timestamps. lastFullscreenTime starts at 0, so the first fullscreen request
	 * always clears the cooldown. pauseTime stays 0 until onPause runs.
	 */
	long lastFullscreenTime = 0, lastRewardedTime = 0, pauseTime;
	AdView adView = null;

	/**
	 * Reports the provider's native height, or 0 before init.
	 */
	public int getAvailableAdCount() {
		return adProvider != null ? adProvider.getNativeHeight() : 0;
	}

	public int getPendingAdCount() {
		return adProvider != null ? adProvider.getNativeWidth() : 0;
	}

	public void init(Activity activity, AssetLoadListener settings, FrameLayout adContainer) {
		Log.i("ZenAds", "InitAd");
		this.activity = activity;
		this.settings = settings;
		this.adContainer = adContainer;

		adProvider = new AdmobAdManager();
		adProvider.initialize(activity, settings, adContainer, true);
	}

	public boolean isFullscreenLoaded() {
		return adProvider.isInterstitialReady();
	}

	public boolean isBannerVisible() {
		return adProvider != null && adProvider.isNativeReady();
	}

	public boolean isRewardReady() {
		return isAdShowing(false);
	}

	public boolean isAdShowing(boolean show) {
		if(adProvider == null) {
			return false;
		}
		return adProvider.isRewardedReady();
	}

	public void hideBanner() {
		if (adProvider != null) {
			adProvider.destroyNative();
		}
	}

	public int onTouch(float x, float y) {
		if(adProvider != null) {
			adProvider.setNativePosition(x, y);
		}
		return 0;
	}

	public void setBannerVisible(boolean visible) {
		adProvider.setBannerVisible(visible);
	}

	public void showFullscreenAd(ResultCallback event) {
		if (!adProvider.isInterstitialReady()) {
			event.onResult(false);
			return;
		}
		// The cooldown is read from settings on every call and defaults to 30000 ms. Example: a
		// show at t=10000 blocks requests until t>40000, so a call at t=25000 reports false
		// without showing anything.
		long nextTime = settings.getInt("fullscreenTime", 30000);

		if (System.currentTimeMillis() - lastFullscreenTime > nextTime) {
			adProvider.showInterstitial((success, isShow) -> {
				event.onResult(success);
			});
			// The timestamp is taken when the show is requested, not when its callback arrives.
			lastFullscreenTime = System.currentTimeMillis();
		} else {
			event.onResult(false);
		}
	}

	public void setTestMode(boolean gdxTest) {
		adProvider.setNativeVisible(gdxTest);
	}

	public void showRewardedAd(ResultCallback event) {
		lastRewardedTime = System.currentTimeMillis();
		adProvider.showRewarded((success, isShow) -> {
			event.onResult(success);
		});
	}

	public void destroyAds() {
		if (adProvider != null) {
			adProvider.initFullScreenAdsOnUi();
		}
	}

	public boolean isAdOpened() {
		return adProvider != null && adProvider.isAppOpenReady();
	}

	public void onActivityStarted(Activity activity) {
		if (adProvider != null) {
			adProvider.onActivityStarted(activity);
		}
	}

	public void onPause() {
		pauseTime = System.currentTimeMillis();
		if(adProvider != null) {
			adProvider.onPause();
		}
	}

	public void onResume() {
		if(adProvider != null) {
			adProvider.onResume();
		}
	}

	public void setListener(AssetLoadListener.RevenueListener listener) {
		if(adProvider != null) {
			adProvider.setRevenueListener(listener);
		}
	}


    public void showOpenAd(Activity activity) {
		// Skips the app-open preload when less than lastOpenAppTime (default 10000 ms) has passed
		// since the last onPause, so resuming 4 s after pausing does nothing. Before any pause,
		// pauseTime is 0 and the check passes.
		if (adProvider == null || (float) (System.currentTimeMillis() - pauseTime) < settings.getInt("lastOpenAppTime", 10000)) {
			return;
		}
		adProvider.preloadAppOpen(activity);
    }

	public void runAfterAd(Runnable success) {
		if (adProvider != null) {
			adProvider.showAppOpenThen(success);
		}
	}
}
