/*
 * A one-method callback for a boolean outcome, so lambdas and method references fit it.
 */
package platform.bridge;

/**
 * Result of a platform call, e.g. whether an ad was shown or watched.
 */
@FunctionalInterface
public interface ResultCallback {
    void onResult(boolean result);
}
