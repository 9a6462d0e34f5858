/*
 * Backs a RecyclerView with one ImageView per catalogue page, built in code without a layout file,
 * and loads each page's JPEG through the shared MainTab image loader. The page URL is derived from
 * the server base URL, a string resource path, the offer id and the 1-based page number, and a tap
 * hands the whole Offer plus the 0-based index to CatalogActivity.
 */
package offers;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.offersae.CatalogActivity;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.ThumbsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.core.AppConfig;
import app.offers.ui.StringIds;
import model.Offer;

/**
 * The pages of one offer as a grid: the first page (view type 1) spans the row, the others take
 * one column each. Tapping a page opens it in CatalogActivity.
 */
public class OfferDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ThumbsActivity activity;
    private final Offer offer;
    private final String offerId;
    private final int pageCount;
    private final DisplayImageOptions imageOptions;

    public OfferDetailsAdapter(ThumbsActivity activity, Offer offer, String offerId, int pageCount, DisplayImageOptions imageOptions) {
        this.activity = activity;
        this.offer = offer;
        this.offerId = offerId;
        this.pageCount = pageCount;
        this.imageOptions = imageOptions;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        ImageView page = new ImageView(parent.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setAdjustViewBounds(true);
        // Heights are dp converted to pixels: at density 2 the first page is 720 px tall and every
        // other page 440 px.
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((viewType == 1 ? 360 : 220) * density)));
        return new RecyclerView.ViewHolder(page) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView page = (ImageView) holder.itemView;
        // Adapter positions are 0-based and file names 1-based: position 2 of offer 101 loads the
        // path ending in 101/3.jpg.
        String url = AppConfig.baseUrl + activity.getString(StringIds.imagePath) + offerId + "/" + (position + 1) + ".jpg";
        MainTab.imageLoader.displayImage(url, page, imageOptions);
        page.setOnClickListener(v -> {
            Intent intent = new Intent(activity, CatalogActivity.class);
            intent.putExtra("selected_offer", offer);
            // The position is read at tap time, not captured at bind time, so it stays right after
            // items move; RecyclerView gives -1 if the row is no longer bound.
            intent.putExtra("curPageIndex", holder.getBindingAdapterPosition());
            activity.startActivity(intent);
        });
    }
}
