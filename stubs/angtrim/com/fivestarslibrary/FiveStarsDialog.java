package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * The app's own small replacement for the Five-Stars rating dialog, which no registry serves: a
 * dialog with a title, a message and five stars, shown from the given number of calls to
 * showAfter on. A rating ends the prompts for good; "later" starts the count again.
 */
public class FiveStarsDialog {

    private static final String PREFS = "fiveStarsDialog";

    private final Context context;
    private String title = "";
    private String rateText = "";
    private int upperBound = 3;
    private Integer starColor;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    /**
     * The support address is ignored in this stub; the published library uses it to offer a
     * feedback email after a low rating when no negative-review listener is set.
     */
    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    /** Forced mode would hide "later"; this replacement always offers it. */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        reviewListener = listener;
        return this;
    }

    public FiveStarsDialog setStarColor(int color) {
        starColor = color;
        return this;
    }

    /** Counts this call and shows the dialog once the count reaches numberOfAccess. */
    public boolean showAfter(int numberOfAccess) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("rated", false)) {
            return false;
        }
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).apply();
        if (count < numberOfAccess) {
            return false;
        }
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        if (starColor != null) {
            stars.setProgressTintList(ColorStateList.valueOf(starColor));
        }
        // The dialog stretches its view to its width; a wrapped bar keeps its five stars.
        FrameLayout box = new FrameLayout(context);
        box.addView(stars, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rateText)
                .setView(box)
                .setNegativeButton("Later", (d, w) -> {
                    prefs.edit().putInt("count", 0).apply();
                    if (reviewListener != null) reviewListener.onReviewLater();
                })
                .create();
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            int given = (int) rating;
            prefs.edit().putBoolean("rated", true).apply();
            dialog.dismiss();
            // In this stub, a low rating with no listener does nothing more, and a high rating
            // only closes the dialog; the published library then opens a feedback email or the
            // app's store page.
            if (given <= upperBound && negativeReviewListener != null) {
                negativeReviewListener.onNegativeReview(given);
            }
            if (reviewListener != null) reviewListener.onReview(given);
        });
        dialog.show();
        return true;
    }
}
