/*
 * Reports progress and completion of an asset preload. Adapter implements both callbacks as
 * no-ops, so a caller overrides only the one it needs.
 */
package app.assets;

/**
 * Callbacks of a platform asset preload (GameMain.getSdk().loadAssets).
 */
public interface AssetLoadListener {
    void onProgress(float progress);

    void onComplete();

    class Adapter implements AssetLoadListener {
        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onComplete() {
        }
    }
}
