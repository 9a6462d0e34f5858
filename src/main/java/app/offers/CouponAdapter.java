/*
 * Shows the static AppConfig.couponList as rows, each with a title, two-letter initials, an
 * optional badge and a remote JPEG. A progress bar is hidden by the row's own CouponHolder when
 * its image load completes, fails or is cancelled. A tap on the card or on the image calls
 * openCoupon. That method logs an analytics event, reports the open to the server, puts the coupon
 * in the static AdsFragment.selectedCoupon and then starts CouponDialog. The adapter also keeps
 * the last bound holder in a field that its own loader callbacks use.
 */
package app.offers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorneto.offersae.CouponDialog;
import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.offers.ui.AdsFragment;
import app.offers.ui.CouponsFragment;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class CouponAdapter extends RecyclerView.Adapter implements ImageLoadingListener {

    private DisplayImageOptions displayOptions;
    private CouponsFragment host;
    /**
     * This is null when getInstance threw in the constructor; openCoupon then skips logging.
     */
    private FirebaseAnalytics analytics;
    /**
     * Last holder bound. Each row's image load reports to that row's own holder, which hides its
     * progress bar; these adapter callbacks are not handed to the loader.
     */
    private CouponHolder holder;

    public CouponAdapter(DisplayImageOptions displayOptions, CouponsFragment fragment) {
        this.displayOptions = displayOptions;
        this.host = fragment;

        try {
            analytics = FirebaseAnalytics.getInstance(fragment.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The try covers the case where no row has been bound yet and holder is still null; such an
     * exception is only printed.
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

    /**
     * Each holder is passed to displayImage as the listener for its own image, so the progress bar
     * it hides belongs to the row that loaded.
     */
    public static final class CouponHolder extends RecyclerView.ViewHolder implements ImageLoadingListener  {
        TextView title, initials;
        LinearLayout cardLayout, badgeLayout;
        ImageView image;
        ProgressBar progressBar;

        public CouponHolder(View view) {
            super(view);
            this.title = view.findViewById(ViewIds.couponTitle);
            this.initials = view.findViewById(ViewIds.couponInitials);
            this.cardLayout = view.findViewById(ViewIds.couponCard);
            this.badgeLayout = view.findViewById(ViewIds.couponBadge);
            this.image = view.findViewById(ViewIds.couponImage);
            this.progressBar = view.findViewById(ViewIds.couponProgress);
            title.setTypeface(MainTab.arabicTypeface);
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
    }


    @Override
    public int getItemCount ( ) {
        return AppConfig.couponList.size();
    }


    @Override
    public long getItemId (int i) {
        return i;
    }


    /**
     * One view type per position means a holder is only rebound to its own row. This matters
     * because the badge is made visible here but never hidden again.
     */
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
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, final int position) {
        holder = (CouponHolder)viewHolder;

        holder.title.setTypeface(MainTab.arabicTypeface);
        holder.title.setText(AppConfig.couponList.get(position).title);
        // Only VISIBLE is ever set; rows that are not highlighted keep the badge's state from the
        // layout.
        if (AppConfig.couponList.get(position).highlighted) {
            holder.badgeLayout.setVisibility(View.VISIBLE);
        }
        holder.initials.setTypeface(MainTab.arabicTypeface);
        // The title must have at least two characters, or substring throws, e.g. "Abc" shows "Ab".
        holder.initials.setText(AppConfig.couponList.get(position).title.substring(0,2));
        // The image URL is baseUrl, then the couponImagePath string resource, then the coupon id
        // and ".jpg"; id "40" gives a path ending in "40.jpg".
        String imageUri = AppConfig.baseUrl
                + MainTab.instance.getResources().getString(StringIds.couponImagePath) + AppConfig.couponList.get(position).id + ".jpg";
        try {
            MainTab.imageLoader.displayImage(imageUri, holder.image, displayOptions,
                    holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both listeners capture the position from this bind instead of reading the holder's
        // current adapter position.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCoupon (position);
        }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCoupon (position);
            }
        });
    }

    /**
     * A null analytics only skips the log event; the server request, the static assignment and the
     * activity start happen either way.
     */
    private void openCoupon (int position) {
        Bundle params = new Bundle();
        params.putString("cid", AppConfig.couponList.get(position).id);

        if (analytics != null)
            analytics.logEvent("Coupon", params);

        // The request carries the coupon id, AppConfig.englishFlag and the appName string. Its
        // ResultHandler is tagged "coupon_incr" and is built with the host fragment and the main
        // Looper.
        new HttpRequestTask(new ResultHandler(host, "coupon_incr", Looper.getMainLooper())).get(AppConfig.baseUrl
                + host.getString(StringIds.apiPath) + "coupon.php?cid=" + AppConfig.couponList
                .get(position).id + "&en=" + AppConfig.englishFlag + "&app=" + host.getString(StringIds.appName));

        // The Intent carries no extras, so this static field is the only way the chosen coupon is
        // handed over here. It is assigned before startActivity.
        AdsFragment.selectedCoupon = AppConfig.couponList
                .get(position);


        Intent intent = new Intent(host.getContext(),
                CouponDialog.class);
        host.getContext().startActivity(intent);
    }

    /**
     * Every row uses the coupon item layout; the view type i only keeps holders apart per row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup group, int i) {
        // inflate the item layout
        View v = LayoutInflater.from(group.getContext()).inflate(LayoutIds.couponItem, group,
                false);
        return new CouponHolder(v);
    }
}
