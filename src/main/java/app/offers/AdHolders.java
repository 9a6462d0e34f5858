/*
 * Wraps a BaseAdView as a RecyclerView row, so an adapter can keep a typed reference to the banner
 * it binds.
 */
package app.offers;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holders for the ad rows of the offer lists.
 */
public class AdHolders {

    /** Holds an in-list banner; the adapter loads it on every bind. */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        final com.google.android.gms.ads.BaseAdView adView;

        public AdViewHolder(com.google.android.gms.ads.BaseAdView adView) {
            super(adView);
            this.adView = adView;
        }
    }
}
