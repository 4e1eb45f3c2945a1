/*
 * Application entry point that owns the HUD, screens, session, asset loader and purchase manager.
 * It exposes them through static getters that cast Gdx.app's current listener back to this class.
 * create builds the HUD and shows a loading screen, and rendering stays blocked until
 * loadSession's callback stores a session. Ads, rewarded flows, purchases and revenue tracking go
 * through the platform bridge passed to the constructor. Their results are posted back to the
 * render thread before they touch UI or session state.
 */
package com.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.Session;
import com.core.model.composite.Profile;
import com.core.util.AssetLoader;
import com.core.util.BaseGame;
import com.core.util.BaseScreen;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.SessionHandler;
import com.core.utils.hud.HudBridge;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.builder.ActorBuilder;
import com.game.screen.HomeScreen;
import com.game.screen.LoadingScreen;
import com.game.screen.PlayScreen;
import com.game.ui.BasePopup;
import com.game.world.GameConfig;

import platform.bridge.AssetLoadListener;
import platform.bridge.ResultCallback;
import com.strongjoshua.console.GUIConsole;
import com.strongjoshua.console.Console;

public class GameMain extends BaseGame {
	public static GameMain instance;

	private BaseScreen screen;
	private BaseScreen playScreen;
	private BaseScreen homeScreen;

	private HudManager hud;
	private Session session;
	private AssetLoader assetLoader;
	public static Console debugConsole;
	public static float uiScale;
	private SessionHandler sessionHandler;
	/**
	 * Platform bridge supplied at construction; it provides settings, ads, events and the session
	 * handler.
	 */
	private final AssetLoadListener sdk;
	public static BaseScreen rootScreenHolder;
	/**
	 * When true, showInterstitial and showRewardedAd skip the bridge and report completion at
	 * once.
	 */
	public static boolean adsDisabled;
	public static long startTime;
	public static int startCount;
	public static boolean debugMode;
	public static int screenWidth;
	public static int screenHeight;
	public PurchaseManager purchaseManager;

	public GameMain(AssetLoadListener sdk) {
		this.sdk = sdk;
		// instance points to the most recently constructed GameMain.
		instance = this;
		startTime = System.currentTimeMillis();
		startCount++;
		// With the default limit of 2, the third construction (startCount 3) logs the event and
		// calls onStartLimitReached.
		if(startCount > sdk.getInt("restartCount", 2)) {
			sdk.logEvent("GMain_start");;
			sdk.onStartLimitReached();
		}
		sdk.putInt("startCount", startCount);
	}

	private static void updateIap(String errMsg) {
		Gdx.app.log("IAP", "updateIAP " + errMsg);
		getHud().sendEvent("vipPackagesHandler", "updatePurchaseInstalled", 0, errMsg);
	}
	static void notifyInstallResult(String errMsg) {
		updateIap(errMsg);
	}

	public static BaseScreen getRootScreen() {
		// Every static accessor assumes the running ApplicationListener is a GameMain; the cast
		// throws otherwise.
		return ((GameMain) Gdx.app.getApplicationListener()).getScreen();
	}

	public static AssetLoader getAssetLoader() {
		// Created lazily on first request, so callers never get null here.
		if(((GameMain) Gdx.app.getApplicationListener()).assetLoader == null) {
			((GameMain) Gdx.app.getApplicationListener()).assetLoader = new AssetLoader();
		}
		return ((GameMain) Gdx.app.getApplicationListener()).assetLoader;
	}

	public static HomeScreen getHomeScreen() {
		if(((GameMain) Gdx.app.getApplicationListener()).homeScreen == null) {
			((GameMain) Gdx.app.getApplicationListener()).homeScreen = new HomeScreen();
		}
		return (HomeScreen) ((GameMain) Gdx.app.getApplicationListener()).homeScreen;
	}

	public static HudManager getHud() {
		return ((GameMain) Gdx.app.getApplicationListener()).hud;
	}

	private void initHud() {
		// create full screen ui for stage
		float height = Gdx.graphics.getHeight() * 720f / Gdx.graphics.getWidth();
		uiScale = Gdx.graphics.getWidth()/720f;
		Screen.setup(720f, height, 0, 0);
		hud = new HudManager(720f, height);
		ActorBuilder.hudBridge = new HudBridge(hud);
		// The developer console is built only on desktop, so debugConsole stays null elsewhere and
		// render skips drawing it.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			initDebugConsole();
		}

		MusicPlayer.init();
	}

	/**
	 * Show a console for the developer
	 */
	private void initDebugConsole() {
		debugConsole = new GUIConsole(new Skin(Gdx.files.internal("test_skin/uiskin.json")), false);
		debugConsole.setDisplayKeyID(Keys.GRAVE);
		debugConsole.setDisabled(false);
		debugConsole.setTitle("Console");
		debugConsole.setNoHoverColor(Color.WHITE);
		debugConsole.setHoverColor(Color.BLUE);
		debugConsole.setNoHoverAlpha(1f);
		debugConsole.setHoverAlpha(1f);
		debugConsole.setCommandExecutor(new DebugConsoleListener());

		// The console's processor goes first, so it sees keys, including the grave toggle, before
		// the screen's input processor does.
		InputMultiplexer im = new InputMultiplexer();
		im.addProcessor(debugConsole.getInputProcessor());
		im.addProcessor(Screen.getInputProcessor());
		Gdx.input.setInputProcessor(im);

		// The console is Hidden by default
		// It will show when developer use it
		debugConsole.setMaxEntries(100);
		debugConsole.clear();
		debugConsole.clear();
		debugConsole.setSizePercent(100, 50);
		debugConsole.setPositionPercent(0, 67);
		debugConsole.enableSubmitButton(true);
		debugConsole.setSubmitText("Fire!");
		debugConsole.setVisible(false);
	}


	/**
	 * Requires purchaseManager to be assigned first, because getPurchaseManager returns the field
	 * as is. Both offers are entitlements, and a purchase of either sets profile.removeAd.
	 */
	public static void setupPurchases() {
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("remove_ads_sku"));
		config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("remove_ads_pack_sku"));

		getPurchaseManager().install(new PurchaseObserver() {
			protected void processPurchase(final Transaction transaction, final boolean restored) {
				Gdx.app.log("IAP", "handlePurchase: " + transaction.toString());
				// Session and HUD changes are posted to the render thread rather than made inside
				// the observer callback.
				Gdx.app.postRunnable(() ->
				{
					if (transaction.isPurchased()) {
						if (transaction.getIdentifier().equals("remove_ads_sku")) {
							// A new purchase always shows the success popup. A restored one shows
							// it only if removeAd was not already set, so repeated restores stay
							// silent.
							if(!restored) {
								getHud().sendEvent("removeAdsSuccessHandler", "show", 0, null);
							}else if(!getSession().profile.removeAd) {
								getHud().sendEvent("removeAdsSuccessHandler", "show", 0, null);
							}
							getSession().profile.removeAd = true;
						} else if (transaction.getIdentifier().equals("remove_ads_pack_sku")) {
							if(!restored) {
								// For the pack, the success popup receives a runnable that opens
								// the reward-claim popup with an empty reward array.
								Runnable show = () -> {
									Array array = new Array();
									getHud().sendEvent("claimRewardHandler", "show", 0, array);

								};
								getHud().sendEvent("removeAdsSuccessHandler", "show", 0, show);
							}else if(!getSession().profile.removeAd) {
								getHud().sendEvent("removeAdsSuccessHandler", "show", 0, null);
							}
							getSession().profile.removeAd = true;
						}

						refreshUi();
						getHud().sendEvent("menuScreenHandler", "handlePurchase", 0, null);
					}
				});
			}

			@Override
			public void handleInstall() {
				Gdx.app.log("IAP", "Installed");
				// A null message is sent on success; handleInstallError sends the exception
				// message instead.
				Gdx.app.postRunnable(() -> {notifyInstallResult(null);});
			}

			@Override
			public void handleInstallError(final Throwable e) {
				Gdx.app.error("IAP", "Error when trying to install PurchaseManager", e);
				Gdx.app.postRunnable(() -> {notifyInstallResult(e.getMessage());});
			}

			@Override
			public void handlePurchase(Transaction transaction) {
				processPurchase(transaction, false);
			}
			@Override
			public void handlePurchaseCanceled() {
				Gdx.app.log("IAP", "handlePurchaseCanceled");
			}
			@Override
			public void handlePurchaseError(Throwable e) {
				Gdx.app.error("IAP", "handlePurchaseError", e);
				getHud().sendEvent("transactionFailedHandler", "show", 0, null);
			}

			@Override
			public void handleRestore(Transaction[] transactions) {
				Gdx.app.log("IAP", "handleRestore");
				// A null or empty restore list only produces a toast, and only in debug mode.
				if(transactions != null && transactions.length > 0) {
					for(Transaction purchases : transactions) {
						processPurchase(purchases, true);
					}
				}else if(debugMode) {
					BasePopup.showToast("Nothing to restore");
				}
			}

			@Override
			public void handleRestoreError(Throwable e) {
				Gdx.app.error("IAP", "handleRestoreError", e);
				if(debugMode) {
					BasePopup.showToast("Error restoring purchases");
				}
			}
		}, config, true); // Install the observer, always after the config :)
	}

	public static void loadSession() {
		((GameMain) Gdx.app.getApplicationListener()).sessionHandler = getSdk().getSessionHandler();
		((GameMain) Gdx.app.getApplicationListener()).sessionHandler.load((session) -> {
			((GameMain) Gdx.app.getApplicationListener()).session = session;
			MusicPlayer.setSoundMuted(!session.setting.soundOn);
			MusicPlayer.setMusicMuted(!session.setting.musicOn);
			session.profile.openApp();
			System.gc();
		});
	}

	public static AssetLoadListener getSdk() {
		return ((GameMain) Gdx.app.getApplicationListener()).sdk;
	}

	public static PlayScreen getPlayScreen() {
		if(((GameMain) Gdx.app.getApplicationListener()).playScreen == null) {
			((GameMain) Gdx.app.getApplicationListener()).playScreen = new PlayScreen();
		}
		return (PlayScreen) ((GameMain) Gdx.app.getApplicationListener()).playScreen;
	}

	public static PurchaseManager getPurchaseManager() {
		return ((GameMain) Gdx.app.getApplicationListener()).purchaseManager;
	}

	public static void registerRevenueTracking() {
		getSdk().setRevenueListener(((revenueMicros, currency, format) -> {
			Profile profile = getSession().profile;
			// Revenue arrives in micros, so 1,500,000 becomes 1.5. It is added to the profile's
			// running total before the optional custom event is built.
			double revenue = revenueMicros/1000000.0;
			profile.totalRevenue += revenue;
			if(GameConfig.isTrackCustomAdRevenue()) {
				ObjectMap<String, Object> data = new ObjectMap<>();
				data.put("revenue", revenue);
				data.put("total_battle", getSession().level.totalBattle);
				data.put("currentTimeline", getSession().level.curTimeline);
				data.put("currentEnemyTimeline", getSession().level.curTimelineEnemy);
				data.put("totalRevenue", getSession().profile.totalRevenue);
				data.put("currency", currency);
				data.put("format", format);
				getSdk().trackEvent("customAdRevenue", data);
			}
		}));
	}

	public static Session getSession() {
		return ((GameMain) Gdx.app.getApplicationListener()).session;
	}

	public static void showRewardedAd(Runnable runSuccess, Runnable runFailure) {
		// Both callbacks ignore the result flag and post their runnable to the render thread; null
		// runnables are skipped.
		ResultCallback eventSuccess = ok -> {
			if(runSuccess != null) {
				Gdx.app.postRunnable(runSuccess);
			}
		};
		ResultCallback eventFail = ok -> {
			if(runFailure != null) {
				Gdx.app.postRunnable(runFailure);
			}
		};
		// When no rewarded ad is ready or ads are disabled, both callbacks fire, so runSuccess and
		// runFailure are both posted.
		if(getSdk().isRewardedReady() && !adsDisabled) {
			getSdk().showRewarded(eventSuccess, eventFail);
		}else {
			eventSuccess.onResult(true);
			eventFail.onResult(true);
		}
	}

	public static void showInterstitial(ResultCallback event) {
		if(adsDisabled) {
			event.onResult(true);
		}else {
			// Music is paused only when an ad is requested. It is resumed on the render thread
			// before the caller sees the result.
			MusicPlayer.pause();
			getSdk().showInterstitial(ok -> {
				Gdx.app.postRunnable(() -> {
					MusicPlayer.resume();
					event.onResult(ok);
				});
			});
		}
	}

	public static void refreshUi() {
		// Does nothing until loadSession has assigned a handler.
		SessionHandler handler = ((GameMain) Gdx.app.getApplicationListener()).sessionHandler;
		if(handler != null) {
			handler.refresh();
		}
	}

	@Override
	public void create () {
		initHud();

		screen = new LoadingScreen();
		// WebGL restarts the loading screen; other platforms show its spinner.
		if(Gdx.app.getType() == Application.ApplicationType.WebGL) {
			((LoadingScreen) screen).restart();
		}else {
			((LoadingScreen) screen).showSpinner();
		}
		setScreen(screen);
	}
	
	@Override
	public void dispose () {
		// The purchase manager is disposed after the base class cleanup, and only if one was
		// assigned.
		super.dispose();
		if(purchaseManager != null) {
			purchaseManager.dispose();
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void render () {
		// Until a session is loaded nothing is drawn, including the debug console.
		if(session == null) {
			//wait loading complete
			return;
		}
		super.render();
		if(debugConsole != null) {
			// Drawn after the screen so the console overlays it.
			debugConsole.draw();
		}
	}
	
	@Override
	public void resize (int width, int height) {
		sdk.onResize();
		// The first nonzero size received is kept in screenWidth and screenHeight, while uiScale
		// follows every resize.
		if(screenHeight == 0) {
			screenHeight = height;
		}
		if (screenWidth == 0) {
			screenWidth = width;
		}
		uiScale = width/720f;
		super.resize(width, height);
		
	}
}
