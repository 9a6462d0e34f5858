/*
 * Robolectric tests of the coupons flow against the test backend's three coupons: the grid screen,
 * the CouponDialog activity and a deep link that opens a coupon at start. CouponDialog is an
 * activity, so each test takes the intent MainTab started and builds the activity itself before
 * checking its views.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.offers.ui.AdsFragment;
import app.offers.ui.CouponsFragment;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
    }

    private static RecyclerView openCoupons(MainTab main) {
        // Goes through the options-menu item, as a user would, rather than replacing the fragment
        // directly.
        shadowOf(main).clickMenuItem(R.id.menuCoupons);
        AppRun.waitFor("the coupons screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof CouponsFragment);
        RecyclerView grid = main.findViewById(ViewIds.recyclerview);
        // Waits for row 1 to be laid out as well, since the tests read views of the first two
        // rows.
        AppRun.waitFor("the coupons", () -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null);
        return grid;
    }

    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void couponsGridShowsEachCouponAndATapOpensIt() {
        MainTab main = AppRun.start().get();
        RecyclerView grid = openCoupons(main);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Noon coupon", text(first, ViewIds.couponTitle));
        assertEquals("No", text(first, ViewIds.couponInitials));
        // Only the first coupon shows the badge.
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.couponBadge).getVisibility());
        assertEquals(View.GONE, second.findViewById(ViewIds.couponBadge).getVisibility());
        // The test waits until both rows have hidden their progress views.
        AppRun.waitFor("both images", () -> first.findViewById(ViewIds.couponProgress).getVisibility() == View.GONE
                && second.findViewById(ViewIds.couponProgress).getVisibility() == View.GONE);

        // Tapping the image, not only the card, opens the coupon: it starts CouponDialog, stores
        // the coupon in AdsFragment.selectedCoupon, logs a Coupon analytics event and calls
        // coupon.php with the coupon id as cid.
        second.findViewById(ViewIds.couponImage).performClick();
        Intent dialog = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("AMZ15", AdsFragment.selectedCoupon.code);
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("Coupon"));
        AppRun.waitFor("the coupon counter", () -> backend.requests("coupon.php").size() == 1);
        assertEquals("302", backend.requests("coupon.php").get(0).params.get("cid"));

        // Back from the coupons screen returns to the main offers fragment rather than leaving the
        // activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        AppRun.waitFor("the main screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof MainOffersFragment);
    }

    @Test
    public void couponDialogCopiesTheCodeAndOpensTheCouponsLink() {
        MainTab main = AppRun.start().get();
        openCoupons(main).findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.couponCard).performClick();
        CouponDialog dialog = Robolectric.buildActivity(CouponDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("NOON10", text(dialog.getWindow().getDecorView(), R.id.code));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exclusive_button).getVisibility());

        // Tapping the revealed code copies it to the clipboard and confirms with a toast.
        dialog.findViewById(R.id.reveal_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NOON10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());

        // The second button opens the coupon's link in a VIEW intent.
        dialog.findViewById(R.id.reveal_content_button).performClick();
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://shop.example/noon"), open.getData());
    }

    @Test
    public void couponLinkStartOpensThatCouponWithItsCodeAndDescription() {
        // A deep link carrying the coupon id in the coid query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("offersae://open?coid=303"));
        MainTab main = AppRun.start(link).get();
        // The query parameter reaches MainTab as a coid extra on the intent the splash started.
        assertEquals("303", main.getIntent().getStringExtra("coid"));
        // MainTab starts CouponDialog by itself, with no tap.
        AppRun.waitFor("the coupon dialog", () -> shadowOf(main).peekNextStartedActivity() != null);
        CouponDialog dialog = Robolectric.buildActivity(CouponDialog.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("NM20", text(dialog.getWindow().getDecorView(), R.id.code));
        // The description keeps the line break it has in the test data.
        assertEquals("20% off fashion\nMinimum order 100", text(dialog.getWindow().getDecorView(), R.id.item_text));
        // The exclusive button is hidden for this coupon, unlike the one in the previous test.
        assertEquals(View.GONE, dialog.findViewById(R.id.exclusive_button).getVisibility());
    }
}
