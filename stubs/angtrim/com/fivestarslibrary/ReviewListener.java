package angtrim.com.fivestarslibrary;

/**
 * Part of the rating dialog's own replacement (see FiveStarsDialog): told of every rating, and of
 * "later".
 */
public interface ReviewListener {
    void onReview(int stars);

    void onReviewLater();
}
