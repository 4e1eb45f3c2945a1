/*
 * Drives one battlefield unit that walks along its lane, detects opposing units or buildings
 * through Box2D fixtures, and attacks them with timed scene2d action sequences. init loads the
 * character entry and skeleton, then initPhysics builds the body and, for spear and stick
 * fighters, a movable hit sensor. preSolveContact either starts an attack when a foe touches the
 * detect fixture or queues chaseTarget to steer toward it. Melee swings move the hit sensor onto
 * the target near the strike, and beginContact takes damage from a touching monster whose
 * attacking flag is set, clearing the flag so a swing counts once. Ranged units launch a
 * projectile on the animation's attack event along an arc from createProjectilePath, and die
 * disables collisions, drops coins and removes the actor after its death animation.
 */
package com.game.unit.character.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.CharacterDto;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.game.gamelogic.model.WarriorModel;
import com.game.GameMain;
import com.game.world.BattleManager;
import com.game.world.MapManager;
import com.game.world.WorldCamera;
import com.game.world.entity.Unit;
import com.game.world.entity.EntityType;
import com.game.world.action.SplineFollowAction;
import com.game.world.action.TextEffectAction;
import com.game.world.entity.pickup.CoinPickup;
import com.game.world.entity.structure.HomeBuilding;
import com.game.world.types.QuestType;
import com.game.world.types.StatusEffect;
import com.game.world.types.WeaponType;
import com.game.projectile.Arrow;
import com.game.projectile.Chicken;
import com.game.projectile.FireBall;
import com.game.projectile.Slipper;

import app.physics.PhysicsActor;
import app.engine.scene.action.LambdaAction;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;

public class Monster extends Unit {
    /**
     * Stats for this unit, such as hp, damage, ranges, speeds, delays and coin drop; it must be
     * set before initPhysics because initBody reads rangeAtk.
     */
    WarriorModel model;
    /**
     * Weapon kind from the character table: RANGE fires projectiles, SPEAR and STICK get a hit
     * sensor, and any other kind plays only the hit sound and gets no sequence from startAttack.
     */
    WeaponType attackType;

    /**
     * Sensor of category 64 that a melee swing moves onto the target; it is created only for SPEAR
     * and STICK, the only types whose attack sequence touches it.
     */
    Fixture hitFixture;
    /**
     * Circle of radius model.rangeAtk; preSolveContact starts an attack when a contact is reported
     * against it.
     */
    Fixture detectFixture;

    String attackAnim;
    String skinPrefix;

    /**
     * Current foe, a Monster or a HomeBuilding, or null when there is none; the fire methods and
     * updateStabAction aim at it.
     */
    PhysicsActor target;

    boolean showHpBar = true;
    /**
     * Stays false until the first hit, so an untouched unit shows no bar.
     */
    boolean hpBarVisible = false;
    float baseScale = 0.45f;
    /**
     * +1 when model.speedMove is positive, otherwise -1; the sprite is mirrored with -facing *
     * baseScale so it looks along its walking direction.
     */
    float facing;
    float scaleOffset = 0;

    TextureRegion hpBarBack;
    TextureRegion hpBarFront;
    /**
     * Copy of hpBarFront whose region width is narrowed to the health ratio and drawn over
     * hpBarBack.
     */
    TextureRegion hpBarRegion;


    public Monster() {
        super();
    }

    /**
     * Builds the dynamic body and three fixtures from one reused CircleShape: the solid 0.2-radius
     * body circle with the side's category and the given mask, the detect circle of radius
     * rangeAtk, and a wider circle of at least 2 units. The last two carry category 1 and collide
     * only with enemyMask. Box2D copies the shape into each fixture, so moving and disposing it
     * afterwards leaves the fixtures intact.
     */
    protected void initBody(float range, float damage, Vector2 bodyPos, BodyDef.BodyType bodyType, short category, short mask, boolean friendly) {
        this.attackRange = range;
        this.attackDamage = damage;
        this.flipped = friendly;
        // bodyPos is kept by reference in bodyOffset, so the set(0, damage) further down also
        // rewrites bodyOffset; with initPhysics' arguments both end as (0, 0.5), the offset later
        // used to park the hit sensor and to aim projectiles.
        this.bodyOffset = bodyPos;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        body = world.createBody(bodyDef);
        body.setSleepingAllowed(false);

        FixtureDef fixtureDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(0.2f);
        shape.setPosition(bodyPos);
        fixtureDef.friction = 0f;
        fixtureDef.filter.categoryBits = category;
        fixtureDef.filter.maskBits = mask;
        fixtureDef.shape = shape;
        fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);

        // The detect circle is centred at (0, damage), which initPhysics passes as 0.5, the same
        // offset as the body circle.
        shape.setRadius(model.rangeAtk);
        shape.setPosition(bodyPos.set(0f, damage));
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.filter.maskBits = enemyMask;
        fixtureDef.shape = shape;
        detectFixture = body.createFixture(fixtureDef);
        detectFixture.setUserData(this);
        body.setGravityScale(0);

        // Ranged units get a smaller margin: rangeAtk 1.5 gives 1.55 for RANGE and 1.7 otherwise,
        // and either is raised to the 2-unit minimum below.
        float offset = 0.2f;
        if (attackType == WeaponType.RANGE) {
            offset = 0.05f;
        }
        float sensorRadius = model.rangeAtk + offset;

        shape.setRadius(Math.max(2,sensorRadius));
        fixtureDef.filter.categoryBits = 1;
        fixtureDef.shape = shape;
        Fixture detectSensorFixture = body.createFixture(fixtureDef);
        detectSensorFixture.setUserData(this);

        shape.dispose();
    }

    public WarriorModel getModel() {
        return model;
    }

    /**
     * model and attackType are assigned before initPhysics because initBody and initWeaponSensor
     * read them. The listener added at the end fires projectiles or plays sounds on the skeleton's
     * attack event, so a ranged shot leaves at the animation's event rather than at a point in the
     * action sequence.
     */
    public void init(World world, WarriorModel model) {
        this.model = model;

        String side = model.isAlly ? "player" : "enemy";

        CharacterDto dto = CharacterDto.getCharacterMap().get(model.type);

        String skeleton = dto.spine;
        skinPrefix = dto.skin + "/";
        attackType = dto.skill;

        setSkeleton(skeleton);
        setSide(side);
        attachToWorld(world);
        initPhysics(world);
        setDamage(model.speedMove);
        // Starts walking along x at model.speedMove; its sign also sets facing below.
        setOffset(model.speedMove,0);
        setState(UnitState.MOVING);
        setColor(Color.WHITE);

        float hp = model.hp;
        setHealth(hp);
        setMaxHealth(hp);

        idleAnim = skinPrefix + "idle";
        moveAnim = skinPrefix + "move";
        deathAnim = skinPrefix + "died";
        attackAnim = skinPrefix + "attack";

        setAnimation(moveAnim, true);

        facing = model.speedMove > 0 ? 1 : -1;
        // speedMove -1 gives facing -1 and scale (0.45, 0.45); a positive speed mirrors x to
        // -0.45.
        setScale(-facing * baseScale, baseScale);

        hpBarBack = GameMain.getAssetLoader().getRegion("play", "blood_bar");
        hpBarFront = GameMain.getAssetLoader().getRegion("play", "blood_" + side);
        hpBarRegion = new TextureRegion(hpBarFront);
        hpBarVisible = false;
        attacking = false;
        target = null;

        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event e) {
                super.event(entry, e);
                if (e.getData().getName().equals("attack")) {

                    switch (attackType) {
                        case RANGE:
                            // The level's current timeline for this unit's side picks the
                            // projectile: 0 a slipper, 1 a chicken, 2 an arrow, or a fireball for
                            // model.type 9. Any other index fires nothing, though the throw sound
                            // still plays.
                            int timelineIndex = model.isAlly
                                    ? GameMain.getSession().level.curTimeline
                                    : GameMain.getSession().level.curTimelineEnemy;
                            // No shot without a target or while the battle is paused, which also
                            // keeps the fire methods from reading a null target.
                            if (target != null && !BattleManager.isPaused()) {
                                MusicPlayer.playSound("p_throw.mp3");
                                switch (timelineIndex) {
                                    case 0:
                                        fireSlipper();
                                        break;
                                    case 1:
                                        fireChicken();
                                        break;
                                    case 2:
                                        if (model.type == 9) {
                                            fireFireball();
                                        } else
                                            fireArrow();

                                        break;
                                }

                            }
                            break;
                        case SPEAR:
                            MusicPlayer.playSound("p_prick.mp3", .5f);
                            break;
                        default:
                            MusicPlayer.playSound("p_hit.mp3");
                            break;
                    }

                }
            }
        });
    }

    public boolean isAttacking() {
        return attacking;
    }


    /**
     * Allies take category 2 and react to 16, enemies the reverse, so each side's detect and hit
     * fixtures respond only to the other side. The hit sensor is added after initBody because it
     * needs the body, enemyMask and bodyOffset set there.
     */
    public void initPhysics(World world) {
        boolean isFriendly = model.isAlly;
        category = (isFriendly) ? (short) 2 : (short) 16;
        enemyMask = (isFriendly) ? (short) 16 : (short) 2;
        short mask = 215;

        initBody(0.35f, 0.5f, PhysicsActor.scratchB.set(0, 0.5f), BodyDef.BodyType.DynamicBody, category, mask, false);
        initWeaponSensor();
    }

    /**
     * Only melee types need a movable hit sensor; RANGE deals damage through projectiles.
     */
    private void initWeaponSensor() {
        switch (attackType) {
            case STICK:
                createHitSensor();
                break;
            case SPEAR:
                createHitSensor();
                break;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void beginContact(PhysicsActor other, Fixture sensorFixture, Contact contact, Fixture otherFixture) {
        super.beginContact(other, sensorFixture, contact, otherFixture);

        // Category 64 marks a sensor from createHitSensor. Clearing the attacker's flag before
        // taking damage means one swing hurts once even while the sensor keeps overlapping.
        if (sensorFixture.getFilterData().categoryBits == 64) {
            Monster otherMon = (Monster) other;
            if (otherMon.attacking) {
                otherMon.attacking = false;
                takeDamage((otherMon).model.damage);
            }
        }
    }

    /**
     * Per-frame body of the chase action; returning true ends it. It stops when the quarry dies or
     * this unit has switched to ATTACK. Otherwise it steers toward the quarry while the squared
     * body distance exceeds model.rangeAtk.
     */
    private boolean chaseTarget(Monster otherMon, PhysicsActor other, float delta, Actor act) {
        if (otherMon.isDead()) {
            target = null;
            if (!isDead())
                returnToMove();
            else
                stopAttacking();
            return true;
        }

        if (getState() == UnitState.ATTACK) {
            stopAttacking();
            return true;
        }

        target = other;

        float distSq = getBodyPosition().dst2(other.getBodyPosition());
        if (distSq > model.rangeAtk) {
            float dir = otherMon.getX() - getX();
            float dirY = otherMon.getY() - getY();
            // x always heads toward the quarry at |speedMove| and y at half of that: speedMove -2
            // (facing -1) with the quarry up and to the right gives setOffset(2, 1).
            float offsetX = dir > 0 ? model.speedMove : -model.speedMove;
            float offsetY = dirY > 0 ? model.speedMove * facing : -model.speedMove * facing;
            float correctOffsetY = offsetY / 2;

            setOffset(offsetX * facing, correctOffsetY);

            // The 0.1 dead zone keeps the sprite from flipping back and forth when the quarry is
            // almost straight above or below.
            if (Math.abs(dir) > 0.1f) {
                setScaleX(getOffset().x > 0 ? -baseScale : baseScale);
            }
        } else {
            // Inside range the unit resumes plain walking, but the action returns false and keeps
            // running, so it steers again if the quarry moves out.
            returnToMove();
        }

        return false;
    }

    public void setAttacking(boolean attacking) {
        this.attacking = attacking;
    }

    short enemyMask;
    short category;
    boolean attacking;

    /**
     * Queues the attack as one sequence: loop idle, wait model.delayAtk, play the attack animation
     * while a per-frame check runs, then reset to walking. Ranged units raise attacking at once.
     * Melee units raise it only as the swing starts, so their sensor deals no damage during the
     * wind-up.
     */
    private void startAttack() {
        setSpeedScale(model.speedAtk);

        switch (attackType) {
            case RANGE:
                attacking = true;

                addAction(Actions.sequence(
                        TextEffectAction.createSimple(idleAnim, true),
                        Actions.delay(model.delayAtk),
                        Actions.parallel(
                                TextEffectAction.createSimple(attackAnim, false),
                                LambdaAction.create((delta, actor) -> updateRangeAction(delta, actor))
                        ),
                        Actions.run(() -> finishRangeAttack())
                ));
                break;
            case SPEAR:
            case STICK:
                addAction(Actions.sequence(
                        TextEffectAction.createSimple(idleAnim, true),
                        Actions.delay(model.delayAtk),
                        Actions.parallel(
                                Actions.run(() -> enableAttackFlag()),
                                TextEffectAction.createSimple(attackAnim, false),
                                LambdaAction.create((delta, actor) -> updateStabAction(delta, actor))
                        ),
                        Actions.delay(0.05f, Actions.run(() -> finishStab()))
                ));
                break;
        }
    }

    private void enableAttackFlag() {
        attacking = true;
    }

    /**
     * Ends the parallel when the attack animation completes. If the target died meanwhile,
     * clearActions drops the rest of the sequence, so finishRangeAttack will not run and its reset
     * is done here instead.
     */
    private boolean updateRangeAction(float delta, Actor act) {
        if (target instanceof Monster && ((Monster) target).isDead()) {
            clearActions();
            attacking = false;
            setState(UnitState.MOVING);
            returnToMove();
            setColor(Color.WHITE);
            applyEffect(StatusEffect.NONE, true);
            setTint(null);
            return true;
        }
        return isAnimationComplete();
    }

    private void finishRangeAttack() {
        attacking = false;
        setState(UnitState.MOVING);
        returnToMove();
    }

    /**
     * Keeps the hit sensor at bodyOffset for most of the swing and moves it onto the target only
     * near the strike, so the sensor's contact, and with it the damage, comes late in the stab.
     */
    private boolean updateStabAction(float delta, Actor act) {
        if (target == null) return true;

        if (target instanceof Monster) {
            Monster targetMon = (Monster) target;
            if (targetMon.isDead()) {
                // clearActions drops finishStab, so the sensor is parked here.
                clearActions();
                CircleShape shape = (CircleShape) hitFixture.getShape();
                shape.setPosition(bodyOffset);

                setState(UnitState.MOVING);
                returnToMove();

                target = null;
                setColor(Color.WHITE);
                applyEffect(StatusEffect.NONE, true);
                setTint(null);

                return true;
            }
        }

        float x = bodyOffset.x;
        float y = bodyOffset.y;

        // Near means within 0.15 s of the strike point, which lies getStabLead() before the end of
        // the stab.
        boolean near = getStateTime() + 0.15f >= getStabDuration() - getStabLead();

        if (near) {
            x = target.getX() - getX();
            // The position is relative to the body: with this unit at (2, 1), the target at (3,
            // 1), bodyOffset.y 0.5 and the 0.2 radius, the sensor moves to (1, 0.6).
            y = target.getY() - getY() + bodyOffset.y + (hitFixture.getShape().getRadius() / 2);
        }

        CircleShape shape = (CircleShape) hitFixture.getShape();
        // The shape belongs to the live fixture, so changing its position moves the sensor itself.
        shape.setPosition(new Vector2(x, y));

        return isAnimationComplete();
    }

    /**
     * The sensor is parked only if the animation finished; state and walking are reset in every
     * case.
     */
    private void finishStab() {
        if (isAnimationComplete()) {
            CircleShape shape = (CircleShape) hitFixture.getShape();
            shape.setPosition(bodyOffset);
        }
        setState(UnitState.MOVING);
        returnToMove();
    }

    /**
     * Collides only with the opposing category and, as a sensor, reports contacts without pushing
     * bodies.
     */
    private void createHitSensor() {
        float hitsize = 0.2f;

        FixtureDef fixtureHitDef = new FixtureDef();
        CircleShape shape = new CircleShape();
        shape.setRadius(hitsize);
        shape.setPosition(bodyOffset);

        fixtureHitDef.filter.categoryBits = 64;
        fixtureHitDef.filter.maskBits = enemyMask;
        fixtureHitDef.shape = shape;
        fixtureHitDef.isSensor = true;

        hitFixture = body.createFixture(fixtureHitDef);
        hitFixture.setUserData(this);

        shape.dispose();
    }

    /**
     * Halts movement and resets animation speed but leaves the attacking flag and queued actions
     * alone; preSolveContact calls it right after startAttack so the unit stands still while the
     * sequence plays.
     */
    public void stopAttacking() {
        setSpeedScale(1);
        setOffset(0, 0);
    }

    @Override
    public void preSolveContact(PhysicsActor other, Fixture fix, Contact contact, Fixture otherFix) {
        if (isDead()) return;
        if (fix.getFilterData().categoryBits == enemyMask) {
            contact.setEnabled(false);

            if (getState() != UnitState.ATTACK) {
                if (otherFix == detectFixture) {
                    if (other instanceof Monster) {
                        target = other;
                        // The target is already stored when a dead Monster or a collapsed building
                        // returns here; only the attack is skipped.
                        if (((Monster) target).isDead()) return;

                    } else if (other instanceof HomeBuilding) {
                        HomeBuilding hb = (HomeBuilding) other;
                        target = hb;
                        if (hb.isCollapsed())
                            return;
                    }
                    // Cleared before the new sequence so a flag left from an unfinished swing
                    // cannot land during the wind-up.
                    attacking = false;
                    setState(UnitState.ATTACK);
                    startAttack();
                    stopAttacking();
                } else if (target == null && other instanceof Monster &&
                        getState() != UnitState.ATTACK &&
                        attackType != WeaponType.RANGE) {
                    attacking = false;
                    Monster otherMon = (Monster) other;
                    if (otherMon.isDead()) return;

                    // preSolveContact runs every step while the contact lasts; the target == null
                    // guard stops further chases once chaseTarget's first run has set the target.
                    addAction(Actions.sequence(
                            LambdaAction.create((delta, act) -> chaseTarget(otherMon, other, delta, act))
                    ));

                }
            }

        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Drawn only after the first damage and never for a dead unit.
        if (showHpBar && hpBarVisible && !isDead()) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            float width = hpBarBack.getRegionWidth();
            float height = hpBarBack.getRegionHeight();
            // Centred on the actor's x and 1.5 world units above its y, converted to pixels.
            float x = getX() * MapManager.pixelsPerUnit - width / 2;
            float y = (getY() + 1.5f) * MapManager.pixelsPerUnit;

            batch.draw(hpBarBack, x, y, width, height);
            // Both bars share a corner, so the narrowed hpBarRegion shows the remaining health
            // over the full-width back.
            batch.draw(hpBarRegion, x, y, hpBarRegion.getRegionWidth(), hpBarRegion.getRegionHeight());
        }
    }

    /**
     * Restores the walking set up by init: normal animation speed, the move loop, horizontal
     * offset model.speedMove and the facing mirror, undoing any chase steering.
     */
    public void returnToMove() {
        setSpeedScale(1);
        setAnimation(moveAnim, true);
        setOffset(model.speedMove, 0);
        setScaleX(baseScale * -facing);
    }

    /**
     * The quest update sits inside the coinDrop check, so only units that drop coins count toward
     * DEFEAT_ENEMY. The coin spawns 0.1 s later through an action on the HUD.
     */
    protected void dropRewards() {
        Vector2 bodyPos = getBodyPosition();
        if (model.coinDrop > 0) {
            GameMain.getHud().addAction(Actions.delay(0.1f, Actions.run(() -> dropCoin(bodyPos))));
            GameMain.getHud().sendEvent("topBarHandler", "update_quest", 1, QuestType.DEFEAT_ENEMY);
        }
    }


    @Override
    protected void die() {
        // Repeated lethal hits run the death sequence only once.
        if (isDead()) return;

        setDead(true);
        clearActions();

        setColor(Color.WHITE);
        applyEffect(StatusEffect.NONE, true);
        setTint(null);

        setState(UnitState.DEAD);

        // Offset reset
        useOffsetX = useOffsetY = false;
        setOffset(0, 0);
        setVelocity(0, 0);

        // Mask 512 matches none of the categories this class uses (1, 2, 16 and 64), so the corpse
        // no longer triggers detect, hit or chase logic.
        for (Fixture fix : body.getFixtureList()) {
            Filter f = fix.getFilterData();
            f.maskBits = 512;
            fix.setFilterData(f);
        }

        body.setAwake(true);
        setPooled(true);
        // The actor is removed one second after the death animation ends.
        playAnimation(deathAnim, () -> removeAfterDelay());

        dropRewards();
    }

    /**
     * The delayed finish is queued on the parent group, so a clearActions on this monster does not
     * cancel it.
     */
    private void removeAfterDelay() {
        Group parent = getParent();
        parent.addAction(Actions.delay(1f, Actions.run(this::finish)));
    }

    // --- yardimci metodlar ---

    private void fireSlipper() {
        // The projectile starts at the broomhead bone, converted from pixels to world units, takes
        // its direction from the sign of scaleX, and flies to the target's body centre (its y plus
        // bodyOffset.y) before finishing itself.
        PhysicsActor target = this.target;
        Slipper proj = (Slipper) create(EntityType.SLIPPER);
        Bone data = findBone("broomhead");
        float dir = getScaleX();
        proj.launch(world, dir, data.getWorldX() / WorldCamera.pixelsPerUnit, data.getWorldY() / WorldCamera.pixelsPerUnit, getModel().damage, category, enemyMask);
        proj.addAction(Actions.sequence(
                createProjectilePath(target.getX(), target.getY() + bodyOffset.y, proj.getX(), proj.getY()),
                Actions.run(() -> proj.finish())
        ));
        BattleManager.getBaseGroup().addActor(proj);
    }

    /**
     * Same launch as fireSlipper, from the arrow bone.
     */
    private void fireArrow() {
        PhysicsActor target = this.target;
        Arrow arrow = (Arrow) create(EntityType.ARROW);
        Bone data = findBone("arrow");

        float dir = getScaleX();

        arrow.launch(world, dir, data.getWorldX() / WorldCamera.pixelsPerUnit, data.getWorldY() / WorldCamera.pixelsPerUnit, getModel().damage, category, enemyMask);
        arrow.addAction(Actions.sequence(
                createProjectilePath(target.getX(), target.getY() + bodyOffset.y, arrow.getX(), arrow.getY()),
                Actions.run(() -> arrow.finish())
        ));
        BattleManager.getBaseGroup().addActor(arrow);
    }

    /**
     * Same pattern from the chicken bone, through spawn instead of launch.
     */
    private void fireChicken() {
        PhysicsActor target = this.target;
        Chicken chick = (Chicken) create(EntityType.CHICKEN);
        Bone data = findBone("chicken");
        float dir = getScaleX();

        chick.spawn(world, dir, data.getWorldX() / WorldCamera.pixelsPerUnit, data.getWorldY() / WorldCamera.pixelsPerUnit, getModel().damage, category, enemyMask);
        chick.addAction(Actions.sequence(
                createProjectilePath(target.getX(), target.getY() + bodyOffset.y, chick.getX(), chick.getY()),
                Actions.run(() -> chick.finish())
        ));
        BattleManager.getBaseGroup().addActor(chick);
    }

    /**
     * Same pattern from the dragon_head_1 bone; it is used only by model.type 9 on timeline 2.
     */
    private void fireFireball() {
        PhysicsActor target = this.target;
        FireBall fire = (FireBall) create(EntityType.FIREBALL);
        Bone data = findBone("dragon_head_1");
        float dir = getScaleX();

        fire.spawn(world, dir, data.getWorldX() / WorldCamera.pixelsPerUnit, data.getWorldY() / WorldCamera.pixelsPerUnit, getModel().damage, category, enemyMask);
        fire.addAction(Actions.sequence(
                createProjectilePath(target.getX(), target.getY() + bodyOffset.y, fire.getX(), fire.getY()),
                Actions.run(() -> fire.finish())
        ));
        BattleManager.getBaseGroup().addActor(fire);
    }


    // Arc path from the launch point (startX, startY) over the midpoint to the target (targetX, targetY)
    private SplineFollowAction createProjectilePath(float targetX, float targetY, float startX, float startY) {
        // The peak is 1 unit above the higher end, halfway across: start (0, 0) and target (6, 2)
        // give the control point (3, 3).
        float arc = 1f;
        float yArc = targetY > startY ? targetY + arc : startY + arc;
        float bxArc = targetX > startX ? (targetX - startX) / 2 + startX : (startX - targetX) / 2 + targetX;
        // Flight time is half the horizontal distance, capped at speedAtk and never below 0.5:
        // startX 0, targetX 6 and speedAtk 1.2 give 1.2.
        float duration = Math.max(0.5f, Math.min(Math.abs(targetX - startX) / 2, model.getSpeedAtk()));

        Vector2 start = new Vector2(startX, startY);
        Vector2 end = new Vector2(targetX, targetY);
        Vector2[] path = {
                start,
                start,
                new Vector2(bxArc, yArc),
                end,
                end
        };

        // cbrt(alpha³) returns alpha up to rounding (0.5 gives 0.125, then 0.5), so the easing is
        // linear.
        return SplineFollowAction.create(path, duration, false, new Interpolation() {
            @Override
            public float apply(float alpha) {
                return (float) Math.cbrt(Math.pow(alpha, 3));
            }
        });
    }

    /**
     * Places one coin on the HUD at the body position and flies it toward a point near the
     * vertical middle of the screen, with x shifted by up to 100 pixels either way and y by 100 to
     * 120 pixels up or down. MathUtils.random(0, 100) includes both ends, so the upward case comes
     * up 50 times in 101. flyToCounter gets model.coinDrop as the amount.
     */
    private void dropCoin(Vector2 pos) {
        CoinPickup coin = (CoinPickup) create(EntityType.COIN);
        coin.init();

        GameMain.getHud().addActor(coin);
        coin.setPosition(pos.x, pos.y, Align.center);

        float dragOffX = MathUtils.random(-100, 100);
        float sign = MathUtils.random(0, 100);
        float dragOffY = MathUtils.random(100, 120) * (sign > 50f ? 1 : -1);

        float targetX = (pos.x + dragOffX / WorldCamera.pixelsPerUnit);
        float targetY = ((Screen.getHeight() / 2.0f) + dragOffY) / WorldCamera.pixelsPerUnit;

        coin.flyToCounter(targetX, targetY, model.coinDrop);
    }

    /**
     * Tweens the bar over 0.2 s from its current width to the front width times health /
     * maxHealth, all read when the action is built. A 100-pixel bar at 80 with health 30 of 60
     * targets 50, so delta is -30 and at percent 0.5 it shows 65.
     */
    public void animateHpBar() {
        hpBarVisible = true;

        addAction(Actions.sequence(
                new TemporalAction(0.2f, Interpolation.fastSlow) {
                    private final float ratio = health / maxHealth;
                    private final int targetWidth = (int) (hpBarFront.getRegionWidth() * ratio);
                    private final int baseWidth = hpBarRegion.getRegionWidth();
                    private final int delta = targetWidth - baseWidth;

                    @Override
                    protected void update(float percent) {
                        hpBarRegion.setRegionWidth(baseWidth + (int) (delta * percent));
                    }
                }
        ));
    }

    /**
     * The bar is animated after super.takeDamage, so the tween reads health as that call leaves
     * it.
     */
    @Override
    public void takeDamage(float amount) {
        super.takeDamage(amount);
        animateHpBar();
    }

    @Override
    public void reset() {
        super.reset();
    }
}
