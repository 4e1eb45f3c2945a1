/*
 * Pools ParticleGroup actors for one particle effect and registers the factory in a static map
 * under the effect file name, so get can find it. spawn takes a group from the pool, makes this
 * factory its listener, places it under a parent and starts the effect; onNotify detaches the
 * group and returns it to the pool. The effect itself is built once, lazily, from the named atlas.
 * That atlas must be loaded in the AssetManager before the first group is created.
 */
package app.skeleton.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.game.GameMain;

/**
 * Pool of ParticleGroups over one effect file, registered under that file name. It is the
 * listener of every group it hands out.
 */
public class ParticleFactory {
    private static final ObjectMap<String, ParticleFactory> factories = new ObjectMap<>();

    private final String effectFile;
    private final String atlasName;
    private final Pool<ParticleGroup> pool;
    private ParticleEffect effect;

    public ParticleFactory(String effectFile, String atlasName, int initialCapacity, int max) {
        this.effectFile = effectFile;
        this.atlasName = atlasName;
        // In Pool(initialCapacity, max), max caps how many freed groups are kept; free discards
        // any group beyond it.
        pool = new Pool<ParticleGroup>(initialCapacity, max) {
            @Override
            protected ParticleGroup newObject() {
                return new ParticleGroup(getEffect());
            }
        };
        // A second factory for the same file replaces the first in the map.
        factories.put(effectFile, this);
    }

    public static ParticleFactory get(String name) {
        return factories.get(name);
    }

    // Loaded on first use, because the factories are created before the atlas is queued.
    private ParticleEffect getEffect() {
        if (effect == null) {
            // AssetManager.get throws if this atlas is not loaded yet.
            TextureAtlas atlas = GameMain.getAssetLoader().getManager().get("atlas/" + atlasName + ".atlas", TextureAtlas.class);
            effect = new ParticleEffect();
            effect.load(Gdx.files.internal("particle/" + effectFile), atlas);
        }
        return effect;
    }

    /** Adds a pooled group to parent at x, y and starts its effect. */
    public ParticleGroup spawn(Group parent, float x, float y) {
        ParticleGroup group = pool.obtain();
        group.setListener(this);
        group.setPosition(x, y);
        parent.addActor(group);
        group.getEffect().start();
        return group;
    }

    /** Detaches the group and returns it to the pool. */
    public void onNotify(ParticleGroup group) {
        group.remove();
        pool.free(group);
    }

    /** The effect stays at the group's origin. */
    public boolean followsActor() {
        return false;
    }
}
