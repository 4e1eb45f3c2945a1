// Stand-in for the Google Mobile Ads banner view type (the ad SDK is not in this build); AdManager only declares an unused field of it.
package com.google.android.gms.ads;

/**
 * An empty class here, while the SDK's AdView is a ViewGroup that loads and shows banner ads.
 */
public class AdView {
}
