/*
 * Tests the stores screen reached from the main tab menu: the CompaniesFragment grid built from
 * companies.php and kept in AppConfig.companyList, and a store's OffersFragment loaded from
 * comp_offers.php. It also covers back navigation and the reload after returning from settings,
 * and the inline ad slot flags. shown() reads whatever fragment sits in fragCont. After each
 * navigation the tests wait for that fragment's type before reading views, and wait for a row's
 * holder before reading its text.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.AppConfig;
import app.offers.ui.CompaniesFragment;
import app.offers.ui.SettingsFragment;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import model.Offer;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoresTest {

    private BackendServer backend;
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
        main = AppRun.start().get();
    }

    private Fragment shown() {
        // Returns the fragment currently in the fragCont container, or null if none is there.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragCont);
    }

    private RecyclerView openStores() {
        // Opens the stores screen through the menu item, then waits first for the fragment and
        // then for row 0, so callers get a laid-out grid.
        shadowOf(main).clickMenuItem(R.id.menuCompanies);
        AppRun.waitFor("the stores screen", () -> shown() instanceof CompaniesFragment);
        RecyclerView grid = main.findViewById(ViewIds.companies_recyclerview);
        AppRun.waitFor("the stores", () -> grid.findViewHolderForAdapterPosition(0) != null);
        return grid;
    }

    private static String text(RecyclerView list, int position, int view) {
        // Reads a text view from the row holder at that adapter position; the row must already be
        // laid out or the lookup returns null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void storesGridShowsEveryStoreAndBackReturnsToMain() {
        RecyclerView grid = openStores();
        assertEquals(View.GONE, main.findViewById(ViewIds.progressBar1).getVisibility());
        // The stores grid has three columns and four stores, and the loading bar is gone once they
        // show.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Carrefour", text(grid, 0, ViewIds.itemTitle));
        AppRun.waitFor("the bottom banner", () -> main.findViewById(ViewIds.adLayoutBanner1).getVisibility() == View.VISIBLE);

        // Back from the stores screen returns to MainOffersFragment and shows mainBar again.
        main.getOnBackPressedDispatcher().onBackPressed();
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainBar).getVisibility());
    }

    @Test
    public void storesAreAskedForOnceAndKept() {
        openStores();
        // Leaving and reopening the stores screen still makes only one companies.php request,
        // because the four stores are kept in AppConfig.companyList.
        main.showMainFragment(false);
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        openStores();
        assertEquals(1, backend.requests("companies.php").size());
        assertEquals(4, AppConfig.companyList.size());
    }

    @Test
    public void storeShowsItsOffersInTheSelectedCity() {
        RecyclerView grid = openStores();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor("the store's offers", () -> shown() instanceof OffersFragment);
        RecyclerView offers = main.findViewById(ViewIds.offersList);
        AppRun.waitFor("the offer rows", () -> offers.getAdapter() != null && offers.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Carrefour Offers", ((TextView) main.findViewById(ViewIds.offersTitle)).getText().toString());
        BackendServer.Request request = backend.requests("comp_offers.php").get(0);
        // The store's offers request sends store "10" as "md" and city "1" as "ci".
        assertEquals("10", request.params.get("md"));
        assertEquals("1", request.params.get("ci"));
        assertEquals(3, offers.getAdapter().getItemCount());
        assertEquals("Weekly food deals", text(offers, 0, ViewIds.offerTitle));
        // The count is singular or plural by number: "3 pages" and "1 page".
        assertEquals("3 pages", text(offers, 0, ViewIds.offerCount));
        assertEquals("1 page", text(offers, 1, ViewIds.offerCount));
        assertEquals("10 days left", text(offers, 0, ViewIds.offerExpiry));
        assertEquals("1 day left", text(offers, 1, ViewIds.offerExpiry));

        offers.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ThumbsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("106", ((Offer) details.getSerializableExtra("selected_offer")).offerId);

        // Back from the settings opened over the store's offers asks for them again and shows them once.
        main.onDrawerItemSelected(4, 4);
        AppRun.waitFor("the settings", () -> shown() instanceof SettingsFragment);
        main.getOnBackPressedDispatcher().onBackPressed();
        AppRun.waitFor("the store's offers again", () -> backend.requests("comp_offers.php").size() == 2
                && ((RecyclerView) main.findViewById(ViewIds.offersList)).getAdapter() != null);
        assertEquals(3, ((RecyclerView) main.findViewById(ViewIds.offersList)).getAdapter().getItemCount());
        OffersFragment store = (OffersFragment) shown();
        // A record string fed straight to populateOffers must leave a single row visible once
        // layout has run.
        store.populateOffers("x#101#10#Fresh food#3#0#Weekly food deals#2030-01-01#101#0#0#102#10#TVs");
        AppRun.waitFor("the layout", () -> true);
        assertEquals(1, ((RecyclerView) main.findViewById(ViewIds.offersList)).getChildCount());
    }

    /** The first store's offers with the inline slot at row 1, once all four rows are laid out. */
    private RecyclerView firstStoreOffersWithTheSlotAtRowOne() {
        // adFrequency 1 puts the inline slot at row 1; waiting for adapter position 3 means all
        // four rows are laid out.
        AppConfig.adFrequency = 1;
        RecyclerView grid = openStores();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor("the store's offers", () -> shown() instanceof OffersFragment);
        RecyclerView offers = main.findViewById(ViewIds.offersList);
        AppRun.waitFor("the offer rows", () -> offers.getAdapter() != null && offers.findViewHolderForAdapterPosition(3) != null);
        return offers;
    }

    @Test
    public void lastRowWithTheInlineSlotFlagAloneShowsTheLastOffer() {
        // The flag is static, so it is reset in finally to keep a failing assertion from leaving
        // it set.
        AppConfig.inlineAdSlotEnabled = true;
        try {
            // With only the slot flag on, the last row still shows the store's last offer.
            assertEquals("Ramadan basket", text(firstStoreOffersWithTheSlotAtRowOne(), 3, ViewIds.offerTitle));
        } finally {
            AppConfig.inlineAdSlotEnabled = false;
        }
    }

    @Test
    public void rowAfterTheInlineSlotOpensTheOfferItShows() {
        AppConfig.inlineAdEnabled = true;
        try {
            RecyclerView offers = firstStoreOffersWithTheSlotAtRowOne();
            // With inline ads on, the list has four rows. Clicking row 3 must open the offer whose
            // title that row shows, so the position-to-offer mapping accounts for the slot.
            assertEquals(4, offers.getAdapter().getItemCount());
            String shown = text(offers, 3, ViewIds.offerTitle);
            offers.findViewHolderForAdapterPosition(3).itemView.performClick();
            Offer opened = (Offer) shadowOf(main).getNextStartedActivity().getSerializableExtra("selected_offer");
            assertEquals(shown, opened.title);
            // A non-empty title rules out the match passing only because both titles are empty.
            assertTrue(shown.length() > 0);
        } finally {
            AppConfig.inlineAdEnabled = false;
        }
    }
}
