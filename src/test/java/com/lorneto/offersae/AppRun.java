/*
 * Shared test harness: freshProcess resets the static AppConfig state and starts a new
 * BackendServer, then splash, launch and start each build on the one before, so a test's entry
 * point chooses how far the app gets before the test takes over. waitFor is the one
 * synchronisation step: it advances Robolectric's paused main looper while real background request
 * threads keep running. The backend sits in a static field so the next freshProcess can stop it
 * before starting another.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import backend.BackendServer;

/**
 * Runs the app as a user starts it, against the backend replacement: SplashActivity first, then
 * the MainTab it opens. Resets the process-wide settings that one run leaves for the next.
 */
public final class AppRun {

    public static BackendServer backend;

    private AppRun() {
    }

    /** The backend replacement of the current run, with AppConfig.baseUrl pointing at it. */
    public static BackendServer backend() {
        return backend;
    }

    /** What a fresh process holds before SplashActivity runs, with a new backend replacement. */
    public static void freshProcess() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        // Every run reads the same data file, so tests can assert fixed values such as coupon
        // codes and request parameters.
        backend = BackendServer.start("stubs/backend/data.txt");
        AppConfig.baseUrl = backend.baseUrl();
        AppConfig.offerList.clear();
        AppConfig.companyList.clear();
        AppConfig.cityList.clear();
        AppConfig.storeList.clear();
        AppConfig.filterList.clear();
        AppConfig.productList.clear();
        AppConfig.categoryList.clear();
        AppConfig.couponList.clear();
        AppConfig.englishMode = true;
        AppConfig.englishFlag = "true";
        AppConfig.firstRun = true;
        AppConfig.selectedCity = "1";
        AppConfig.selectedFilter = "1";
        // AppConfig fields not reset here keep whatever an earlier test or the splash's settings
        // left in them.
        AppConfig.randomKey = "";
        AppConfig.newsletterCount = 0;
        AppConfig.lastBannerClick = 0;
        AppConfig.lastInterstitialClick = 0;
        AppConfig.offerScreenVisits = 0;
        AppConfig.bannerAdsEnabled = true;
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Looper time is advanced 20 ms before each check, so even a condition that is already
            // true lets posted work run once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives the HTTP request threads, which the looper control does not
                // drive, time to deliver; the 15-second deadline is wall-clock time, not looper
                // time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether every HttpRequestTask thread has ended. */
    public static boolean requestThreadsEnded() {
        // Scans every live thread's stack for a frame of HttpRequestTask and is true once none
        // remains.
        return Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("app.core.HttpRequestTask")));
    }

    /** Starts SplashActivity with the given intent and returns the splash once it asked for MainTab. */
    public static ActivityController<SplashActivity> splash(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // peek leaves the started intent queued so launch can still take it, and the filter list
        // check means the lists reply has been parsed too.
        waitFor("the splash to open the main screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null
                && AppConfig.filterList.size() > 0);
        return splash;
    }

    /** SplashActivity, then MainTab with what the splash handed on. */
    public static ActivityController<MainTab> launch(Intent splashIntent) {
        ActivityController<SplashActivity> splash = splash(splashIntent);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(main);
        // MainTab gets exactly the intent the splash started, so deep-link extras such as coid
        // reach it.
        ActivityController<MainTab> tab = Robolectric.buildActivity(MainTab.class, main).setup();
        // Drops the notification permission prompt that MainTab asks for first.
        Intent first = shadowOf(tab.get()).peekNextStartedActivity();
        // Only the permission request is dropped; any other started activity stays queued for the
        // test to read.
        if (first != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(first.getAction())) {
            shadowOf(tab.get()).getNextStartedActivity();
        }
        return tab;
    }

    /** The whole start, until the main screen shows its offers. */
    public static ActivityController<MainTab> start(Intent splashIntent) {
        ActivityController<MainTab> tab = launch(splashIntent);
        // The city spinner, once filled, selects the stored city and loads the offers again.
        waitFor("the offers", () -> tab.get().citySpinner != null && tab.get().citySpinner.getAdapter() != null
                && backend.requests("moffers_filter.php").size() >= 2 && tab.get().mainFragment.adapter != null
                && tab.get().mainFragment.adapter.getItemCount() > 0
                && tab.get().findViewById(app.offers.ui.ViewIds.progressBar).getVisibility() == android.view.View.GONE);
        return tab;
    }

    public static ActivityController<MainTab> start() {
        return start(new Intent());
    }
}
