/*
 * Drives the main screen's back handling end to end under Robolectric. The drawer and secondary
 * screens take back first. On the main screen a double-press prompt guards exit, and each exit
 * feeds counters that bring up a rating dialog or a newsletter sign-up. Every test starts from
 * AppRun.freshProcess, and every press goes through back so each one settles the same way before
 * checks run. A new dialog is detected by comparing ShadowDialog.getLatestDialog before and after
 * a press. Outcomes are read from logged analytics events, stored preferences and requests
 * recorded by the fake backend.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.offers.ui.CompaniesFragment;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExitTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test because tests here write static AppConfig fields and stored
        // preferences that must not carry into the next test.
        AppRun.freshProcess();
    }

    private static void back(MainTab main) {
        // Going through the OnBackPressedDispatcher reaches the same callbacks a real back key
        // would, including any registered by fragments.
        main.getOnBackPressedDispatcher().onBackPressed();
        // The condition is already met, so this only gives AppRun.waitFor its settling pass after
        // each press.
        AppRun.waitFor("the back press", () -> true);
    }

    @Test
    public void backClosesTheDrawerThenReturnsToMainThenAsksForASecondPress() throws Exception {
        MainTab main = AppRun.start().get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View panel = main.findViewById(R.id.drawerContent);
        // Passing false skips the opening animation, so the drawer is open before the press.
        drawer.openDrawer(panel, false);
        back(main);
        AppRun.waitFor("the drawer to close", () -> {
            // The closing slide is driven by a scroller that nothing draws here, so each poll
            // advances it by hand.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(panel);
        });
        main.showStoresFragment();
        AppRun.waitFor("the stores", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof CompaniesFragment);
        // From a secondary screen, back returns to the main offers screen instead of prompting.
        back(main);
        AppRun.waitFor("the main screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragCont) instanceof MainOffersFragment);

        // On the main screen the first press only shows the prompt toast.
        back(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Sleeping 2.1 s lets the prompt lapse, so the next press acts as a first press again and
        // only re-prompts. The isFinishing check after it confirms this.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        // A second press inside the window finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingDialogComesOnTheFifthExitAndLogsTheAnswer() {
        MainTab main = AppRun.start().get();
        // This first press only arms the prompt. The loop makes exits one to four, and the press
        // after it is the fifth exit.
        back(main);
        for (int exit = 1; exit <= 4; exit++) {
            back(main);
        }
        // Remembering the latest dialog lets the test prove that the fifth exit opened a new one
        // rather than finding an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        back(main);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, rating);
        assertTrue(rating.isShowing());
        // The negative button is the later answer, and its choice is logged as Exit_Reviews_later.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor("the later answer", () -> FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("Exit_Reviews_later"));

        // Five more exits bring the dialog back, so a later answer restarts the count rather than
        // ending the prompts.
        for (int exit = 1; exit <= 5; exit++) {
            back(main);
        }
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(rating, again);
        RatingBar stars = findRatingBar(again.getWindow().getDecorView());
        // Setting the rating alone, with no button press, both logs the star count as
        // Exit_Reviews_4 and finishes the activity.
        stars.setRating(4);
        assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().contains("Exit_Reviews_4"));
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first search by type through the dialog's view tree. It returns the first RatingBar
     * found, or null when none exists.
     */
    private static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar) return (RatingBar) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RatingBar found = findRatingBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void newsletterComesOnTheSecondAndEveryFourthExitOnly() {
        MainTab main = AppRun.start().get();
        back(main);
        // Pairs counter values with whether an exit shows a dialog: 2, 4 and 8 ask, while 3, 0 and
        // -1 do not. 0 does not ask even though it divides by four, and -1 is the value a
        // completed sign-up stores.
        int[] counts = {3, 0, -1, 4, 2, 8};
        boolean[] asks = {false, false, false, true, true, true};
        for (int i = 0; i < counts.length; i++) {
            // Written straight into the static field before each press, so each exit reads the
            // row's value.
            AppConfig.newsletterCount = counts[i];
            Dialog before = ShadowDialog.getLatestDialog();
            back(main);
            // The message names the count, so a failing row can be identified.
            assertEquals("newsletter count " + counts[i], asks[i], ShadowDialog.getLatestDialog() != before);
        }
    }

    @Test
    public void newsletterSignUpThanksAndStopsFuturePrompts() {
        // commit writes synchronously, so a returning user with counter 2 is stored before the
        // activity starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("offersae", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putInt("newsletterCounter", 2).commit();
        MainTab main = AppRun.start().get();
        back(main);
        // After the prompt press, this exit runs with counter 2 and shows the sign-up dialog.
        back(main);
        Dialog signUp = ShadowDialog.getLatestDialog();
        ((EditText) signUp.findViewById(R.id.editText1)).setText("not an address");
        // An invalid address shows the inline error in textView2 and keeps the same dialog open.
        signUp.findViewById(R.id.actionBtn).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.textView2).getVisibility());
        ((EditText) signUp.findViewById(R.id.editText1)).setText("user@example.com");
        signUp.findViewById(R.id.actionBtn).performClick();
        AppRun.waitFor("the thanks", () -> ShadowDialog.getLatestDialog() != signUp);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thank you, you are now subscribed to our newsletter.", ((TextView) thanks.findViewById(R.id.txtMessage)).getText().toString());
        // The address reaches email_reg.php exactly as typed.
        assertEquals("user@example.com", AppRun.backend().requests("email_reg.php").get(0).params.get("email"));
        // Completing the sign-up stores -1, one of the counter values shown above never to ask
        // again.
        assertEquals(-1, main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getInt("newsletterCounter", 0));
        thanks.findViewById(R.id.btnClose).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedSignUpShowsTheErrorDialog() {
        RuntimeEnvironment.getApplication().getSharedPreferences("offersae", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putInt("newsletterCounter", 4).commit();
        MainTab main = AppRun.start().get();
        back(main);
        back(main);
        Dialog signUp = ShadowDialog.getLatestDialog();
        ((EditText) signUp.findViewById(R.id.editText1)).setText("a@b.c");
        signUp.findViewById(R.id.actionBtn).performClick();
        // A new dialog replacing the sign-up is the signal, and here it must be the error dialog
        // rather than the thanks.
        AppRun.waitFor("the error", () -> ShadowDialog.getLatestDialog() != signUp);
        assertEquals("Sorry, we could not subscribe this e-mail address.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
    }
}
