/*
 * Fills a grid from the static AppConfig.categoryList. onCreateViewHolder inflates a cell, and
 * onBindViewHolder writes the category name, shows a local drawable, asks MainTab.imageLoader for
 * a PNG keyed by category id, and installs a fresh click listener on the holder. A tap flows from
 * CategoryHolder.onClick through that ItemClickListener to selectionListener with the holder's
 * adapter position at tap time. The ImageLoadingListener callbacks on the adapter and on the
 * holder have empty bodies, so a load's outcome changes nothing beyond what the loader draws
 * itself.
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

import app.core.AppConfig;
import app.offers.ui.CategoriesFragment;
import app.offers.ui.DrawableResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Shows AppConfig.categoryList as a grid of name plus remote icon. A tap passes the row position to
 * selectionListener.selectCategory.
 */
public class CategoryAdapter extends RecyclerView.Adapter implements ImageLoadingListener {

    private DisplayImageOptions displayOptions;
    /**
     * This is the fragment passed to the constructor; the listener built in onBindViewHolder calls
     * selectCategory on it for every row.
     */
    CategoriesFragment selectionListener;

    public CategoryAdapter(DisplayImageOptions displayOptions, CategoriesFragment listener) {
        this.displayOptions = displayOptions;
        selectionListener = listener;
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
     * Caches the title and icon of one cell and forwards a tap on the whole cell view to the
     * ItemClickListener that onBindViewHolder sets. RecyclerView binds a holder before showing it,
     * so clickListener is set by the time a tap arrives.
     */
    public static final class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ImageLoadingListener {
        TextView title;
        ImageView icon;
        private ItemClickListener clickListener;

        public CategoryHolder(View view) {
            super(view);
            this.title = view.findViewById(ViewIds.itemTitle);
            this.icon = view.findViewById(ViewIds.itemImage);
            title.setTypeface(MainTab.arabicTypeface);
            view.setOnClickListener(this);
        }

        @Override
        public void onLoadingFailed (String imageUri, View view, FailReason failReason) {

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
            // The position is read when the tap happens, not when the row was bound. It is
            // RecyclerView.NO_POSITION (-1) when the holder is not bound to a row.
            clickListener.onItemClick(view, getAdapterPosition(), false);
        }
    }


    @Override
    public int getItemCount ( ) {
        // Count and binding both read the shared static categoryList, so the list must keep this size
        // until rows are rebound, or get(position) throws.
        return AppConfig.categoryList.size();
    }


    @Override
    public long getItemId (int i) {
        return i;
    }


    /**
     * Each position gets its own view type, so RecyclerView only recycles a holder back onto the
     * same row.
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

        CategoryHolder categoryHolder = (CategoryHolder)holder;
        categoryHolder.title.setTypeface(MainTab.arabicTypeface);
        categoryHolder.title
                .setText(AppConfig.categoryList.get(position).name);
        // The local drawable is set before the remote load starts, so the cell shows it until the
        // loader draws the downloaded image into the same ImageView.
        categoryHolder.icon
                .setImageResource(DrawableResources.fifthDrawable);
        // The icon URL is baseUrl, then the categoryImagePath string resource, then the category
        // id and ".png"; for id "12" it ends in "12.png".
        String imageUri = AppConfig.baseUrl
                + MainTab.instance.getResources().getString(StringIds.categoryImagePath) + AppConfig.categoryList.get(position).id + ".png";
        // Any exception from displayImage is only printed, and the row keeps its text and local
        // drawable.
        try {
            MainTab.imageLoader.displayImage(imageUri, categoryHolder.icon, displayOptions,
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each bind replaces the holder's previous listener. The listener ignores the view and the
        // long-click flag and passes only pos on.
        categoryHolder.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                selectionListener.selectCategory (pos);
            }
        });
    }


    /**
     * The parent is passed with attachToRoot false so layout params come from the RecyclerView,
     * which attaches the view itself; every row uses the same grid cell layout whatever view type
     * i is.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        // inflate the item layout
        View v = LayoutInflater.from(group.getContext()).inflate(LayoutIds.gridItem, group, false);
        return new CategoryHolder(v);
    }

}
