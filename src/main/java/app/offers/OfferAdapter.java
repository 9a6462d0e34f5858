/*
 * Binds the static AppConfig.productList into offer rows, each with a title, a struck-through old
 * price, a price with a currency suffix, an optional rating row, optional coupon and similar
 * buttons, and a remote JPEG. The image load hides the row's progress bar through the row's own
 * OfferHolder. Each bind installs four click handlers. The shop button and a tap on the whole row
 * both report the visit to ad_incr.php and then open the product link. The similar button does the
 * same with sim=1 and opens the similar link. The coupon button reports to coupon.php and stores
 * the product in AdsFragment.currentAd. Links leave the app through openLink.
 */
package app.offers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.offers.ui.AdsFragment;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class OfferAdapter extends RecyclerView.Adapter implements ImageLoadingListener {

    private DisplayImageOptions displayOptions;

    /**
     * Supplies the string resources for text and URLs, is the fragment given to each
     * ResultHandler, and starts the link intents.
     */
    private AdsFragment host;

    final MainTab mainTab;

    /**
     * Last holder bound. Each row's image load reports to that row's own holder, which hides its
     * progress bar; these adapter callbacks are not handed to the loader.
     */
    private OfferHolder holder;

    public OfferAdapter(DisplayImageOptions displayOptions, AdsFragment host) {

        this.displayOptions = displayOptions;
        this.host = host;
        mainTab = MainTab.instance;

    }

    /**
     * Parses the URL and starts an ACTION_VIEW intent from the host fragment. If no activity
     * handles it, a second ACTION_VIEW intent for the same URL is started. If that step or any
     * earlier one throws, the outer catch prints the error and records it with Crashlytics, so the
     * tap handler returns normally.
     */
    public void openLink(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent internetIntent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                host.startActivity(internetIntent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                host.startActivity(intent);
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * The try is there because holder stays null until the first bind; a NullPointerException here
     * is only printed.
     */
    @Override
    public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
        try {
            holder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadingStarted (String imageUri, View view) {

    }


    @Override
    public void onLoadingComplete (String imageUri, View view, Bitmap bitmap) {
        try {
            holder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount ( ) {
        return AppConfig.productList.size();
    }


    @Override
    public long getItemId (int i) {
        return i;
    }


    // every row gets its own view type, so a holder is never reused for another row
    @Override
    public int getItemViewType (int i) {
        return i;
    }


    @Override
    public void onLoadingCancelled (String imageUri, View view) {
        try {
            holder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The field is updated for the adapter callbacks. Everything below uses the local
        // productHolder, which is final so the click closures can capture it.
        holder = (OfferHolder)viewHolder;
        final OfferHolder productHolder = holder;
        productHolder.title.setTypeface(MainTab.arabicTypeface);
        productHolder.title
                .setText(AppConfig.productList.get(position).title);
        // The old price text is the raw value, a space and the currency string, so "120" becomes
        // "120 " followed by the currency. The strike-through flag is OR-ed into the existing
        // paint flags, so flags already set stay set.
        productHolder.oldPrice.setText(AppConfig.productList
                .get(position).oldPrice
                + " "
                + host.getString(StringIds.currency));

        productHolder.oldPrice.setPaintFlags(productHolder.oldPrice.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
        // Only the exact strings "0" and "0.0" hide the old price; any other text, such as "0.00",
        // stays visible.
        if (AppConfig.productList.get(position).oldPrice.equals ("0") ||
            AppConfig.productList.get(position).oldPrice.equals ("0.0")) {
            productHolder.oldPrice.setVisibility(View.GONE);
        }
        productHolder.price.setText(AppConfig.productList
                .get(position).price
                + " "
                + host.getString(StringIds.currency));
        // The buttons and the rating row are only switched to VISIBLE in this method, never back
        // to GONE. This relies on a holder never moving to another row, which the per-position
        // view type ensures.
        if (!AppConfig.productList.get(position).couponId.equals("0")) {
            productHolder.couponButton.setVisibility(View.VISIBLE);
        }
        // The rating row shows when reviewCount is neither "0" nor empty. The count appears in
        // brackets, so "15" reads "(15)".
        if (!AppConfig.productList.get(position).reviewCount.equals("0") && !AppConfig.productList.get(position).reviewCount.equals("")) {
            productHolder.ratingRow.setVisibility(View.VISIBLE);
            productHolder.discount.setText("("
                    + AppConfig.productList.get(
                    position).reviewCount + ")");

            // rating is parsed from text; a value that does not parse as a float, such as "4,5",
            // falls back to four stars.
            try {
                productHolder.ratingBar.setRating(new Float (
                        AppConfig.productList.get(position).rating));
            } catch (NumberFormatException e) {
                productHolder.ratingBar.setRating (4);
            }

        }

        if (!AppConfig.productList.get(position).similarLink.equals("")) {
            productHolder.similarButton.setVisibility(View.VISIBLE);
        }
        // The image URL is baseUrl, then the offerImagePath string resource, then the product id
        // and ".jpg". productHolder is the listener, not the adapter, so the load hides this row's
        // own progress bar.
        String imageUri = AppConfig.baseUrl
                + MainTab.instance.getResources().getString(StringIds.offerImagePath) + AppConfig.productList.get(position).id + ".jpg";
        try {
            MainTab.imageLoader.displayImage(imageUri, productHolder.image, displayOptions,
                    productHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The three button closures use the position fixed at bind time.
        productHolder.shopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The visit is reported before the link opens. The ResultHandler is tagged
                // "ad_increment" and built with the host and the main Looper, and the query
                // carries id, englishFlag and appName.
                new HttpRequestTask(new ResultHandler(host, "ad_increment", Looper.getMainLooper())).get(AppConfig.baseUrl
                        + host.getString(StringIds.apiPath) + "ad_incr.php?id=" + AppConfig.productList
                        .get(position).id + "&en=" + AppConfig.englishFlag + "&app=" + host.getString(StringIds.appName));

                openLink(AppConfig.productList.get(position).link);

            }
        });

        productHolder.similarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This sends the same report as the shop button, with sim=1 added and the tag
                // "ad_similar". It then opens similarLink instead of the product link.
                new HttpRequestTask(new ResultHandler(host, "ad_similar", Looper.getMainLooper())).get(AppConfig.baseUrl
                        + host.getString(StringIds.apiPath) + "ad_incr.php?sim=1&id=" + AppConfig.productList
                        .get(position).id + "&en=" + AppConfig.englishFlag + "&app=" + host.getString(StringIds.appName));

                openLink(AppConfig.productList.get(position)
                        .similarLink);

            }
        });

        productHolder.couponButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // This queries coupon.php with the product's couponId, not its own id, under the
                // tag "ad_coupon". Nothing is opened; AdsFragment.currentAd is set after the
                // request is made.
                new HttpRequestTask(new ResultHandler(host, "ad_coupon", Looper.getMainLooper())).get(AppConfig.baseUrl
                        + host.getString(StringIds.apiPath) + "coupon.php?cid=" + AppConfig.productList
                        .get(position).couponId + "&en=" + AppConfig.englishFlag + "&app=" + host.getString(StringIds.appName));

                AdsFragment.currentAd = AppConfig.productList
                        .get(position);

            }
        });

        // Row taps use pos from getAdapterPosition at tap time, unlike the buttons. They follow
        // the same report-then-open order as the shop button.
        productHolder.setClickListener (new ItemClickListener() {
            @Override
            public void onItemClick (View v, int pos, boolean isLongClick) {
                new HttpRequestTask(new ResultHandler(host, "ad_increment", Looper.getMainLooper())).get(AppConfig.baseUrl
                        + host.getString(StringIds.apiPath) + "ad_incr.php?id=" + AppConfig.productList
                        .get(pos).id + "&en=" + AppConfig.englishFlag + "&app=" + host.getString(StringIds.appName));

                openLink(AppConfig.productList.get(pos).link);
            }
        });
    }


    /**
     * All rows share the offer item layout; i only serves as the per-row view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // inflate the item layout
        View v = LayoutInflater.from(group.getContext()).inflate(LayoutIds.offerItem, group,
                false);
        return new OfferHolder(v);
    }

    /**
     * Wires one offer row. The constructor looks up every child view, and the whole row view
     * forwards taps to the ItemClickListener that onBindViewHolder sets. The holder is also the
     * image listener for its own row and hides progressBar when the load completes, fails or is
     * cancelled.
     */
    public static final class OfferHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ImageLoadingListener {
        TextView title, oldPrice, price, subtitle, badge , discount, label;
        LinearLayout shopButton, similarButton, couponButton, ratingRow;
        ImageView image;
        private ItemClickListener clickListener;
        ProgressBar progressBar;
        RatingBar ratingBar;

        public OfferHolder(View v) {
            super(v);
            this.title = v.findViewById(ViewIds.offerTitle);
            this.oldPrice = v.findViewById(ViewIds.offerOldPrice);
            this.price = v.findViewById(ViewIds.offerPrice);
            this.discount = v.findViewById(ViewIds.offerDiscount);
            this.subtitle = v.findViewById(ViewIds.offerSubtitle);
            this.badge = v.findViewById(ViewIds.offerBadge);
            this.shopButton = v.findViewById(ViewIds.offerShop);
            this.similarButton = v.findViewById(ViewIds.offerSimilar);
            this.ratingRow = v.findViewById(ViewIds.offerRatingRow);
            this.couponButton = v.findViewById(ViewIds.offerCoupon);
            this.ratingBar = v.findViewById(ViewIds.offerRatingBar);
            this.image = v.findViewById(ViewIds.offerImage);
            this.label = v.findViewById(ViewIds.offerLabel);
            this.progressBar = v.findViewById(ViewIds.offerProgress);
            title.setTypeface(MainTab.arabicTypeface);
            v.setOnClickListener(this);
        }

        @Override
        public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }


        @Override
        public void onLoadingStarted (String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete (String imageUri, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled (String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time; it is RecyclerView.NO_POSITION (-1) when the
            // holder is not bound to a row.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }

    }


}
