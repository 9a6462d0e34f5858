/*
 * Binds each company in the static AppConfig.companyList to a grid cell with its name, a local
 * drawable and a remote JPEG keyed by company id. Taps go from StoreHolder.onClick through the
 * ItemClickListener set at bind time. That listener writes the company id and name into static
 * OffersFragment fields, then swaps a new OffersFragment into the fragment container. The
 * image-loading callbacks on both the adapter and the holder have empty bodies.
 */
package app.offers;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.OffersFragment;

import app.core.AppConfig;
import app.offers.ui.DrawableResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Shows AppConfig.companyList as a grid. A tap opens an OffersFragment for that entry.
 */
public class StoreAdapter extends RecyclerView.Adapter implements ImageLoadingListener {

    private DisplayImageOptions displayOptions;

    public StoreAdapter(DisplayImageOptions displayOptions) {
        this.displayOptions = displayOptions;
    }


    @Override
    public void onLoadingFailed (String imageUri, View view, FailReason failReason) {

    }


    @Override
    public void onLoadingStarted (String imageUri, View view) {

    }


    @Override
    public void onLoadingComplete (String imageUri, View view, Bitmap bitmap) {

    }

    /**
     * Caches the title and icon of one cell. A tap on the whole cell becomes onItemClick, with the
     * position read at tap time.
     */
    public static final class StoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ImageLoadingListener {
        TextView title;
        ImageView icon;
        private ItemClickListener clickListener;

        public StoreHolder(View view) {
            super(view);
            this.title = view.findViewById(ViewIds.itemTitle);
            this.icon = view.findViewById(ViewIds.itemImage);

            title.setTypeface(MainTab.arabicTypeface);

            view.setOnClickListener(this);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }


        @Override
        public void onLoadingStarted (String imageUri, View view) {

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onLoadingComplete (String imageUri, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingCancelled (String imageUri, View view) {

        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
            // bound to a row.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }


    @Override
    public int getItemCount ( ) {
        // Count and binding both read the static companyList, so it must not shrink before the
        // rows are rebound.
        return AppConfig.companyList.size();
    }


    @Override
    public long getItemId (int i) {
        return i;
    }


    /**
     * A view type per position keeps every holder tied to one row.
     */
    @Override
    public int getItemViewType (int i) {
        return i;
    }


    @Override
    public void onLoadingCancelled (String imageUri, View view) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        StoreHolder storeHolder = (StoreHolder)holder;
        storeHolder.title.setTypeface(MainTab.arabicTypeface);
        storeHolder.title
                .setText(AppConfig.companyList.get(position).name);
        // The local drawable is set before the remote load, so the cell shows it until the loader
        // draws the downloaded image into the same ImageView.
        storeHolder.icon
                .setImageResource(DrawableResources.fifthDrawable);
        // The URL is baseUrl, then the storeImagePath string resource, then the company id and
        // ".jpg"; id "3" ends in "3.jpg".
        String imageUri = AppConfig.baseUrl
                + MainTab.instance.getResources().getString(StringIds.storeImagePath) + AppConfig.companyList.get(position).id + ".jpg";
        // The adapter itself is the listener, and its callbacks do nothing. An exception from
        // displayImage is only printed, and the row keeps the local drawable.
        try {
            MainTab.imageLoader.displayImage(imageUri, storeHolder.icon, displayOptions,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        storeHolder.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                // The new fragment gets its store only through the static storeId and storeName,
                // which are set before the transaction commits.
                OffersFragment offersFragment = new OffersFragment();
                OffersFragment.storeId = AppConfig.companyList.get(pos).id;
                OffersFragment.storeName = AppConfig.companyList.get(pos).name;
                // replace removes whatever is in fragmentContainer, and addToBackStack under
                // "SelectedStore" lets Back undo this replacement.
                MainTab.instance.fragmentManager.beginTransaction().replace(ViewIds.fragmentContainer, offersFragment).addToBackStack("SelectedStore").commit();
            }
        });
    }


    /**
     * This uses the same grid cell layout as CategoryAdapter; the view type i is not used to pick
     * a layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // inflate the item layout
        View v = LayoutInflater.from(group.getContext()).inflate(LayoutIds.gridItem, group, false);
        return new StoreHolder(v);
    }

}
