/*
 * Covers moving around the main screen: drawer rows, toolbar items, the overflow popup, settings,
 * the about screen, the language sheet and share buttons. setUp starts a fresh process and keeps
 * the ActivityController, so a test can recreate the activity and re-read main afterwards. Screens
 * are checked through the fragment in fragCont and links through the intents Robolectric records
 * as started. Side effects are checked through analytics events, messaging topic subscriptions,
 * stored preferences and backend requests. Drawer rows are built straight from the list's adapter.
 * The overflow popup is found as the newest window, because it lives outside the activity's view
 * tree.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.offers.ui.CompaniesFragment;
import app.offers.ui.CouponsFragment;
import app.offers.ui.ViewIds;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {

    /**
     * Kept so a test can recreate the activity. Recreating replaces the instance, so main must be
     * read from the controller again.
     */
    private ActivityController<MainTab> controller;
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        controller = AppRun.start();
        // Shared by every test; the tests that open screens start from the main screen this launch
        // shows.
        main = controller.get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragCont);
    }

    private View drawerRow(int position) {
        ListView rows = main.findViewById(R.id.drawerList);
        // Builds a fresh row from the adapter with no recycled view, so any row can be read and
        // clicked without scrolling the list.
        return rows.getAdapter().getView(position, null, rows);
    }

    private void tapDrawerRow(int position) {
        ListView rows = main.findViewById(R.id.drawerList);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(main.findViewById(R.id.drawerContent), false);
        // Calls the list's item listener directly, using the position both as position and as id.
        rows.performItemClick(drawerRow(position), position, position);
        // An already-met condition, used only for the settling pass so the row's action has run
        // before the caller checks.
        AppRun.waitFor("the drawer row's action", () -> true);
    }

    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void drawerRowsAreReadableAndEachDoesWhatItSays() {
        // Row order matters because tapDrawerRow works by index. Home is 1, stores 2, coupons 3,
        // settings 4, rate 5, share 6, developer apps 7 and about 8, and row 0 is the bilingual
        // language entry.
        String[] labels = {"Language / اللغة", "Home", "Stores", "Coupons", "Settings", "Rate the app", "Share the app", "More apps by the developer", "About us"};
        for (int i = 0; i < labels.length; i++) {
            View row = drawerRow(i);
            assertEquals(labels[i], text(row, ViewIds.filterName));
            // Shifting the color right by 24 keeps only its alpha byte. For 0xFF212121 that gives
            // 0xFF, and a nonzero result means the label is not fully transparent.
            assertNotEquals(0, ((TextView) row.findViewById(ViewIds.filterName)).getCurrentTextColor() >>> 24);
        }
        tapDrawerRow(2);
        AppRun.waitFor("the stores", () -> shown() instanceof CompaniesFragment);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Runs the closing slide on as the screen's drawing would.
        AppRun.waitFor("the drawer to close", () -> {
            // Nothing draws the layout here, so each poll advances the drawer's closing scroller
            // itself.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(main.findViewById(R.id.drawerContent));
        });
        tapDrawerRow(3);
        AppRun.waitFor("the coupons", () -> shown() instanceof CouponsFragment);
        tapDrawerRow(4);
        AppRun.waitFor("the settings", () -> shown() instanceof app.offers.ui.SettingsFragment);
        tapDrawerRow(8);
        AppRun.waitFor("the about screen", () -> shown() instanceof AboutUsFragment);
        tapDrawerRow(1);
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        tapDrawerRow(5);
        // Rate opens the store page for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.lorneto.offersae"), shadowOf(main).getNextStartedActivity().getData());
        tapDrawerRow(7);
        assertEquals(Uri.parse("market://search?q=pub:ExampleDeals"), shadowOf(main).getNextStartedActivity().getData());
        tapDrawerRow(6);
        // Share goes through a chooser and also logs AppShare.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("AppShare"));
        tapDrawerRow(0);
        // The sheet is added with its class name as tag, which is how it is found here and again
        // after recreation.
        AppRun.waitFor("the language sheet", () -> main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()) != null);
    }

    @Test
    public void toolbarItemsSwitchScreensAndIcons() {
        shadowOf(main).clickMenuItem(R.id.menuCompanies);
        AppRun.waitFor("the stores", () -> shown() instanceof CompaniesFragment);
        // The shadow's getCreatedFromResId shows which drawable each icon came from. The chosen
        // item gets its hover icon while the others go back to their plain icons.
        assertEquals(R.drawable.menu_store_hover, shadowOf(main.menu.findItem(R.id.menuCompanies).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.menu_main, shadowOf(main.menu.findItem(R.id.menuMain).getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.menuCoupons);
        AppRun.waitFor("the coupons", () -> shown() instanceof CouponsFragment);
        assertEquals(R.drawable.menu_coupon_hover, shadowOf(main.menu.findItem(R.id.menuCoupons).getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.menuMain);
        // Keeps the timer created by the first tap on main.
        Timer first = main.timer;
        shadowOf(main).clickMenuItem(R.id.menuMain);
        // Tapping main again must cancel that timer, because java.util.Timer.schedule on a
        // cancelled timer throws IllegalStateException, which is what this asserts.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        assertEquals(R.drawable.menu_main_hover, shadowOf(main.menu.findItem(R.id.menuMain).getIcon()).getCreatedFromResId());

        // The chat item is visible on this screen. Tapping it opens a confirmation dialog whose
        // actionBtn opens the group link.
        assertTrue(main.menu.findItem(R.id.whatsapp).isVisible());
        shadowOf(main).clickMenuItem(R.id.whatsapp);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.actionBtn).performClick();
        assertEquals(Uri.parse("https://chat.whatsapp.com/offers-group"), shadowOf(main).getNextStartedActivity().getData());
    }

    /** Taps the overflow popup's item at the position: share, developer page, rate, about. */
    private void tapOverflowItem(int position) {
        main.findViewById(R.id.overflowBtn).performClick();
        // The popup is shown asynchronously, so this waits until its list exists with all four
        // entries.
        AppRun.waitFor("the overflow popup", () -> listIn(topWindow()) != null && listIn(topWindow()).getAdapter().getCount() == 4);
        ListView items = listIn(topWindow());
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        AppRun.waitFor("the popup's action", () -> true);
    }

    private View topWindow() {
        // The shadow window manager lists views in the order they were added, so the last one is
        // the newest window, the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void overflowMenuOffersShareDeveloperRateAndAbout() {
        tapOverflowItem(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        tapOverflowItem(1);
        assertEquals(Uri.parse("market://search?q=pub:ExampleDeals"), shadowOf(main).getNextStartedActivity().getData());
        tapOverflowItem(2);
        assertEquals(Uri.parse("market://details?id=com.lorneto.offersae"), shadowOf(main).getNextStartedActivity().getData());
        tapOverflowItem(3);
        AppRun.waitFor("the about screen", () -> shown() instanceof AboutUsFragment);
        // The about screen hides mainBar while it is shown.
        assertEquals(View.GONE, main.findViewById(R.id.mainBar).getVisibility());
    }

    @Test
    public void settingsShowTheStoredChoicesAndSaveThem() {
        tapDrawerRow(4);
        AppRun.waitFor("the settings", () -> shown() instanceof app.offers.ui.SettingsFragment);
        // A fresh process starts with notifications on, English and a subscription to the global
        // topic.
        assertTrue(((RadioButton) main.findViewById(ViewIds.notificationOnRadio)).isChecked());
        assertTrue(((RadioButton) main.findViewById(ViewIds.englishRadio)).isChecked());
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("global"));
        ((RadioButton) main.findViewById(ViewIds.notificationOffRadio)).setChecked(true);
        ((RadioButton) main.findViewById(ViewIds.otherLanguageRadio)).setChecked(true);
        // Save applies both choices at once: it unsubscribes from global, logs Notif_off, stores
        // false for notification and english, shows a toast and returns to the main screen.
        main.findViewById(ViewIds.saveButton).performClick();
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("global"));
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("Notif_off"));
        assertFalse(main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getBoolean("notification", true));
        assertFalse(main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getBoolean("english", true));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
    }

    @Test
    public void aboutButtonsOpenDeveloperPagePolicyAndTheStoreOrItsWebPage() {
        tapDrawerRow(8);
        AppRun.waitFor("the about screen", () -> shown() instanceof AboutUsFragment);
        main.findViewById(ViewIds.developerButton).performClick();
        assertEquals(Uri.parse("market://search?q=pub:ExampleDeals"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(ViewIds.privacyButton).performClick();
        assertEquals(Uri.parse("http://publisher.example/privacy/exampledeals2025.html"), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(ViewIds.rateButton).performClick();
        assertEquals(Uri.parse("market://details?id=com.lorneto.offersae"), shadowOf(main).getNextStartedActivity().getData());

        // Without a store app only the web page answers.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.lorneto.offersae");
        // Only the web page link resolves to an installed activity.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), app("com.example.browser", "Browser"));
        // With activity checking on, starting an intent that nothing resolves fails. The store
        // link therefore cannot open, and the rate button falls back to the web page.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(ViewIds.rateButton).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * A minimal ResolveInfo naming a package and activity, enough for the package manager shadow
     * to report an intent as handled.
     */
    private static ResolveInfo app(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    @Test
    public void languageSheetMarksTheLanguageAndTheOtherOneRestartsInIt() throws Exception {
        // A non-default filter: choosing the current language must keep it, and switching
        // languages must reset it.
        AppConfig.selectedFilter = "3";
        shadowOf(main).clickMenuItem(R.id.menuCompanies);
        // Loads the stores so the test can later check that a language change empties companyList.
        AppRun.waitFor("the stores", () -> AppConfig.companyList.size() == 4);
        tapDrawerRow(0);
        AppRun.waitFor("the language sheet", () -> main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()) != null);
        LanguageSheet sheet = (LanguageSheet) main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName());
        AppRun.waitFor("the sheet's view", () -> sheet.getView() != null);
        // The sheet marks English, the language in use, as selected.
        assertEquals(View.VISIBLE, sheet.getView().findViewById(ViewIds.englishSelected).getVisibility());
        assertEquals(View.GONE, sheet.getView().findViewById(ViewIds.arabicSelected).getVisibility());
        sheet.getView().findViewById(ViewIds.englishButton).performClick();
        // Picking the language already in use starts nothing and leaves the filter alone.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("3", AppConfig.selectedFilter);

        tapDrawerRow(0);
        AppRun.waitFor("the language sheet", () -> main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()) != null);
        // The system recreates the screen with the sheet open; the sheet comes back and still works.
        controller.recreate();
        main = controller.get();
        AppRun.waitFor("the recreated sheet", () -> main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()) != null
                && main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()).getView() != null);
        // Picking Arabic on the recreated sheet stores english false, resets the filter to "1",
        // empties companyList, finishes the activity and restarts through SplashActivity.
        main.getSupportFragmentManager().findFragmentByTag(LanguageSheet.class.getName()).getView().findViewById(ViewIds.arabicButton).performClick();
        assertFalse(main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getBoolean("english", true));
        assertEquals("1", AppConfig.selectedFilter);
        assertEquals(0, AppConfig.companyList.size());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Runs the restarted splash. Its config2.php request is index 1, after the first launch's,
        // and carries en=false.
        AppRun.splash(restart);
        assertEquals("false", AppRun.backend().requests("config2.php").get(1).params.get("en"));
    }

    @Test
    public void shareButtonsUseTheChosenAppOnlyWhenItIsInstalled() {
        main.findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, so the shared text is read
        // from the inner intent.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Find the best offers, stores and coupons with this app:"));
        assertTrue(text.contains("http://play.google.com/store/apps/details?id=com.lorneto.offersae"));

        // While no activity handles a plain-text send for that package, the button shows a toast
        // and starts nothing.
        main.findViewById(ViewIds.facebookButton).performClick();
        assertEquals("To use this feature you need to install facebook app first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registering a handler for a plain-text send in that package is what makes the app count
        // as installed.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                app("com.facebook.katana", "com.facebook.composer.ShareActivity"));
        main.findViewById(ViewIds.facebookButton).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Once the app is installed, the inner send intent is pinned to that package.
        assertEquals("com.facebook.katana", facebook.getPackage());
    }
}
