/*
 * Implements a side's home base: a static Box2D box that takes hits from attacking monsters,
 * tracks hit points, and draws the intact or collapsing building with a health bar and a number.
 * initialize builds the body from bounds and loads the textures and bar regions, so it runs before
 * any drawing or damage. Each hit shrinks the bar over 0.2 s under a red tint. Hits on the enemy
 * home spawn coins worth the absorbed damage; hits on the player's home add score. At zero hit
 * points the home collapses, is hidden on the HUD and ends the battle through the play screen.
 */
package com.game.world.entity.structure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.MusicPlayer;
import com.core.util.Score;
import com.core.util.Screen;
import com.game.GameMain;
import com.game.NumberFormatter;
import com.game.world.BattleManager;
import com.game.world.WorldCamera;
import com.game.world.WorldUnits;
import com.game.world.entity.EntityType;
import com.game.world.entity.pickup.CoinPickup;
import com.game.unit.character.monster.Monster;

import app.skeleton.particles.ParticleFactory;
import app.physics.PhysicsActor;

public class HomeBuilding extends PhysicsActor {
    Rectangle bounds;
    boolean collapsed, showBlood;
    float hp, maxHp;
    float width = 120, height = 130;
    TextureRegion homeTexture, breakTexture, bloodFill, bloodBarTexture, bloodRegion;
    Label.LabelStyle labelStyle = new Label.LabelStyle();
    GlyphLayout glyphLayout = new GlyphLayout();
    boolean enemy;
    float breakFrame;
    short categoryBits, maskBits;

    Color redTint = new Color(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
    Color tint = Color.WHITE;

    public HomeBuilding() {
        // A default of 2 hit points, which becomes maxHp when initialize runs without an earlier
        // setHp.
        hp = 2;
    }

    private void resetTint() {
        tint = Color.WHITE;
        GameMain.getHud().sendEvent("landUIHandler", "update_color_home", !enemy ? 1 : 0, tint);
    }

    public void takeDamage(float amount) {
        if (hp <= 0) return;
        // real is the damage actually absorbed. With 30 hp and 50 damage, real is 30 and hp
        // becomes 0, so enemy coins never exceed the remaining hp.
        float real = Math.min(hp, amount);

        hp = Math.max(0f, hp - amount);
        animateHealthBar();

        if (enemy) {
            spawnCoins(real);
        } else {
            Score.add(100);
        }

        if (hp == 0) {
            MusicPlayer.playSound("p_collapse.mp3");
            Score.add(200);
            ParticleFactory.get("smoke.p").spawn(getParent(), getX(), getY());
            collapsed = true;
            // 1 ^ (enemy ? 1 : 0) gives 0 for the enemy home and 1 for the player's, the same
            // index that resetTint computes with !enemy ? 1 : 0.
            GameMain.getHud().sendEvent("landUIHandler", "visible_home", 1 ^ (enemy ? 1 : 0), false);
            GameMain.getPlayScreen().onBattleEnd(enemy);
        }
    }

    public void initialize(World world, boolean enemy) {
        bounds = new Rectangle(width / 2f, 0, width, height);
        // enemy and bounds are set before createPhysics, which reads both for the filter bits and
        // the box size.
        this.enemy = enemy;

        createPhysics(world);
        attachToWorld(world);
        bindUserData();
        collapsed = false;
        breakFrame = 1;

        int timeline = enemy ? BattleManager.timeline : GameMain.getSession().level.curTimeline;
        homeTexture = GameMain.getAssetLoader().getRegion("play", "home_" + (timeline + 1) + "_1");
        breakTexture = GameMain.getAssetLoader().getRegion("play", "home_break_1_1");
        bloodBarTexture = GameMain.getAssetLoader().getRegion("play", "blood_bar");
        bloodRegion = GameMain.getAssetLoader().getRegion("play", "blood_" + (enemy ? "enemy" : "player"));
        bloodFill = new TextureRegion(bloodRegion);
        showBlood = true;
        maxHp = hp;

        labelStyle.font = (GameMain.getAssetLoader().getFont("warrior_font_40.fnt"));
        labelStyle.font.getData().setScale(0.7f);
        tint = Color.WHITE;
    }

    public void createPhysics(World physics) {
        BodyDef bd = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape shape = new PolygonShape();
        float hw;
        float hh;
        // Enemy homes use category 16 and player homes use 2. Each mask accepts the opposing
        // home's category, 0x40 (the category beginContact treats as a monster) and category 1.
        categoryBits = enemy ? (short) 16 : (short) 2;
        maskBits = (short) ((enemy ? 2 : 16) | 0x40 | 1);

        hw = bounds.getWidth() / WorldCamera.pixelsPerUnit;
        hh = bounds.getHeight() / WorldCamera.pixelsPerUnit;
        body = physics.createBody(bd);
        // The box is offset upward by half its height, so its bottom edge sits at the body origin.
        shape.setAsBox(hw / 2f, hh / 2f, scratchB.set(0, hh / 2f), 0);
        fixtureDef.shape = shape;
        fixtureDef.filter.categoryBits = categoryBits;
        fixtureDef.filter.maskBits = maskBits;
        body.createFixture(fixtureDef).setUserData(this);

        shape.dispose();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setHp(float health) {
        hp = maxHp = health;
    }

    protected void spawnCoins(float value) {
        // The position is read now, before the 0.1 s delay, so the coins start from where the home
        // was hit.
        Vector2 pos = getBodyPosition();

        GameMain.getHud().addAction(Actions.delay(0.1f,
                Actions.run(() -> {
                    CoinPickup coin = (CoinPickup) create(EntityType.COIN);
                    coin.init();
                    GameMain.getHud().addActor(coin);
                    coin.setPosition(pos.x, pos.y, Align.center);
                    float halfHeight = Screen.getHeight() / 2f;
                    // The target x is 90 to 110 pixels left of the home. The target y is 100 to
                    // 120 pixels above or below mid-screen: a roll of 0 to 100 sends the coin
                    // above on 51 or higher. Both offsets are converted to world units.
                    float tx = MathUtils.random(-110, -90);
                    float ty;
                    if (MathUtils.random(0, 100) > 50)
                        ty = MathUtils.random(100, 120);
                    else
                        ty = -MathUtils.random(100, 120);

                    coin.flyToCounter(pos.x + tx / WorldCamera.pixelsPerUnit, (halfHeight + ty) / WorldCamera.pixelsPerUnit, value);
                })));
    }

    public void animateHealthBar() {
        showBlood = true;
        tint = redTint;
        GameMain.getHud().sendEvent("landUIHandler", "update_color_home", 1 ^ (enemy ? 1 : 0), tint);
        // These fields are computed when the action is built. With a 200 px blood region and hp 30
        // of 60, the target width is 100; starting from 200, the delta is -100, so halfway through
        // the action the fill is 150 px wide.
        addAction(Actions.sequence(new TemporalAction(0.2F, Interpolation.fastSlow) {
            final float ratio = hp / maxHp;
            final int targetWidth = (int) (bloodRegion.getRegionWidth() * ratio);
            final int currentWidth = bloodFill.getRegionWidth();
            final int widthDelta = targetWidth - currentWidth;

            @Override
            protected void update(float percent) {
                bloodFill.setRegionWidth(currentWidth + (int) (widthDelta * percent));
            }
        }, Actions.run(() -> resetTint())));
    }

    @Override
    public void beginContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.beginContact(other, otherFixture, contact, ownFixture);

        // Only fixtures in category 64 are cast to Monster. Clearing the attacking flag means one
        // attack deals damage only once.
        if (otherFixture.getFilterData().categoryBits == 64) {
            Monster m = ((Monster) other);
            if (m.isAttacking()) {
                m.setAttacking(false);
                takeDamage(m.getModel().damage);
            }
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // Nothing is drawn while BattleManager.isLevelEnded() returns false.
        if (!BattleManager.isLevelEnded()) return;
        batch.setColor(tint);
        // breakFrame starts at 1 and grows by 0.3 per draw while the home is collapsed, capped at
        // 3. Rounding steps the break sprite from _1 through _2 to _3.
        int index = Math.round(breakFrame);
        breakTexture = GameMain.getAssetLoader().getRegion("play",
                "home_break_" + ((enemy ? BattleManager.timeline : GameMain.getSession().level.curTimeline) + 1) + "_" + index);

        if (breakTexture != null && collapsed) {
            float w = breakTexture.getRegionWidth();
            float h = breakTexture.getRegionHeight();

            // Sprites are shifted 45 pixels, to the left for the enemy and to the right for the
            // player, and the player's home is mirrored with a scale x of -1.
            float x = getX() * WorldCamera.pixelsPerUnit - w / 2f + (enemy ? -45 : 45);
            float y = getY() * WorldCamera.pixelsPerUnit - 15;

            batch.draw(breakTexture, x, y, w / 2f, h / 2f, w, h, enemy ? 1 : -1, 1, 0);
            breakFrame = Math.min(3, breakFrame + 0.3f);
        }

        super.draw(batch, alpha);
        if (homeTexture != null && !collapsed) {
            float w = homeTexture.getRegionWidth();
            float h = homeTexture.getRegionHeight();

            float x = getX() * WorldCamera.pixelsPerUnit - w / 2f + (!enemy ? 45 : -45);
            float y = getY() * WorldCamera.pixelsPerUnit - 25;

            batch.draw(homeTexture, x, y, w / 2f, h / 2f, w, h, enemy ? 1 : -1, 1, 0);
        }

        batch.setColor(Color.WHITE);
        if (showBlood) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            float w = bloodBarTexture.getRegionWidth();
            float h = bloodBarTexture.getRegionHeight();

            float x = getX() * WorldUnits.SCALE + (enemy ? -w - 40 : 40);
            float y = getY() * WorldUnits.SCALE + bounds.width + 80;

            batch.draw(bloodBarTexture, x, y, w, h);
            // The hp text is centred over the bar using its measured glyph width, 50 pixels above
            // the bar's y.
            glyphLayout.setText(labelStyle.font, NumberFormatter.formatNumber((int) hp));
            float tw = glyphLayout.width;
            labelStyle.font.draw(batch, NumberFormatter.formatNumber((int) hp), x + w / 2f - tw / 2f, y + 50);

            w = bloodFill.getRegionWidth();
            h = bloodFill.getRegionHeight();
            // The fill is drawn at bloodFill's current width, which animateHealthBar moves toward
            // hp / maxHp of the full region.
            batch.draw(bloodFill, x, y, w, h);
        }
    }

}
