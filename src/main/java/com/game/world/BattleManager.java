/*
 * Runs a single battle as shared static state. startLevel clears the session play data and both
 * actor groups, builds a Box2D world with downward gravity and a contact listener, creates the
 * ground and the two bases, attaches the groups to the HUD and leaves the battle paused. While
 * unpaused, update steps the world, re-sorts warriors by depth about twice a second and spawns
 * enemy waves from level data as the timer reaches each wave's spawn time. Enemies enter from the
 * right edge and player warriors, through spawnPlayerWarrior, from the left. dispose releases the
 * actors and then defers detaching the groups and disposing the world to a later frame.
 */
package com.game.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.dto.CharacterDto;
import com.core.model.loader.LevelData;
import com.core.model.loader.WarriorData;
import com.core.model.loader.WaveData;
import com.core.util.Screen;
import com.game.GameMain;
import com.game.gamelogic.model.Level;
import com.game.gamelogic.model.WarriorModel;
import com.game.gamelogic.model.WaveModel;
import com.game.world.entity.EntityType;
import com.game.world.entity.pickup.CoinStub;
import com.game.world.entity.structure.HomeBuilding;
import com.game.world.entity.structure.Wall;
import com.game.unit.character.monster.Monster;

import app.physics.PhysicsActor;

/**
 * The **central controller** for a single battle event, overseeing the entire level lifecycle, from setup to cleanup.
 * It is an **all-static class** that coordinates the physics {@link World} simulation, enemy spawning
 * and the actor groups shown on the HUD.
 *
 *
 * * **Lifecycle & State:** Manages the start ({@code startLevel}), ongoing progress ({@code update}/{@code render}),
 * and disposal ({@code dispose}) of a {@link World} object, including all associated {@link Actor}s.
 * * **Game Loop:** Steps the physics world in {@code update} and holds the {@code paused} and
 * {@code levelEnded} states.
 * * **Hierarchy Management:** Adds the managed actor groups ({@code warriorGroup} and {@code baseGroup})
 * to the HUD layer and removes them again.
 * * **Spawning:** Implements the wave-based logic to spawn enemies and player warriors, assigning them
 * specific data (e.g., HP, damage) from the level data.
 * * **Physics:** Creates the world with {@code Vector2(0.0F, -25.0F)} gravity and a {@link WorldContactListener}.
 */
public class BattleManager {

    /**
     * Created by startLevel. update returns early while it is null, but render, the spawn methods
     * and createGround use it directly.
     */
    static World world;
    static Box2DDebugRenderer debugRenderer;
    /**
     * Both groups are created once and reused across battles; resetState clears them and
     * startLevel adds them to the HUD again.
     */
    static Group warriorGroup = new Group();
    static Group baseGroup = new Group();
    static WorldCamera worldCamera;
    static boolean levelEnded;
    static Wall ground;
    /**
     * Ground line in screen pixels, fixed when the class loads; positions divide it by
     * WorldCamera.pixelsPerUnit to get world units. Example: a screen height of 720 gives 360 - 43
     * = 317 pixels.
     */
    static float groundY = Screen.getHeight() / 2.0F - 43.0F;
    /**
     * Enemy timeline for this battle, copied from the session in startLevel; it selects wave data,
     * enemy stats, enemy base HP and the character id offset.
     */
    public static int timeline =0;
    static Level level;
    static boolean paused;
    /**
     * waveIndex counts waves already spawned, waveTimer adds up unpaused time since the level
     * began, and currentWave holds the next wave to spawn.
     */
    static int waveIndex =0;
    static float waveTimer;
    static WaveData currentWave;
    /**
     * Must run after world exists, since the wall builds its body in it.
     */
    private static void createGround() {
        ground = (Wall) PhysicsActor.create(EntityType.GROUND);
        ground.setup(world, groundY);
    }

    /**
     * Actors are released at once, but clearing the groups, removing them from the HUD and
     * disposing the world and debug renderer are posted with Gdx.app.postRunnable, so they run on
     * the application thread at a later frame rather than inside this call.
     */
    public static void dispose() {
        // free all actors first, to avoid leaking physics bodies
        releaseActors();
        level.dispose();
        Gdx.app.postRunnable(() -> {
            baseGroup.clearChildren();
            warriorGroup.clearChildren();
            GameMain.getHud().removeActor(baseGroup);
            GameMain.getHud().removeActor(warriorGroup);
            world.dispose();
            debugRenderer.dispose();
        });
    }

    /**
     * Draws only Box2D debug shapes with the camera's combined matrix; startLevel must have run
     * first.
     */
    public static void render() {
        debugRenderer.render(world, worldCamera.getCamera().combined);
    }

    public static Group getBaseGroup() {
        return baseGroup;
    }

    public static WorldCamera getWorldCamera() {
        return worldCamera;
    }

    /**
     * Order matters: resetState empties the groups before they are filled, the world must exist
     * before createEntities, and the battle starts paused, so update does nothing until
     * setPaused(false).
     */
    public static void startLevel() {
        resetState();
        waveIndex = 0;
        waveTimer = 0;
        timeline = GameMain.getSession().level.curTimelineEnemy;
        // Loads wave 0 in advance so update can compare its timeSpawn against the timer.
        currentWave = LevelData.getWaveData(waveIndex, timeline);
        level = new Level();
        worldCamera = level.getWorldCamera();
        // A gravity of -25 on y pulls bodies downward; the true flag lets resting bodies sleep.
        world = new World(new Vector2(0.0F, -25.0F), true);
        world.setContactListener(new WorldContactListener());
        debugRenderer = new Box2DDebugRenderer();
        createEntities();
        warriorGroup.setSize(Screen.getWidth(), Screen.getHeight());
        baseGroup.setSize(Screen.getWidth(), Screen.getHeight());
        GameMain.getHud().addAligned(warriorGroup, 0, 0, Align.center);
        GameMain.getHud().addAligned(baseGroup, 0, 0, Align.center);
        setPaused(true);
        GameMain.getPlayScreen().logBattleStart();
    }

    /**
     * The player base sits at x = 0 and the enemy base at the right screen edge, both in world
     * units. Player base HP comes from the session's base level and timeline, enemy base HP from
     * GameConfig by timeline.
     */
    private static void createBases() {

        float homeBaseHp = LevelData.getBaseHealthData(GameMain.getSession().level.curTimeline, GameMain.getSession().level.curLvBase).health;
        var base = (HomeBuilding) PhysicsActor.create(EntityType.BASE_OBJECT);
        base.initialize(world, false);
        base.setHp(homeBaseHp);
        // y = groundY / pixelsPerUnit + height; with groundY 317, 100 pixels per unit and a height
        // of 2 this gives 3.17 + 2 = 5.17.
        base.setBodyPosition(0,groundY/ WorldCamera.pixelsPerUnit + base.getHeight());
        baseGroup.addActor(base);
        var enemyBase = (HomeBuilding) PhysicsActor.create(EntityType.BASE_OBJECT);
        enemyBase.initialize(world, true);
        enemyBase.setHp(GameConfig.getEnemyBaseHp(timeline));
        enemyBase.setBodyPosition(Screen.getWidth() / WorldCamera.pixelsPerUnit, groundY/ WorldCamera.pixelsPerUnit + enemyBase.getHeight());
        baseGroup.addActor(enemyBase);
    }

    /**
     * Places the enemy 10 pixels past the right screen edge at a random height from the ground
     * line to 90 pixels above it, then converts to world units.
     */
    private static void spawnEnemy(WarriorModel data) {
        var enemy = (Monster) PhysicsActor.create(EntityType.WARRIOR);
        enemy.init(world, data);
        float x = (Screen.getWidth() + 10.0F) / WorldCamera.pixelsPerUnit;
        float y = MathUtils.random(groundY, 90.0F + groundY) / WorldCamera.pixelsPerUnit;
        enemy.setBodyPosition(x,y);
        warriorGroup.addActor(enemy);
    }


    private static void createEntities() {
        createGround();
        createBases();
        // the rest entities is created along the way
    }

    public static boolean isLevelEnded() {
        return levelEnded;
    }


    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        BattleManager.paused = paused;
    }

    /**
     * Bases get finish() while warriors only get scheduleRemoval(). The ground is finished last,
     * so ground must already be set by startLevel.
     */
    private static void releaseActors() {
        for (Actor child : baseGroup.getChildren()) {
                if (child instanceof PhysicsActor) {
                ((PhysicsActor) child).finish();
            }
        }
        for (Actor child : warriorGroup.getChildren()) {
            if (child instanceof PhysicsActor) {
                ((PhysicsActor) child).scheduleRemoval();
            }
        }
        ground.finish();
    }

    /**
     * Group.clear also removes the groups' actions and listeners, not only their children.
     */
    private static void resetState() {
        GameMain.getSession().playData.reset();
        warriorGroup.clear();
        baseGroup.clear();
    }
    /**
     * Time gathered since the last depth sort.
     */
    static float sortTimer =0;
    public static void update(float delta) {
        if(paused)
            return;
        if (world == null)
            return;
        // Each time more than half a second has gathered, the warrior children are re-sorted with
        // GameConfig.depthComparator, so draw order follows that comparator rather than spawn
        // order.
        if ((sortTimer += delta) > 0.5f && warriorGroup != null) {
            sortTimer = 0;
            warriorGroup.getChildren().sort(GameConfig.depthComparator);
        }
        // Steps the physics with the raw frame delta, 6 velocity and 2 position iterations.
        world.step(delta, 6, 2);
        waveTimer += delta;
        // waveTimer is never reset, so each wave's timeSpawn counts from level start. Once
        // waveIndex reaches getMaxWave, currentWave stays on the last wave and no further waves
        // spawn.
        if (currentWave.timeSpawn <= waveTimer) {
            if ( waveIndex< LevelData.getMaxWave(timeline)) {
                spawnWave();
                waveIndex++;
                // The bound check stops the lookup of a wave past the last one.
                if (waveIndex < LevelData.getMaxWave(timeline))
                    currentWave = LevelData.getWaveData(waveIndex, timeline);
            }
        }
    }

    public static void setLevelEnded(boolean levelEnded) {
        BattleManager.levelEnded = levelEnded;
    }

    public static void onBeginEvent(ObjectMap<String, Object> object) {
    }

    public static void onEndEvent(ObjectMap<String, Object> object) {

    }

    public static void onActorEvent(CoinStub actor) {

    }

    public static void onActorRemoved(CoinStub actor) {
    }

    public static void onResetEvent(ObjectMap<String, Object> object) {

    }

    /**
     * Same placement as spawnEnemy, but 10 pixels left of the screen; the caller supplies the
     * model.
     */
    public static void spawnPlayerWarrior(WarriorModel data) {
        var warrior = (Monster) PhysicsActor.create(EntityType.WARRIOR);
        warrior.init(world, data);
        float x = -10.0F / WorldCamera.pixelsPerUnit;
        float y = MathUtils.random(groundY, 90.0F + groundY) / WorldCamera.pixelsPerUnit;
        warrior.setBodyPosition(x,y);
        warriorGroup.addActor(warrior);
    }
    /**
     * Builds one model for the whole wave with speedMove negated. The character id key is
     * timeline*3 + kindWarrior, so timeline 2 and kind 1 give 7, while the enemy stats use the
     * zero-based index kindWarrior - 1.
     */
    private static void spawnWave() {
        WaveModel wave = new WaveModel(currentWave.numSpawn, currentWave.kindWarrior,null);
        CharacterDto dto = CharacterDto.getCharacterMap().get(timeline*3 + currentWave.kindWarrior );
        WarriorData enemy = LevelData.getEnemyWarriorData(timeline, wave.getKindWarrior()-1);
        var model = new WarriorModel(enemy.hp, enemy.damage, enemy.rangeAtk, enemy.delayAtk, enemy.speedAtk, -enemy.speedMove, enemy.foodSpawn, enemy.coinDrop, false,dto.id);
        // Every enemy in the wave shares the same model object and starts at the same x, each at
        // its own random height.
        for (int i = 0; i < wave.getNumSpawn(); i++) {
            spawnEnemy(model);
        }

    }
}
