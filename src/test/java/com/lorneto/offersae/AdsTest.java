/*
 * Robolectric tests of the ad rules in the running app against the test backend: banners on the
 * stores, main and offer screens, the in-list ad row, the back-button interstitial, the click log
 * sent to clicks_log.php and the click times kept in shared preferences. Each test starts with
 * AppRun.start, so the main screen already shows offers, and offer screens are opened directly
 * through details(). freshProcess does not reset showBottomNav, which is why the test that changes
 * it sets it back in a finally block.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import app.core.AppConfig;
import app.offers.AdHolders;
import app.offers.MixedOfferAdapter;
import app.offers.ui.CompaniesFragment;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import model.Offer;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {

    private BackendServer backend;
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
        main = AppRun.start().get();
    }

    /**
     * Banner click time as stored by the app, or 0 when none was saved.
     */
    private long storedBannerClick() {
        return main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getLong("adClicked_Banners", 0);
    }

    private static ActivityController<ThumbsActivity> details() {
        Offer offer = new Offer();
        offer.offerId = "101";
        offer.storeId = "10";
        offer.title = "Weekly food deals";
        offer.pageCount = 3;
        // End date computed from today, so the offer is ten days from ending whenever the test
        // runs.
        offer.endDate = LocalDate.now().plusDays(10).toString();
        // setup() runs create, start and resume, so bannersIn can be read as soon as the
        // controller is returned.
        return Robolectric.buildActivity(ThumbsActivity.class, new android.content.Intent()
                .setClassName("com.lorneto.offersae", ThumbsActivity.class.getName()).putExtra("selected_offer", offer)).setup();
    }

    private static int bannersIn(ThumbsActivity details) {
        // The number of views added to the banner container; 0 means the screen added no banner.
        return ((ViewGroup) details.findViewById(ViewIds.bannerContainer)).getChildCount();
    }

    @Test
    public void bannerClickIsStoredHidesTheBannerLogsItAndKeepsBannersOffAfter() {
        main.showStoresFragment();
        AppRun.waitFor("the stores", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof CompaniesFragment);
        ViewGroup banner = main.findViewById(ViewIds.adLayoutBanner1);
        AppRun.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        long before = System.currentTimeMillis();
        // The click goes to the ad view inside the banner layout, not to the layout itself.
        banner.getChildAt(0).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(storedBannerClick() >= before);
        AppRun.waitFor("the click log", () -> backend.requests("clicks_log.php").size() == 1);
        assertEquals("StoresBanner", backend.requests("clicks_log.php").get(0).params.get("code"));

        // An offer screen opened right after the click adds no banner, since the click time just
        // stored falls within the cooldown.
        assertEquals(0, bannersIn(details().get()));
    }

    @Test
    public void coolDownCountsWholeMinutesAfterTheLastClick() {
        AppConfig.bannerCooldownMinutes = 5;
        // 5 min 30 s ago is 330,000 ms, which counts as 5 whole minutes and so is not past the
        // 5-minute cooldown, giving no banner; 6 minutes (360,000 ms) ago adds one.
        AppConfig.lastBannerClick = System.currentTimeMillis() - 5 * 60000L - 30000L;
        assertEquals(0, bannersIn(details().get()));
        AppConfig.lastBannerClick = System.currentTimeMillis() - 6 * 60000L;
        ThumbsActivity details = details().get();
        assertEquals(1, bannersIn(details));
        AppRun.waitFor("the banner", () -> details.findViewById(ViewIds.bannerContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inListBannerClickIsLoggedAsGeneralBanner() {
        MixedOfferAdapter adapter = main.mainFragment.adapter;
        // The holder is created and bound directly for position 6, the adapter's ad row here,
        // without scrolling the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(main.mainFragment.recyclerView, adapter.getItemViewType(6));
        adapter.onBindViewHolder(row, 6);
        assertTrue(row instanceof AdHolders.AdViewHolder);
        row.itemView.performClick();
        AppRun.waitFor("the click log", () -> backend.requests("clicks_log.php").size() == 1);
        assertEquals("GeneralBanner", backend.requests("clicks_log.php").get(0).params.get("code"));
        assertTrue(storedBannerClick() > 0);
    }

    @Test
    public void mainScreenBannerShowsWhenTheBottomBarIsOff() {
        AppConfig.showBottomNav = false;
        try {
            main.showStoresFragment();
            // Waits for the store list as well before switching back to the main screen.
            AppRun.waitFor("the stores", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof CompaniesFragment
                    && AppConfig.companyList.size() > 0);
            main.showMainFragment(false);
            AppRun.waitFor("the main banner", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof MainOffersFragment
                    && main.findViewById(ViewIds.bannerContainer) != null
                    && main.findViewById(ViewIds.bannerContainer).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(ViewIds.bottomNav).getVisibility());
        } finally {
            AppConfig.showBottomNav = true;
        }
    }

    @Test
    public void interstitialShowsOnEveryPageSizeVisitAndItsClickIsStoredAndLogged() {
        // The value comes from the test backend's settings, and the sequence below depends on it.
        assertEquals(2, AppConfig.interstitialInterval);
        ThumbsActivity first = details().get();
        // A condition that is already true still idles the main looper once for 20 ms, letting the
        // screen's pending work run.
        AppRun.waitFor("the interstitial to load", () -> true);
        // Leaving the first offer screen shows the interstitial as a dialog and counts one visit.
        first.getOnBackPressedDispatcher().onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertEquals(1, AppConfig.offerScreenVisits);

        ThumbsActivity second = details().get();
        AppRun.waitFor("the screen", () -> true);
        second.getOnBackPressedDispatcher().onBackPressed();
        // The second back press shows no new dialog and just finishes the screen.
        assertSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(second.isFinishing());

        // Clicking the dialog's positive button counts as the interstitial click: it is logged as
        // BackFullScreen and its time is stored under adClicked.
        long before = System.currentTimeMillis();
        ((AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the click log", () -> backend.requests("clicks_log.php").size() == 1);
        assertEquals("BackFullScreen", backend.requests("clicks_log.php").get(0).params.get("code"));
        assertTrue(main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getLong("adClicked", 0) >= before);

        ThumbsActivity third = details().get();
        AppRun.waitFor("the screen", () -> true);
        third.getOnBackPressedDispatcher().onBackPressed();
        // After the click the third visit still brings no new dialog.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedClickTimesAreReadBackAtTheNextStart() {
        AppConfig.lastBannerClick = 1234567L;
        AppConfig.lastInterstitialClick = 7654321L;
        // Saved to shared preferences and zeroed in memory, so only a new splash reading them back
        // can restore the values.
        AppConfig.saveAdClicks(main);
        AppConfig.lastBannerClick = 0;
        AppConfig.lastInterstitialClick = 0;
        AppRun.splash(new android.content.Intent());
        assertEquals(1234567L, AppConfig.lastBannerClick);
        assertEquals(7654321L, AppConfig.lastInterstitialClick);
        assertFalse(AppConfig.firstRun);
    }
}
