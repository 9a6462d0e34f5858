package angtrim.com.fivestarslibrary;

/**
 * Part of the rating dialog's own replacement (see FiveStarsDialog): told of a rating at or below
 * the upper bound.
 */
public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
