// Stand-in for the Google AdMob wrapper (the ad SDK is not in this build): ads are ready at once and finish as watched.
package com.game;

import android.app.Activity;
import android.widget.FrameLayout;

import platform.bridge.AssetLoadListener;

public class AdmobAdManager implements AdProvider {
	boolean initialized, appOpenReady;
	AssetLoadListener.RevenueListener revenueListener;

	@Override
	public void initialize(Activity activity, AssetLoadListener settings, FrameLayout adContainer, boolean enableTest) {
		initialized = true;
	}

	@Override
	public void onActivityStarted(Activity startedActivity) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void preloadAppOpen(Activity startedActivity) {
		appOpenReady = true;
	}

	@Override
	public void showAppOpenThen(Runnable success) {
		appOpenReady = false;
		success.run();
	}

	@Override
	public boolean isAppOpenReady() {
		return appOpenReady;
	}

	@Override
	public void initFullScreenAdsOnUi() {
	}

	@Override
	public void showRewarded(AdCallback event) {
		event.onComplete(true, true);
	}

	@Override
	public boolean isRewardedReady() {
		return initialized;
	}

	@Override
	public void showInterstitial(AdCallback event) {
		event.onComplete(true, true);
	}

	@Override
	public boolean isInterstitialReady() {
		return initialized;
	}

	@Override
	public boolean isNativeReady() {
		return false;
	}

	@Override
	public void destroyNative() {
	}

	@Override
	public void setNativePosition(float x, float y) {
	}

	@Override
	public int getNativeHeight() {
		return 0;
	}

	@Override
	public int getNativeWidth() {
		return 0;
	}

	@Override
	public void setNativeVisible(boolean visible) {
	}

	@Override
	public void setBannerVisible(boolean visible) {
	}

	@Override
	public void setRevenueListener(AssetLoadListener.RevenueListener listener) {
		revenueListener = listener;
	}
}
