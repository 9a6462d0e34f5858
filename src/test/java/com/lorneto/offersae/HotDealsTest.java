/*
 * Exercises the hot-deals area reached from the main screen's bottom navigation. It covers a
 * three-page pager of product cards, categories and coupons, the bindings and buttons of each
 * card, category switching, a category deep link and a coupon request form. Each test starts a
 * fresh process and reads the requests recorded by the in-process BackendServer, so assertions
 * check both the screen and what was sent, such as the cat parameter of ads.php. The helpers look
 * up the fragment in fragCont and poll with AppRun.waitFor until asynchronous loads and fragment
 * transactions have landed.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.offers.ui.CouponFragment;
import app.offers.ui.OffersTabsFragment;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HotDealsTest {

    /**
     * The fake server the app talks to in tests. Requests are read by script name, in the order
     * they arrived.
     */
    private BackendServer backend;
    /**
     * Assigned by each test when it starts the activity, since setUp only prepares the process.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
    }

    private Fragment shown() {
        // Returns the fragment currently in the main container, or null if no transaction has put
        // one there.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragCont);
    }

    private void tapBottomItem(int item) {
        // Setting the selected item fires the bottom bar's selection listener just as a tap does,
        // so navigation runs through mainFragment's own handling.
        main.mainFragment.bottomNav.setSelectedItemId(item);
    }

    private ViewPager openHotDeals() {
        // This item opens the tabs on the first page. The first test shows that menuHotDealsOn
        // opens them on the coupons page instead.
        tapBottomItem(ViewIds.menuHotDealsOff);
        AppRun.waitFor("the hot deals", () -> shown() instanceof OffersTabsFragment);
        return main.findViewById(ViewIds.viewpager);
    }

    private RecyclerView cards() {
        RecyclerView cards = main.findViewById(ViewIds.recyclerview);
        // Waits for both data and a bound holder at position 0, because the adapter can report
        // items before layout has created their views.
        AppRun.waitFor("the product cards", () -> cards.getAdapter().getItemCount() > 0 && cards.findViewHolderForAdapterPosition(0) != null);
        return cards;
    }

    private static String tab(TabLayout tabs, int index) {
        // Tabs use custom views, so the title comes from the tabTitle TextView inside each one.
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(ViewIds.tabTitle)).getText().toString();
    }

    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void bottomItemsOpenHotDealsTheirCouponsTabAndTheRequestForm() {
        main = AppRun.start().get();
        ViewPager pager = openHotDeals();
        TabLayout tabs = main.findViewById(ViewIds.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Electronics", tab(tabs, 0));
        assertEquals("Categories", tab(tabs, 1));
        assertEquals("Coupons", tab(tabs, 2));
        // The selected first tab and an unselected tab must differ in text color, showing the
        // styling follows the selection.
        assertEquals(main.getColor(R.color.tabActive), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(ViewIds.tabTitle)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.tabInactive), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(ViewIds.tabTitle)).getCurrentTextColor());
        // Opening hot deals loads the first page at once, and its first ads.php request carries
        // this cat value.
        assertEquals("6", backend.requests("ads.php").get(0).params.get("cat"));

        // Returns to the main screen so the next bottom item is tapped from there.
        main.showMainFragment(false);
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        tapBottomItem(ViewIds.menuHotDealsOn);
        // On this visit the pager must settle on its third page, index 2, the coupons tab.
        AppRun.waitFor("the coupons tab", () -> shown() instanceof OffersTabsFragment
                && ((ViewPager) main.findViewById(ViewIds.viewpager)).getCurrentItem() == 2);
        // Also waits for the categories page to exist inside the pager, so the second visit's
        // pages are built before leaving.
        AppRun.waitFor("the categories page of the second visit", () -> main.findViewById(ViewIds.viewpager).findViewById(ViewIds.categories_recyclerview) != null);

        main.showMainFragment(false);
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
        tapBottomItem(ViewIds.menuRequestCoupon);
        AppRun.waitFor("the request form", () -> shown() instanceof CouponFragment);
    }

    @Test
    public void productCardsShowPricesRatingsAndTheirButtonsWork() {
        main = AppRun.start().get();
        openHotDeals();
        RecyclerView cards = cards();
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        View second = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Wireless earbuds", text(first, ViewIds.offerTitle));
        // The first card has both prices: the current one plain and the old one struck through by
        // its paint flag.
        assertEquals("99 AED", text(first, ViewIds.offerPrice));
        TextView oldPrice = first.findViewById(ViewIds.offerOldPrice);
        assertEquals("149 AED", oldPrice.getText().toString());
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A card without an old price hides the view completely rather than leaving it blank.
        assertEquals(View.GONE, second.findViewById(ViewIds.offerOldPrice).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.offerRatingRow).getVisibility());
        // In the rating row this view holds the review count in parentheses next to the stars.
        assertEquals("(120)", text(first, ViewIds.offerDiscount));
        assertEquals(4.5f, ((RatingBar) first.findViewById(ViewIds.offerRatingBar)).getRating(), 0.01f);
        assertEquals(View.GONE, second.findViewById(ViewIds.offerRatingRow).getVisibility());
        assertEquals(View.GONE, second.findViewById(ViewIds.offerSimilar).getVisibility());
        assertEquals(View.GONE, second.findViewById(ViewIds.offerCoupon).getVisibility());
        // Each card hides its progress view once its image load ends, so this waits until both
        // loads are done.
        AppRun.waitFor("both images", () -> first.findViewById(ViewIds.offerProgress).getVisibility() == View.GONE
                && second.findViewById(ViewIds.offerProgress).getVisibility() == View.GONE);

        // Shop and similar each open a link and also report a counter to ad_incr.php. The shop
        // request carries the card's id, and the similar request carries sim=1.
        first.findViewById(ViewIds.offerShop).performClick();
        assertEquals(Uri.parse("https://shop.example/p/201"), shadowOf(main).getNextStartedActivity().getData());
        first.findViewById(ViewIds.offerSimilar).performClick();
        assertEquals(Uri.parse("https://shop.example/similar/201"), shadowOf(main).getNextStartedActivity().getData());
        // The counters are sent asynchronously, so the test waits for both before reading them.
        AppRun.waitFor("the counters", () -> backend.requests("ad_incr.php").size() == 2);
        assertEquals("201", backend.requests("ad_incr.php").get(0).params.get("id"));
        assertEquals("1", backend.requests("ad_incr.php").get(1).params.get("sim"));

        first.findViewById(ViewIds.offerCoupon).performClick();
        // The coupon button first fetches the coupon with cid 301 and only then starts
        // CouponDialog, so the wait is on the started activity.
        AppRun.waitFor("the coupon", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("301", backend.requests("coupon.php").get(0).params.get("cid"));
        // The shadow only records the start, so the recorded intent is replayed into a
        // CouponDialog built by Robolectric to check what it shows.
        CouponDialog dialog = Robolectric.buildActivity(CouponDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("NOON10", ((TextView) dialog.findViewById(R.id.code)).getText().toString());
        // Revealing the code also opens the product link, the same one the shop button opens.
        dialog.findViewById(R.id.reveal_content_button).performClick();
        assertEquals(Uri.parse("https://shop.example/p/201"), shadowOf(dialog).getNextStartedActivity().getData());
    }

    @Test
    public void pickingACategoryReloadsAndRetitlesTheFirstTab() {
        main = AppRun.start().get();
        ViewPager pager = openHotDeals();
        // Lets the first load finish, so ads.php has exactly one request before the category pick.
        cards();
        pager.setCurrentItem(1);
        RecyclerView categories = main.findViewById(ViewIds.categories_recyclerview);
        // Waits until position 1 is bound before reading or tapping it.
        AppRun.waitFor("the categories", () -> categories.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Fashion", text(categories.findViewHolderForAdapterPosition(1).itemView, ViewIds.itemTitle));
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking a category jumps back to page 0 and sends a second ads.php request. Both
        // conditions are checked because either can be met before the other.
        AppRun.waitFor("the fashion deals", () -> pager.getCurrentItem() == 0 && backend.requests("ads.php").size() == 2);
        assertEquals("7", backend.requests("ads.php").get(1).params.get("cat"));
        assertEquals("Fashion", tab(main.findViewById(ViewIds.tabs), 0));
        // The pick is logged with the category's title in the event name.
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("AffCat_Fashion"));
        // Calling cards again waits for the reloaded list before reading its first title.
        RecyclerView cards = cards();
        assertEquals("Running shoes", text(cards.findViewHolderForAdapterPosition(0).itemView, ViewIds.offerTitle));
    }

    @Test
    public void requestFormChecksEachFieldInOrderThenSendsTheRequest() {
        main = AppRun.start().get();
        tapBottomItem(ViewIds.menuRequestCoupon);
        AppRun.waitFor("the request form", () -> shown() instanceof CouponFragment);
        View submit = main.findViewById(ViewIds.submitButton);
        // An empty submit shows only the description error. Fields are checked one at a time, so
        // fixing one reveals the next error and hides the one before.
        submit.performClick();
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.descError).getVisibility());
        ((EditText) main.findViewById(ViewIds.descInput)).setText("A coupon for shoes");
        submit.performClick();
        assertEquals(View.GONE, main.findViewById(ViewIds.descError).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.whatsError).getVisibility());
        ((EditText) main.findViewById(ViewIds.whatsInput)).setText("+971500000000");
        ((EditText) main.findViewById(ViewIds.emailInput)).setText("not an address");
        // With a number filled in but a malformed email, only the email error shows.
        submit.performClick();
        assertEquals(View.GONE, main.findViewById(ViewIds.whatsError).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.emailError).getVisibility());
        // No request leaves while any field fails its check.
        assertEquals(0, backend.requests("coupon_req.php").size());

        ((EditText) main.findViewById(ViewIds.emailInput)).setText("user@example.com");
        submit.performClick();
        // The request completes asynchronously, so the test waits for the alert dialog before
        // reading what was sent.
        AppRun.waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        BackendServer.Request request = backend.requests("coupon_req.php").get(0);
        assertEquals("A coupon for shoes", request.params.get("desc"));
        assertEquals("user@example.com", request.params.get("email"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the success dialog navigates back to the main screen.
        done.findViewById(ViewIds.closeButton).performClick();
        AppRun.waitFor("the main screen", () -> shown() instanceof MainOffersFragment);
    }

    @Test
    public void refusedRequestShowsTheFailureDialog() {
        main = AppRun.start().get();
        tapBottomItem(ViewIds.menuRequestCoupon);
        AppRun.waitFor("the request form", () -> shown() instanceof CouponFragment);
        ((EditText) main.findViewById(ViewIds.descInput)).setText("   ");
        ((EditText) main.findViewById(ViewIds.whatsInput)).setText("+971500000000");
        ((EditText) main.findViewById(ViewIds.emailInput)).setText("user@example.com");
        main.findViewById(ViewIds.submitButton).performClick();
        AppRun.waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The failure dialog has a close button but no okText view, which tells it apart from the
        // success dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.closeButton) != null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okText));
    }

    @Test
    public void categoryLinkStartOpensHotDealsOnThatCategory() {
        // Launching with a view intent whose catid query picks the category replaces the normal
        // start.
        main = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("offersae://open?catid=7"))).get();
        AppRun.waitFor("the hot deals", () -> shown() instanceof OffersTabsFragment);
        assertEquals("Fashion", tab(main.findViewById(ViewIds.tabs), 0));
        // Exactly one ads.php request, already for category 7, so the default category is never
        // loaded first.
        AppRun.waitFor("the fashion deals", () -> backend.requests("ads.php").size() == 1);
        assertEquals("7", backend.requests("ads.php").get(0).params.get("cat"));
    }
}
