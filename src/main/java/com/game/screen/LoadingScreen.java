/*
 * Drives startup loading as a per-frame state machine: stage picks which routine update runs and
 * step is the position within it. The constructor builds the background, logos and label from raw
 * files and loads the session. restart enters stage 0, which asks the SDK to load the
 * loading-screen asset list; once the listener reports completion, showSpinner moves to stage 1.
 * Stage 1 queues fonts, particles, sounds, atlases and textures, pumps the asset loader, handles
 * ads and opens the home screen. Stage 2 waits on a rewarded-ad callback, loads play assets and
 * opens the play screen. Stage 4 waits on a rewarded ad and a timer, then opens rootScreenHolder.
 * Stage 3 only pumps the loader and waits out minLoadTime.
 */
package com.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.LocaleUtil;
import com.core.util.Screen;
import com.game.GameMain;
import com.game.Logger;
import com.game.ui.OverlayGroup;
import com.game.world.GameConfig;

import app.assets.AssetLoadListener;
import app.skeleton.particles.ParticleFactory;

public class LoadingScreen extends BaseScreen {

    /**
     * Static and written only by loadListener callbacks; startLoad resets both before each SDK
     * load.
     */
    static float loadProgress;
    static boolean assetsLoaded;

    Label loadingLabel;
    float dotsTimer;
    float progress;
    OverlayGroup spinner;
    Group root = new Group();
    int sceneIndex = -1;
    /**
     * Spinner x as a fraction of HUD width: on a HUD 1000 wide the spinner centre sits at x = 300.
     */
    float spinnerXRatio = 0.3f;
    boolean adRequested;
    boolean adFinished;
    AssetLoadListener.Adapter loadListener = new AssetLoadListener.Adapter() {
        @Override
        public void onProgress(float progress) {
            loadProgress = progress;
        }

        @Override
        public void onComplete() {
            assetsLoaded = true;
        }
    };
    /**
     * Seconds; stage four subtracts frame time from it on every frame, not only while in step 2.
     */
    float waitTimer = 1;
    /**
     * Seconds that step 6 of stage one waits before finishing.
     */
    float fadeTimer = .5f;
    /**
     * Seconds, decremented on every stage-one frame. At its initial 0 it is already at or below
     * zero, so step 4 moves on in its first frame; a positive value would hold step 4 until an ad
     * finishes or the timer runs out.
     */
    float delayTimer = 0;
    /**
     * -1 means update runs no stage routine and only refreshes the label until restart or
     * showSpinner sets a stage.
     */
    int stage = -1;
    int step = 0;
    /**
     * Millisecond mark from which minLoadTime is measured in stages 2, 3 and 4 of the progress
     * label and steps.
     */
    long startTime = 0;
    /**
     * Milliseconds, since it is compared with differences of System.currentTimeMillis.
     */
    float minLoadTime = GameConfig.getTimeLoadingStage2();
    /**
     * Makes stages two and four request their rewarded ad only once; nothing here resets it.
     */
    boolean callbackRequested;

    public LoadingScreen() {
        // Without a transform, the group draws its children in plain stage coordinates.
        root.setTransform(false);
        buildLayout();
        GameMain.loadSession();
    }


    /**
     * Read by step 4 of stage one to stop waiting.
     */
    private void onFirstAdFinished() {
        adFinished = true;
    }

    private void onSecondAdFinished() {
        adFinished = true;
    }

    /**
     * Passed as the second callback to showRewardedAd in stage two; the step stays put until it
     * runs.
     */
    private void advanceStep() {
        step++;
    }

    private void advanceStepAfterAd() {
        step++;
    }




    private void loadFonts(AssetLoader assetLoader) {
        BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter();
        // Both fonts take their glyphs from this one atlas, which buildLayout also reads directly.
        fontParam.atlasName = "bitmapFont/font.atlas";

        assetLoader.loadFont("warrior_font_40.fnt", fontParam);
        assetLoader.loadFont("warrior_font_50.fnt", fontParam);
    }




    private void loadSounds(AssetLoader assetLoader) {
        assetLoader.loadSound("click.mp3");
        assetLoader.loadSound("u_popup.mp3");
        assetLoader.loadSound("u_switch.mp3");
        assetLoader.loadSound("u_battle.mp3");
        assetLoader.loadSound("u_buy_warrior.mp3");
        assetLoader.loadSound("u_collect_coin.mp3");
        assetLoader.loadSound("u_open_pack_1.mp3");
        assetLoader.loadSound("u_open_pack_2.mp3");
        assetLoader.loadSound("collectGems.mp3");
        assetLoader.loadSound("p_hit.mp3");
        assetLoader.loadSound("p_prick.mp3");
        assetLoader.loadSound("p_throw.mp3");
        assetLoader.loadSound("p_coin_fly.mp3");
        assetLoader.loadSound("p_chicken_explore.mp3");
        assetLoader.loadSound("p_collapse.mp3");
        assetLoader.loadSound("p_fireball_explore.mp3");
        assetLoader.loadMusic("bg_home.mp3");
        assetLoader.loadMusic("bg_ingame.mp3");
    }

    private void loadTextures(AssetLoader assetLoader) {
        assetLoader.loadTexture("card_packed");

        assetLoader.loadTexture("warrior_1");
        assetLoader.loadTexture("warrior_2");
        assetLoader.loadTexture("warrior_3");

        assetLoader.loadTexture("chicken");
        assetLoader.loadTexture("coin");
        assetLoader.loadTexture("battle");
        assetLoader.loadTexture("fire_ball");
    }

    private void loadSpines(AssetLoader assetLoader) {
    }

    private void loadExtras(AssetLoader assetLoader) {
    }

    /**
     * Ends stage one and opens the home screen.
     */
    private void finishLoad() {
        if (spinner != null)
            spinner.remove();

        long startTime = System.currentTimeMillis();

        // Current time first, last online second; any positive count of days marks a new day and
        // resets the watch time.
        long offTime = GameMain.getSdk().daysBetween(startTime, (long) GameMain.getSession().profile.lastOnline);
        if (offTime > 0) {
            GameMain.getSession().dailyQuest.isNewDay = true;
            GameMain.getSession().inventory.resetTimeWatch();
        }

        // firstOpen starts false, so sound, music and vibration are switched on once, on the very
        // first launch.
        if (!GameMain.getSession().profile.firstOpen) {
            GameMain.getSession().profile.firstOpen = true;
            GameMain.getSession().setting.soundOn = true;
            GameMain.getSession().setting.musicOn = true;
            GameMain.getSession().setting.vibrateOn = true;
        }


        goToScreen(GameMain.getHomeScreen());
    }

    /**
     * Step 1 starts the SDK load and moves on in the same frame; step 2 polls assetsLoaded, set by
     * onComplete.
     */
    private void loadStartup() {
        switch (step) {
            case 1:
                Logger.log("firstload");
                startLoad("assets-loadingScreen.txt");
                step++;
                break;
            case 2:
                if (assetsLoaded) {
                    // The increment is overwritten, because showSpinner sets step back to 1 for
                    // stage one.
                    step++;
                    showSpinner();
                }
                break;
            default:
                break;
        }
    }

    private void createParticles() {
        new ParticleFactory("FireBall", "particle", 10, 20);
        new ParticleFactory("money_tick", "particle", 10, 20);
        new ParticleFactory("fireball_boom1.p", "particle", 1, 10);
        new ParticleFactory("new_item.p", "particle", 3, 5);
        new ParticleFactory("upgrade_item.p", "particle", 1, 3);
        new ParticleFactory("unlock_warrior.p", "particle", 1, 3);
        new ParticleFactory("buy_pack2.p", "particle", 1, 3);
        new ParticleFactory("light_pack.p", "particle", 1, 3);
        new ParticleFactory("item_appear.p", "particle", 1, 3);
        // HomeScreen spawns its hand cursor from this factory.
        new ParticleFactory("touch.p", "particle", 1, 3);
        new ParticleFactory("smoke.p", "particle", 1, 3);

    }

    private void loadCommonAssets(AssetLoader assetLoader) {
        assetLoader.loadAtlas("ui");
        // "play" is queued again by loadPlayAssets in stage two.
        assetLoader.loadAtlas("play");
        assetLoader.loadAtlas("shop");
        assetLoader.loadAtlas("particle");
        assetLoader.loadAtlas("spineAtlas");
    }


    private void loadPlayAssets(AssetLoader assetLoader) {
        assetLoader.loadAtlas("play");
    }

    /**
     * Runs one step per frame, except that steps 3, 4 and 6 stay until their condition holds;
     * after step 6 the step reaches 7, where the default case does nothing.
     */
    private void updateStageOne() {
        delayTimer -= Gdx.graphics.getDeltaTime();
        AssetLoader loader = GameMain.getAssetLoader();

        switch (step) {
            case 1:
                adFinished = false;
                adRequested = false;
                step++;
                break;

            case 2:
                // Everything is queued in a single frame; step 3 then pumps the loader each frame
                // until all of it is in.
                loadFonts(loader);
                createParticles();
                loadSounds(loader);

                loadCommonAssets(loader);
                loadTextures(loader);
                step++;
                break;
            case 3:
                loader.update();
                if (loader.isFinished()) {
                    step++;
                    GameMain.getSdk().setCustomKey("adsStage", "stage1");
                    // Set only after the queued assets have finished loading.
                    GameMain.getSdk().setReadyCallback(GameMain::registerRevenueTracking);
                }

                break;
            case 4:
                // wait for the ad or the delay before moving on
                if (!adFinished && !(delayTimer <= 0)) {
                    // Shows an ad at most once while waiting, and only when the SDK reports one
                    // ready.
                    if (GameMain.getSdk().isAdReady() && !adRequested) {
                        adRequested = true;
                        GameMain.getSdk().showAd(() -> onFirstAdFinished());
                    }
                    break;
                }
                step++;
                break;
            case 5:
                GameMain.getSdk().setCustomKey("adsStage", "stage2");

                GameMain.getSdk().loadAds();
                step++;
                break;
            case 6:
                fadeTimer -= Gdx.graphics.getDeltaTime();
                if (fadeTimer <= 0) {
                    // adRequested may already be true from step 4, and then no second ad is shown;
                    // finishLoad runs either way.
                    if (GameMain.getSdk().isAdReady() && !adRequested) {
                        adRequested = true;
                        GameMain.getSdk().showAd(() -> onSecondAdFinished());
                    }
                    finishLoad();
                    step++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Step 0 waits for the rewarded ad's second callback; steps 1 and 3 each poll the loader until
     * finished, step 4 waits out minLoadTime, and step 5 leaves for the play screen without
     * advancing.
     */
    private void updateStageTwo() {
        AssetLoader loader = GameMain.getAssetLoader();

        switch (step) {
            case 0:
                if (!callbackRequested) {
                    callbackRequested = true;
                    GameMain.showRewardedAd(() -> { }, () -> advanceStep());
                }
                break;

            case 1:
                loadPlayAssets(loader);
                loadSpines(loader);
                loadExtras(loader);
                loader.update();
                if (loader.isFinished())
                    step++;
                break;
            case 2:
                step++;
                break;
            case 3:
                loader.update();
                if (loader.isFinished())
                    step++;
                break;
            case 4:
                if (System.currentTimeMillis() - startTime >= minLoadTime)
                    step++;

                break;
            case 5:
                if (spinner != null)
                    spinner.remove();

                GameMain.getSdk().onLoadingFinished();
                goToScreen(GameMain.getPlayScreen());
                break;
        }
    }

    private void updateStageThree() {
        switch (step) {
            case 1:
                GameMain.getAssetLoader().update();
                if (GameMain.getAssetLoader().isFinished()) {
                    step++;
                }
                break;
            case 2:
                step++;
                break;

            case 3:
                GameMain.getAssetLoader().update();
                if (GameMain.getAssetLoader().isFinished()) {
                    step++;
                }
                break;
            case 4:
                if (System.currentTimeMillis() - startTime >= minLoadTime)
                    step++;
                break;
        }
    }

    /**
     * Because waitTimer keeps falling during step 1, an ad longer than one second lets step 2 pass
     * in its first frame.
     */
    private void updateStageFour() {
        waitTimer -= Gdx.graphics.getDeltaTime();

        switch (step) {
            case 1:
                if (!callbackRequested) {
                    callbackRequested = true;
                    GameMain.showRewardedAd(() -> { }, () -> advanceStepAfterAd());
                }
                break;
            case 2:
                if (waitTimer < 0) {
                    step++;
                }
                break;
            case 3:
                step++;

                if (spinner != null)
                    spinner.remove();

                GameMain.getSdk().onLoadingFinished();
                goToScreen(GameMain.rootScreenHolder);
                break;
        }
    }

    /**
     * Clearing assetsLoaded before the call keeps an earlier completion from ending step 2 of
     * stage zero early.
     */
    private void startLoad(String managerName) {
        assetsLoaded = false;
        loadProgress = 0;
        GameMain.getSdk().loadAssets(managerName, loadListener);
    }

    private void updateProgressLabel() {
        // Grows 4 per second and wraps at 3, so the dots cycle every 0.75s; the loop adds one dot
        // per started unit: 0 gives none, 0.5 gives one, 2.2 gives three.
        dotsTimer += Gdx.graphics.getDeltaTime() * 4;
        if (dotsTimer >= 3)
            dotsTimer = 0;

        progress = GameMain.getAssetLoader().getManager().getProgress();
        if (stage == 2 || stage == 3) {

            // In stages 2 and 3 assets count for 30%; once they are done, elapsed time adds up to
            // 70%: with minLoadTime 2000 and 1000ms elapsed, progress is 0.3 + 0.5 × 0.7 = 0.65.
            progress = progress * .3f;
            if (progress >= .3f) {
                long loadTime = System.currentTimeMillis() - startTime;
                if (loadTime > minLoadTime)
                    loadTime = (long) minLoadTime;

                float loadTimePercent = loadTime / minLoadTime;
                progress += loadTimePercent * .7f;
            }
        }

        String dots = "";

        for (int i = 0; i < dotsTimer; i++) {
            dots += ".";
        }

        // The bundle is rebuilt from the language file on every call, so a language change shows
        // on the next frame.
        I18NBundle bundle =
                I18NBundle.createBundle(
                        LocaleUtil.getFile(
                                LocaleUtil.getBundlePath(GameMain
                                        .getSession()
                                        .setting
                                        .getI18nKey())));

        loadingLabel.setText(bundle.get("loading") + dots);
    }

    /**
     * Entry point of the flow: stage 0, step 1 starts the first SDK load.
     */
    public void restart() {
        step = 1;
        stage = 0;
    }

    public void showSpinner() {
        // Stage and step switch before the spinner is made, so stage one proceeds even when create
        // returns null.
        step = 1;
        stage = 1;

        spinner = OverlayGroup.create();
        if (spinner == null)
            return;

        Screen.getStage().addActor(spinner);
        spinner.setPosition(GameMain.getHud().getWidth() * spinnerXRatio,
                GameMain.getHud().getY(Align.center), Align.center);
        spinner.alignToCorner();
        spinner.setVisible(true);
    }


    /**
     * Each Image in root comes from new Image(Texture), whose drawable is a TextureRegionDrawable,
     * so the cast holds for everything buildLayout adds.
     */
    @Override
    public void dispose() {
        // Releases what buildLayout made from raw files: the images' textures and the font's atlas
        // page.
        for (Actor actor : root.getChildren())
            if (actor instanceof Image) ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
        loadingLabel.getStyle().font.getRegion().getTexture().dispose();
    }

    /**
     * Runs from the constructor, before stage one queues any fonts, so the label's font is built
     * straight from the atlas file here.
     */
    void buildLayout() {
        Actor imageBg = new Image(new Texture("loading/bg_screen.png"));
        imageBg.setOrigin(Align.center);
        imageBg.setPosition(Screen.getWidth() / 2f, Screen.getHeight() / 2f, Align.center);
        root.addActor(imageBg);

        Texture logoTex = new Texture("loading/loading.png");
        logoTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Actor image = new Image(logoTex);
        image.setOrigin(Align.center);
        // Centred horizontally, 100 pixels plus half its height below the top edge.
        image.setPosition(Screen.getWidth() / 2f, Screen.getHeight() - image.getHeight() / 2 - 100, Align.center);
        root.addActor(image);

        Texture logoTex2 = new Texture("loading/logo.png");
        logoTex2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Actor image2 = new Image(logoTex2);
        image2.setOrigin(Align.center);
        image2.setScale(1.2f);
        image2.setPosition(Screen.getWidth() / 2f, Screen.getHeight() / 2f + 380, Align.center);
        root.addActor(image2);
        //CREATE TEXT
        TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal("bitmapFont/font.atlas"));
        BitmapFont bitmapFont = new BitmapFont(Gdx.files.internal("bitmapFont/warrior_font_50.fnt"), textureAtlas.findRegion("warrior_font_50"));
        loadingLabel = new Label("Loading...", new Label.LabelStyle(bitmapFont, Color.WHITE));
        loadingLabel.setScale(1.2f);
        // Placed under the screen centre by half the loading image's height plus 50.
        loadingLabel.setPosition(Screen.getWidth() / 2f, Screen.getHeight() / 2f - image.getHeight() / 2 - 50, Align.center);
        loadingLabel.setAlignment(Align.left | Align.center);
        root.addActor(loadingLabel);

    }

    @Override
    public void hide() {
        super.hide();
        GameMain.getSdk().setCustomKey("currentScreen", null);
    }

    @Override
    public void resize(int width, int height) {
        // The SDK hears about the resize before the base screen handles it.
        GameMain.getSdk().onResize();

        super.resize(width, height);
    }


    @Override
    public void enter() {
        // Puts this screen's own root, not the HUD, on the ui layer; HomeScreen and PlayScreen put
        // the HUD back.
        Screen.setLayer(Layer.ui, root);

        GameMain.getSession().profile.isCheckCustomKey = GameConfig.isCheckCustomKey();

    }

    @Override
    public void show() {
        super.show();
        GameMain.getSdk().setCustomKey("currentScreen", "LoadingScreen");
    }

    @Override
    public void update() {
        // The custom key records the current stage each frame; stage 0 returns early and skips the
        // label, while every other value, including -1, refreshes it.
        switch (stage) {
            case 0:
                GameMain.getSdk().setCustomKey("stage_loading", 0);
                loadStartup();
                return;
            case 1:
                GameMain.getSdk().setCustomKey("stage_loading", 1);
                updateStageOne();
                break;
            case 2:
                GameMain.getSdk().setCustomKey("stage_loading", 2);
                updateStageTwo();
                break;
            case 3:
                GameMain.getSdk().setCustomKey("stage_loading", 3);
                updateStageThree();
                break;
            case 4:
                GameMain.getSdk().setCustomKey("stage_loading", 4);
                updateStageFour();
                break;
        }
        updateProgressLabel();
    }
}
