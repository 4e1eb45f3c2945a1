/*
 * Checks AdManager's timing gates under Robolectric's controlled clock: fullscreen ads need
 * fullscreenTime between shows, rewarded ads are not held back by that gap, and an open-app ad
 * after a pause waits lastOpenAppTime.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import com.game.desktop.DesktopSdk;

// AdManager reads System.currentTimeMillis, which follows Robolectric's clock only in instrumented classes.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.game.AdManager")
public class AdManagerTest {
	@Test
	public void showsAdsOnlyWhenTheirTimeHasCome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DesktopSdk settings = new DesktopSdk();
		// The intervals come from DesktopSdk's config with these fallbacks, so the test follows
		// that config rather than fixed numbers.
		int fullscreenTime = settings.getInt("fullscreenTime", 30000);
		int lastOpenAppTime = settings.getInt("lastOpenAppTime", 10000);
		AdManager ads = new AdManager();
		ads.init(activity, settings, new FrameLayout(activity));
		// Robolectric's clock starts near 0, a device's far past any fullscreenTime.
		ShadowSystemClock.advanceBy(fullscreenTime + 1, TimeUnit.MILLISECONDS);

		List<Boolean> results = new ArrayList<>();
		// Results are collected in call order, which relies on each callback running before its
		// show call returns: first shown, second refused half an interval later, rewarded shown
		// anyway.
		ads.showFullscreenAd(results::add);
		ShadowSystemClock.advanceBy(fullscreenTime / 2, TimeUnit.MILLISECONDS);
		ads.showFullscreenAd(results::add);
		ads.showRewardedAd(results::add);
		assertEquals(List.of(true, false, true), results);

		// Right after a pause the open-app ad is refused; once lastOpenAppTime has passed it
		// opens.
		ads.onPause();
		ads.showOpenAd(activity);
		assertFalse(ads.isAdOpened());
		ShadowSystemClock.advanceBy(lastOpenAppTime, TimeUnit.MILLISECONDS);
		ads.showOpenAd(activity);
		assertTrue(ads.isAdOpened());
	}
}
