/*
 * Exercises the offer details screen (ThumbsActivity) and the catalog screen (CatalogActivity)
 * under Robolectric against the local BackendServer. Each test starts a fresh process and launches
 * MainTab. It then either taps the first grid card to get the details intent, or builds an intent
 * by hand that carries a serialized Offer under "selected_offer". Assertions read view text,
 * recycler and pager state, the intents the shadow activity recorded, and the requests the backend
 * logged. All asynchronous loading is awaited by AppRun.waitFor polling a condition, never by
 * fixed sleeps.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;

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
import app.offers.MixedOfferAdapter;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import model.Offer;
import ui.R;

/**
 * The qualifiers fix a 360x640 dp xhdpi screen, so measured heights, grid spans and pager scroll
 * offsets are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfferDetailsTest {

    /**
     * The server AppRun started for this test; its request log is how tests check what the screens
     * sent.
     */
    private BackendServer backend;
    /**
     * The launched main tab; tapCard binds its grid adapter, so it must be set before any tap.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        // freshProcess must run before backend() and start(), so every test begins from reset app
        // state and an empty request log.
        AppRun.freshProcess();
        backend = AppRun.backend();
        main = AppRun.start().get();
        // Both banner flags are set only after start() returns, so they affect screens opened
        // later in the test, not the main tab's first load; only the cool-down test turns
        // catalogBannerEnabled back on.
        AppConfig.offerBannersEnabled = false;
        AppConfig.catalogBannerEnabled = false;
    }

    /** Taps the card at the grid position and returns the details screen it opens. */
    private Intent tapCard(int position) {
        MixedOfferAdapter adapter = main.mainFragment.adapter;
        // View type 0 is the offer card type; StartTest shows type 1 is the ad holder. Creating
        // and binding a holder by hand makes the click work without the RecyclerView having laid
        // that row out.
        RecyclerView.ViewHolder card = adapter.createViewHolder(main.mainFragment.recyclerView, 0);
        adapter.onBindViewHolder(card, position);
        card.itemView.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call in
        // the same test sees only activities started after this tap.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds an offer whose endDate is today plus endsInDays in ISO form; for example endsInDays
     * -3 gives a date three days in the past. Every built offer belongs to store "10".
     */
    private static Offer offer(String id, int pages, int endsInDays) {
        Offer offer = new Offer();
        offer.offerId = id;
        offer.storeId = "10";
        offer.title = "Offer " + id;
        offer.pageCount = pages;
        offer.endDate = LocalDate.now().plusDays(endsInDays).toString();
        offer.buttonUrl = "0";
        return offer;
    }

    private static Intent with(Class<?> screen, Offer offer) {
        // The component is named by class name inside the app package, so Robolectric can resolve
        // the activity. The Offer travels as a Serializable extra, which the tests read back with
        // getSerializableExtra.
        return new Intent().setClassName("com.lorneto.offersae", screen.getName()).putExtra("selected_offer", offer);
    }

    private static String badge(Offer offer) {
        // Runs a whole details screen through setup just to read its days-left badge text for one
        // offer.
        ThumbsActivity details = Robolectric.buildActivity(ThumbsActivity.class, with(ThumbsActivity.class, offer)).setup().get();
        return ((TextView) details.findViewById(ViewIds.daysLeftText)).getText().toString();
    }

    @Test
    public void detailsShowTheOfferItsPagesAndTheStoresOtherOffers() {
        // The first card is offer 101 with three pages and ten days left, as the later tests and
        // assertions confirm.
        ThumbsActivity details = Robolectric.buildActivity(ThumbsActivity.class, tapCard(0)).setup().get();
        assertEquals("Weekly food deals", ((TextView) details.findViewById(ViewIds.titleText)).getText().toString());
        assertEquals("Fresh food and groceries", ((TextView) details.findViewById(ViewIds.descriptionText)).getText().toString());
        // The count text is the offer's page count, 3, which matches the three items the pages
        // list holds.
        assertEquals("3", ((TextView) details.findViewById(ViewIds.daysCountText)).getText().toString());
        assertEquals("10 days left", ((TextView) details.findViewById(ViewIds.daysLeftText)).getText().toString());

        RecyclerView pages = details.findViewById(ViewIds.detailsList);
        assertEquals(3, pages.getAdapter().getItemCount());
        GridLayoutManager grid = (GridLayoutManager) pages.getLayoutManager();
        // The first page takes two spans of the grid and each following page one, so the first
        // page has a row to itself.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        RecyclerView strip = details.findViewById(ViewIds.thumbsList);
        // The strip of the store's other offers is filled from a background request, so the test
        // waits until its adapter exists and row 1 has been laid out before touching it.
        AppRun.waitFor("the store's other offers", () -> strip.getAdapter() != null && strip.findViewHolderForAdapterPosition(1) != null);
        // The other-offers request sends the store id "10" as "md".
        assertEquals("10", backend.requests("comp_active_offers.php").get(0).params.get("md"));
        assertEquals(4, strip.getAdapter().getItemCount());
        // Tapping row 1 opens offer 102, and the current details screen is finishing as the new
        // one starts.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals("102", ((Offer) next.getSerializableExtra("selected_offer")).offerId);
        assertTrue(details.isFinishing());
    }

    @Test
    public void tappingAPageOpensTheCatalogOnThatPage() {
        ThumbsActivity details = Robolectric.buildActivity(ThumbsActivity.class, tapCard(0)).setup().get();
        RecyclerView pages = details.findViewById(ViewIds.detailsList);
        // Page rows are bound only after layout, so the test waits for row 1 before clicking it.
        AppRun.waitFor("the pages", () -> pages.findViewHolderForAdapterPosition(1) != null);
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent catalog = shadowOf(details).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
        // curPageIndex is zero-based: row 1 opens the catalog on its second page. The default of
        // -1 makes the assertion fail if the extra is missing.
        assertEquals(1, catalog.getIntExtra("curPageIndex", -1));
        assertEquals("101", ((Offer) catalog.getSerializableExtra("selected_offer")).offerId);
    }

    @Test
    public void badgeTellsDaysLeftLastDayEndedTodayAndEnded() {
        // Details badge wording by days to the end date: 4 gives "4 days left", 1 gives "Last
        // day", 0 gives "Ended today" and -3 gives "Offer ended". The grid cards in StartTest use
        // different words for the same cases.
        assertEquals("4 days left", badge(offer("1", 1, 4)));
        assertEquals("Last day", badge(offer("2", 1, 1)));
        assertEquals("Ended today", badge(offer("3", 1, 0)));
        assertEquals("Offer ended", badge(offer("4", 1, -3)));
    }

    /** Runs the pager's scroll animation on as the screen's drawing would; true once it stopped. */
    private static boolean settled(ViewPager pager) {
        // Each computeScroll call advances the pager's scroller by one step. The pager counts as
        // settled when scrollX equals currentItem times (width plus page margin). For example,
        // with a 720-pixel-wide page and no margin, item 1 is settled at scrollX 720.
        pager.computeScroll();
        return pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
    }

    @Test
    public void catalogPagesMoveWithTheArrowsAndCountTheShownPage() {
        Intent open = tapCard(0);
        Offer offer = (Offer) open.getSerializableExtra("selected_offer");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer)).setup().get();
        ViewPager pager = catalog.findViewById(R.id.viewPager);
        TextView counter = catalog.findViewById(R.id.pageCounterText);
        assertEquals(3, pager.getAdapter().getCount());
        // The counter is one-based ("1 / 3") while the pager's current item is 0. On the first
        // page the previous arrow is gone.
        assertEquals("1 / 3", counter.getText().toString());
        assertEquals(View.GONE, catalog.findViewById(R.id.prevPage).getVisibility());
        // Opening the catalog logs one view request whose "d" is the offer id 101.
        AppRun.waitFor("the view count", () -> backend.requests("offviews.php").size() == 1);
        assertEquals("101", backend.requests("offviews.php").get(0).params.get("d"));

        catalog.findViewById(R.id.nextPage).performClick();
        // Each wait needs both a settled pager and the updated counter, so the counter is checked
        // for the page actually shown, not just the target page.
        AppRun.waitFor("page 2", () -> settled(pager) && counter.getText().toString().equals("2 / 3"));
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.prevPage).getVisibility());
        catalog.findViewById(R.id.nextPage).performClick();
        AppRun.waitFor("page 3", () -> settled(pager) && counter.getText().toString().equals("3 / 3"));
        // On the last page the next arrow is gone, and going back brings the counter to "2 / 3".
        assertEquals(View.GONE, catalog.findViewById(R.id.nextPage).getVisibility());
        catalog.findViewById(R.id.prevPage).performClick();
        AppRun.waitFor("page 2 again", () -> settled(pager) && counter.getText().toString().equals("2 / 3"));
    }

    @Test
    public void catalogOpenedInTheBannerCoolDownShowsItsPageAboveTheControlsAtTheBottom() {
        // Only this test turns the catalog banner on. The first catalog shows the banner and its
        // first child is clicked.
        AppConfig.catalogBannerEnabled = true;
        Offer offer = (Offer) tapCard(0).getSerializableExtra("selected_offer");
        CatalogActivity clicked = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer)).setup().get();
        ViewGroup banner = clicked.findViewById(R.id.adLayout);
        AppRun.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.getChildAt(0).performClick();

        // A second catalog opened after that click is expected to keep adLayout gone. With the
        // banner gone, the pager must end exactly where pageControls start, and the controls must
        // sit on the bottom padding edge.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer)).setup().get();
        View screen = catalog.findViewById(R.id.main);
        View pager = catalog.findViewById(R.id.viewPager);
        View controls = catalog.findViewById(R.id.pageControls);
        // Heights are zero until a layout pass has run, so the test waits for the root to be
        // measured before comparing edges.
        AppRun.waitFor("the layout", () -> screen.getHeight() > 0);
        assertEquals(View.GONE, catalog.findViewById(R.id.adLayout).getVisibility());
        assertTrue(pager.getHeight() > 0);
        assertEquals(controls.getTop(), pager.getBottom());
        assertEquals(screen.getHeight() - screen.getPaddingBottom(), controls.getBottom());
    }

    @Test
    public void onePageOfferHidesThePageControls() {
        // A one-page offer built by hand, with buttonUrl "0", shows neither the page controls nor
        // the shop button.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer("102", 1, 1))).setup().get();
        assertEquals(View.GONE, catalog.findViewById(R.id.pageControls).getVisibility());
        assertEquals(View.GONE, catalog.findViewById(R.id.shop_btn).getVisibility());
    }

    @Test
    public void shopButtonOpensTheOffersLinkAndCountsIt() {
        Offer offer = (Offer) tapCard(0).getSerializableExtra("selected_offer");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer)).setup().get();
        View shop = catalog.findViewById(R.id.shop_btn);
        assertEquals(View.VISIBLE, shop.getVisibility());
        // Clicking shop starts an ACTION_VIEW intent for the offer's link, and the backend logs
        // one afflink_counter.php request. The close button then hides itself.
        shop.performClick();
        Intent view = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/carrefour/101"), view.getData());
        AppRun.waitFor("the link count", () -> backend.requests("afflink_counter.php").size() == 1);
        catalog.findViewById(R.id.closeShopButton).performClick();
        assertEquals(View.GONE, catalog.findViewById(R.id.closeShopButton).getVisibility());
    }

    @Test
    public void backClosesTheOpenFabMenuFirstAndItsBackButtonFinishes() {
        ActivityController<CatalogActivity> controller = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer("101", 3, 5))).setup();
        CatalogActivity catalog = controller.get();
        FloatingActionMenu menu = catalog.findViewById(R.id.right_fabs);
        // Passing false opens the menu without animation. The large-text button becoming visible
        // is what the test takes as the menu being open.
        menu.open(false);
        AppRun.waitFor("the open menu", () -> catalog.findViewById(R.id.largeText).getVisibility() == View.VISIBLE);
        // The first back press only closes the menu, so the activity is not finishing. The back
        // FAB, by contrast, finishes it.
        catalog.getOnBackPressedDispatcher().onBackPressed();
        AppRun.waitFor("the closed menu", () -> !menu.isOpened());
        assertFalse(catalog.isFinishing());
        catalog.findViewById(R.id.back_fab).performClick();
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void sharingAPageSendsItsImageWithTheOffersText() {
        ThumbsActivity details = Robolectric.buildActivity(ThumbsActivity.class, tapCard(0)).setup().get();
        details.findViewById(ViewIds.shareButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so the poll can look repeatedly
        // without losing it; getNextStartedActivity then takes it and unwraps the inner share
        // intent from the chooser.
        AppRun.waitFor("the chooser", () -> shadowOf(details).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(details).peekNextStartedActivity().getAction()));
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The details share sends a JPEG stream plus text that starts with the offer title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Weekly food deals"));

        // Storage granted on a catalog page: the page is shared and the wait dialog closes.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, with(CatalogActivity.class, offer("101", 3, 5))).setup().get();
        // Request code 1000 is delivered by hand as granted. The wait dialog shows at once and
        // closes after the chooser has started.
        catalog.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppRun.waitFor("the chooser", () -> shadowOf(catalog).peekNextStartedActivity() != null);
        share = shadowOf(catalog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertFalse(wait.isShowing());
    }

    @Test
    public void legacySharingAsksForStorageAndSharesTextWhenRefused() {
        ThumbsActivity details = Robolectric.buildActivity(ThumbsActivity.class, tapCard(0)).setup().get();
        // Storage is denied first, so the legacy share has to ask and records a permission request
        // with code 1000.
        shadowOf(details.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.shareHelper.shareImageLegacy("unused");
        assertEquals(1000, shadowOf(details).getLastRequestedPermission().requestCode);
        // A denied result makes the share fall back to plain text that still starts with the offer
        // title.
        details.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Weekly food deals"));
    }
}
