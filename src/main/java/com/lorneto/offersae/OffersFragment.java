/*
 * Shows the offers of one store in a single-column list. onCreateView sets the title from the
 * static storeName and prepares image options. When the click cool-down allows, it adds an
 * adaptive banner, then posts a request for the offers of storeId through HttpRequestTask with
 * offersHandler. populateOffers turns a '#'-separated response into Offer objects in the offers
 * vector and installs a new OfferListAdapter over it. The banner's pause, resume and destroy
 * follow the fragment's lifecycle, and its click time goes into AppConfig.lastBannerClick.
 */
package com.lorneto.offersae;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import model.Offer;
import app.offers.OfferListAdapter;
import app.offers.ui.DrawableResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;

public class OffersFragment extends Fragment {

    RecyclerView offersList;
    public Vector offers;
    ResultHandler offersHandler;
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    View rootView;
    /**
     * Both values are static, so they must be set before the view is created, and every instance
     * of the fragment reads the same values.
     */
    public static String storeId;
    public static String storeName;
    private com.google.android.gms.ads.AdView bannerAd;
    /**
     * This stays true after the first fill, so later layout passes never start another ad request.
     */
    private boolean adLoaded = false;

    public OffersFragment() {
        // The handler is bound to the main looper and built once per fragment instance, before any
        // view exists.
        offersHandler = new ResultHandler(this, "comp_offers",
                Looper.getMainLooper());
        offers = new Vector();
    }

    /**
     * Converts the screen width from pixels to dp. For example, 1080 px at density 2.75 gives
     * 392.7, which is truncated to 392 dp. It reads the display of MainTab.instance, so that
     * activity must be alive.
     */
    private com.google.android.gms.ads.AdSize buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float widthPx = displayMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int widthDp = (int) (widthPx / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), widthDp);
    }

    private void setupBannerAd() {
        LinearLayout bannerContainer = rootView.findViewById(ViewIds.offersBannerContainer);

        try {
            // offerBannersEnabled is checked again here, although onCreateView already requires it. Unlike
            // ThumbsActivity, there is no small-screen exclusion.
            if (AppConfig.offerBannersEnabled) {
                bannerAd = new com.google.android.gms.ads.AdView(getActivity());
                bannerContainer.addView(bannerAd);

                // The fill waits for the container's first layout pass. The listener is never
                // removed, so only adLoaded keeps fillBannerAd to a single call.
                bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!adLoaded) {
                                    adLoaded = true;
                                    fillBannerAd();
                                }
                            }
                        });

                bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container is shown only after an ad has actually loaded.
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // A positive bannerCooldownMinutes starts the banner cool-down shared with ThumbsActivity
                        // through AppConfig.lastBannerClick.
                        if (AppConfig.bannerCooldownMinutes > 0) {
                            AppConfig.lastBannerClick = System.currentTimeMillis();
                            AppConfig.saveAdClicks(MainTab.instance);
                            bannerContainer.setVisibility(View.GONE);
                        }
                        AppConfig.logClick("SelectedStoreBanner");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This needs bannerAd from setupBannerAd. The unit id and size are both set before loadAd is
     * called.
     */
    private void fillBannerAd() {
        bannerAd.setAdUnitId(AppConfig.bannerId);

        com.google.android.gms.ads.AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void onOffersPlaceholder() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentOffers,
                container, false);

        AppConfig.applyWindowInsets(rootView);

        try {
            if (AppConfig.placeholdersEnabled) {
                onOffersPlaceholder();
            } // if placeholders enabled
        } catch (Exception e) {
        }

        TextView titleView = rootView.findViewById(ViewIds.offersTitle);
        titleView.setTypeface(MainTab.arabicTypeface);
        titleView.setText(storeName + " Offers");
        offersList = rootView.findViewById(ViewIds.offersList);

        // A GridLayoutManager with span 1 gives a single column. It is held as a
        // LinearLayoutManager, which GridLayoutManager extends.
        LinearLayoutManager layoutManager = new GridLayoutManager(
                getActivity(), 1);
        layoutManager.scrollToPosition(0);
        offersList.setLayoutManager(layoutManager);

        // Empty URIs show placeholderImage and failed loads show fallbackImage. Images are cached
        // in memory and on disk, EXIF orientation is applied, and corners are rounded with a
        // radius of 20.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(
                        DrawableResources.placeholderImage)
                .showImageOnFail(DrawableResources.fallbackImage)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).build();

        // Integer division counts only whole minutes. With bannerCooldownMinutes 30, a click 30.5
        // minutes ago gives 30, which is not greater than 30, so no banner is added until the 31st
        // minute.
        long timeInMin = (System.currentTimeMillis() - AppConfig.lastBannerClick) / (60 * 1000);
        if (AppConfig.offerBannersEnabled && timeInMin > AppConfig.bannerCooldownMinutes) {
            setupBannerAd();
        }

        // The key is created only when it is null or empty, so the request below always sends
        // whatever randomKey holds.
        if (AppConfig.randomKey == null || AppConfig.randomKey.length() == 0)
            AppConfig.initCrypto();

        // The builder holds only query parameters: the store as "md", the selected city as "ci",
        // the language flag as "en" and randomKey as "mz". They are posted with the URL built
        // below.
        Uri.Builder uriBuilder = new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                .appendQueryParameter("md", storeId)
                .appendQueryParameter("ci", AppConfig.selectedCity)
                .appendQueryParameter("link", "true")
                .appendQueryParameter("en", AppConfig.englishFlag)
                .appendQueryParameter("mz", AppConfig.randomKey);
        HttpRequestTask task = new HttpRequestTask(offersHandler);
        task.post(AppConfig.baseUrl
                + getResources().getString(StringIds.apiPath)
                + "/andr2023/comp_offers.php?",
                uriBuilder);

        MainTab.instance.hideMainBar();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) bannerAd.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
    }

    /**
     * The progress indicator is hidden first, so a response that yields no offers still removes
     * it. Any exception is swallowed, and in that case the adapter is not replaced.
     */
    public void populateOffers(String response) {
        try {
            rootView.findViewById(ViewIds.offersProgress).setVisibility(View.GONE);

            String[] lines = response.split("#");
            // Records are 10 pieces long after the skipped piece 0. A 21-piece response gives two
            // offers, at indexes 1 and 11; a shorter last record is left out.
            offers.clear();
            for (int i = 1; i + 9 < lines.length; i = i + 10) {
                Offer new_offer = new Offer();
                new_offer.offerId = lines[i];
                new_offer.storeId = lines[i + 1];
                new_offer.description = lines[i + 2];
                try {
                    // A page count that is not a number falls back to 1 instead of dropping the
                    // record.
                    new_offer.pageCount = Integer.parseInt(lines[i + 3]);
                } catch (NumberFormatException e) {
                    new_offer.pageCount = 1;
                }
                new_offer.price = lines[i + 4];
                new_offer.title = lines[i + 5];
                new_offer.endDate = lines[i + 6];
                new_offer.imageUrl = lines[i + 7];
                new_offer.discount = lines[i + 8];
                new_offer.code = lines[i + 9];
                // The vector was cleared above, so a repeated response replaces the offers.
                offers.add(new_offer);
            }
            // Each call builds a new adapter over the same offers vector.
            OfferListAdapter offersAdapter = new OfferListAdapter(this, offers,
                    imageOptions);
            offersList.setAdapter(offersAdapter);
        } catch (Exception e) {
        }
    }
}
