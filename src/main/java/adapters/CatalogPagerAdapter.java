/*
 * Supplies a ViewPager with one ImageView per catalog page, built only when the pager asks for a
 * position. instantiateItem creates a full-size view, attaches it to the container and hands the
 * image loading to MainTab.imageLoader. destroyItem detaches that same view. Because each page
 * object is the view itself, isViewFromObject compares the two by identity.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorneto.offersae.CatalogActivity;
import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import ui.R;

/**
 * The pages of one offer's catalog: page i shows images_root_path + offerId + "/" + (i + 1) + ".jpg".
 */
public class CatalogPagerAdapter extends PagerAdapter {

    private final CatalogActivity activity;
    private final int pageCount;
    private final String offerId;

    public CatalogPagerAdapter(CatalogActivity activity, int pageCount, String offerId) {
        this.activity = activity;
        this.pageCount = pageCount;
        this.offerId = offerId;
    }

    /**
     * Positions are zero-based but file names start at 1, so position 0 maps to ".../1.jpg" and
     * position 4 maps to ".../5.jpg".
     */
    private String getPageUrl(int position) {
        return AppConfig.baseUrl + activity.getResources().getString(R.string.images_root_path) + offerId + "/" + (position + 1) + ".jpg";
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is added here, before it is returned, because the pager only tracks the
        // returned object and never attaches it itself.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MainTab.imageLoader.displayImage(getPageUrl(position), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
