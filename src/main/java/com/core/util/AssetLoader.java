/*
 * Wraps one AssetManager for queued loading and adds caches on top of it. Loading screens queue
 * atlases, fonts, sounds, music and skeletons, then call update each frame until it returns true;
 * the getters then read from the manager. getTexture and loadTiledMap instead load synchronously.
 * Region lookups, i18n bundles and skeleton data per name and side are cached in maps owned by the
 * instance. The constructor publishes the instance in a static field that useAtlas and MusicPlayer
 * read, so it must run before either is used.
 */
package com.core.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.skeleton.SkeletonLoader;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;

import java.util.Locale;

/**
 * Queues and fetches every asset through one AssetManager. Paths: atlas/NAME.atlas,
 * bitmapFont/FILE, sound/FILE, spine/NAME.json, i18n/KEY.properties.
 */
public class AssetLoader {
    /**
     * The last one created, for the static members and MusicPlayer.
     */
    static AssetLoader instance;
    /**
     * This is static and set only by useAtlas; it stays null until the first call.
     */
    private static TextureAtlas currentAtlas;

    private final AssetManager manager = new AssetManager();
    private final ObjectMap<String, ObjectMap<String, TextureRegion>> regions = new ObjectMap<>();
    private final ObjectMap<String, I18NBundle> bundles = new ObjectMap<>();
    private final ObjectMap<String, SkeletonLoader.LoadedSkeleton> skeletons = new ObjectMap<>();

    public AssetLoader() {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        manager.setLoader(TiledMap.class, new TmxMapLoader(resolver));
        // TiledMap and SkeletonData assets are read with these loaders, both resolving internal
        // files.
        manager.setLoader(SkeletonData.class, new SkeletonLoader(resolver));
        instance = this;
    }

    static String atlasPath(String name) {
        return "atlas/" + name + ".atlas";
    }

    static String soundPath(String file) {
        return "sound/" + file;
    }

    static String skeletonPath(String name) {
        return "spine/" + name + ".json";
    }

    /**
     * Selects the loaded atlas in which the HUD builders look up regions.
     */
    public static void useAtlas(String name) {
        // manager.get throws if this atlas is not loaded yet, so call it after loading has
        // finished.
        currentAtlas = instance.manager.get(atlasPath(name), TextureAtlas.class);
    }

    /**
     * The atlas selected by useAtlas.
     */
    public static TextureAtlas getAtlas() {
        return currentAtlas;
    }

    public void loadAtlas(String name) {
        // repeated every frame by LoadingScreen, so queue once
        if (!manager.contains(atlasPath(name))) {
            manager.load(atlasPath(name), TextureAtlas.class);
        }
    }

    public void loadFont(String file, BitmapFontLoader.BitmapFontParameter parameter) {
        manager.load("bitmapFont/" + file, BitmapFont.class, parameter);
    }

    public void loadSound(String file) {
        manager.load(soundPath(file), Sound.class);
    }

    public void loadMusic(String file) {
        manager.load(soundPath(file), Music.class);
    }

    // Despite its name, queues the spine skeleton spine/NAME.json (LoadingScreen passes skeleton names).
    public void loadTexture(String name) {
        // The parameter names atlas/spineAtlas.atlas as the atlas for the skeleton's attachments,
        // so every skeleton queued here uses that one atlas.
        manager.load(skeletonPath(name), SkeletonData.class, new SkeletonDataLoader.SkeletonDataParameter(atlasPath("spineAtlas")));
    }

    public boolean update() {
        // Each call loads a step of the queue and returns true only once everything queued is
        // loaded; call it every frame until then.
        return manager.update();
    }

    public boolean isFinished() {
        return manager.isFinished();
    }

    public AssetManager getManager() {
        return manager;
    }

    /**
     * Region of a loaded atlas, or null when there is none; lookups are cached.
     */
    public TextureRegion getRegion(String atlas, String region) {
        ObjectMap<String, TextureRegion> cache = regions.get(atlas);
        if (cache == null) {
            cache = new ObjectMap<>();
            regions.put(atlas, cache);
        }
        TextureRegion result = cache.get(region);
        // containsKey tells a cached miss apart from a name not yet asked for, so a region the
        // atlas lacks is looked up once and then stays null.
        if (result == null && !cache.containsKey(region)) {
            result = manager.get(atlasPath(atlas), TextureAtlas.class).findRegion(region);
            cache.put(region, result);
        }
        return result;
    }

    /**
     * Bundle for a key such as "lang_en", read once from LocaleUtil's file.
     */
    public I18NBundle getBundle(String key) {
        I18NBundle bundle = bundles.get(key);
        if (bundle == null) {
            // With Locale.ROOT only the base file is read; for example, "lang_en" reads
            // i18n/lang_en.properties.
            bundle = I18NBundle.createBundle(LocaleUtil.getFile(LocaleUtil.getBundlePath(key)), Locale.ROOT);
            bundles.put(key, bundle);
        }
        return bundle;
    }

    /**
     * Texture at an internal path, loaded on first use and shared.
     */
    public Texture getTexture(String path) {
        if (!manager.isLoaded(path, Texture.class)) {
            manager.load(path, Texture.class);
            // This blocks until this one texture is loaded, so it works outside a loading screen
            // at the cost of a stall on first use.
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, Texture.class);
    }

    /**
     * A loaded font, by file name with or without ".fnt".
     */
    public BitmapFont getFont(String file) {
        return manager.get("bitmapFont/" + (file.endsWith(".fnt") ? file : file + ".fnt"), BitmapFont.class);
    }

    public TiledMap loadTiledMap(String name) {
        manager.load(name, TiledMap.class);
        // The map is queued and then loaded at once before being returned; name is the full path.
        return manager.finishLoadingAsset(name);
    }

    /**
     * Skeleton data and its shared state data for a side ("player", "enemy") or none, built once.
     */
    public SkeletonLoader.LoadedSkeleton loadSkeleton(String name, String skin) {
        // A null skin forms the key "NAME/null", kept apart from each named side; for example,
        // "hero/null" and "hero/enemy" are cached separately.
        String key = name + "/" + skin;
        SkeletonLoader.LoadedSkeleton loaded = skeletons.get(key);
        if (loaded == null) {
            String path = skeletonPath(name);
            // Without a skin, a skeleton already loaded through the queue is reused. With a side,
            // or when the skeleton was not queued, the JSON is read directly against the spine
            // atlas, which must then be loaded.
            SkeletonData data = skin == null && manager.isLoaded(path)
                    ? manager.get(path, SkeletonData.class)
                    : SkeletonLoader.read(manager.getFileHandleResolver().resolve(path),
                            manager.get(atlasPath("spineAtlas"), TextureAtlas.class), skin);
            // The wrapper holds the data and its state data, shared by every actor of that name
            // and side.
            loaded = new SkeletonLoader.LoadedSkeleton(data);
            skeletons.put(key, loaded);
        }
        return loaded;
    }

    /**
     * Effects are not tracked here; the caller has already disposed its copy.
     */
    public void freeEffect(ParticleEffect effect) {
    }
}
