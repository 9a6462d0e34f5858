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
import ui.LayoutIds;
import ui.StringIds;
import ui.ViewIds;

public class OffersFragment extends Fragment {

    RecyclerView offersList;
    public Vector offers;
    ResultHandler offersRequest;
    v4.c_2 imageOptions;
    View rootView;
    /**
     * Both statics must be set before the view is created. They feed the title and the "md"
     * request parameter.
     */
    public static String memberId;
    public static String categoryName;
    private v1.i_2 bannerAd;
    private boolean adLoaded = false;

    /**
     * The "comp_offers" handler is created once per fragment instance, and the offers vector
     * starts empty.
     */
    public OffersFragment() {
        offersRequest = new ResultHandler(this, "comp_offers",
                Looper.getMainLooper());
        offers = new Vector();
    }

    private v1.h_2 buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float widthPx = displayMetrics.widthPixels;
        float density = Z().getDisplayMetrics().density;
        int widthDp = (int) (widthPx / density);

        return v1.h_2.a(v(), widthDp);
    }

    private void setupBannerAd() {
        LinearLayout bannerContainer = rootView.findViewById(ViewIds.offersBannerContainer);

        try {
            // flagB is checked again here, although onCreateView already requires it. Unlike
            // ThumbsActivity, there is no small-screen exclusion.
            if (AppConfig.flagB) {
                bannerAd = new v1.i_2(v());
                bannerContainer.addView(bannerAd);

                bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Global layout fires repeatedly, and this flag lets fillBannerAd
                                // run only once.
                                if (!adLoaded) {
                                    adLoaded = true;
                                    fillBannerAd();
                                }
                            }
                        });

                bannerAd.setAdListener(new v1.d_2() {

                    @Override
                    public void r() {
                        super.r();
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void s() {
                        super.s();
                        // A positive limitA starts the banner cool-down shared with ThumbsActivity
                        // through AppConfig.adClickedBanners.
                        if (AppConfig.limitA > 0) {
                            AppConfig.adClickedBanners = System.currentTimeMillis();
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

    private void fillBannerAd() {
        bannerAd.setAdUnitId(AppConfig.interstitialId);

        v1.h_2 adSize = buildAdSize();
        bannerAd.setAdSize(adSize);

        v1.g_2 adRequest = new v1.g_2.a_2().g();
        bannerAd.b(adRequest);
    }

    private void onOffersPlaceholder() {
    }

    @Override
    public void A0(Bundle savedInstanceState) {
        super.A0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentOffers,
                container, false);

        AppConfig.applyWindowInsets(rootView);

        try {
            if (AppConfig.enabledW) {
                onOffersPlaceholder();
            } // if placeholders enabled
        } catch (Exception e) {
        }

        TextView placeTitle = rootView.findViewById(ViewIds.offersTitle);
        placeTitle.setTypeface(MainTab.arabicTypeface);
        placeTitle.setText(categoryName + " Offers");
        offersList = rootView.findViewById(ViewIds.offersList);

        // A one-span grid is held as LinearLayoutManager, which GridLayoutManager extends.
        LinearLayoutManager layoutManager = new GridLayoutManager(
                v(), 1);
        layoutManager.C1(0);
        offersList.setLayoutManager(layoutManager);

        imageOptions = new v4.c_2.b_2()
                .A(
                        DrawableResources.placeholderImage)
                .B(DrawableResources.fallbackImage)
                .u(true).v(true).x(true)
                .y(new z4.b_2(20)).t();

        long timeInMin = (System.currentTimeMillis() - AppConfig.adClickedBanners) / (60 * 1000);
        if (AppConfig.flagB && timeInMin > AppConfig.limitA) {
            setupBannerAd();
        }

        // The key is created lazily on first use and reused across requests as the "mz" parameter.
        if (AppConfig.randomKey == null || AppConfig.randomKey.length() == 0)
            AppConfig.initRandomKey();

        Uri.Builder uriBuilder = new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPayload)
                .appendQueryParameter("md", memberId)
                .appendQueryParameter("ci", AppConfig.cityCode)
                .appendQueryParameter("link", "true")
                .appendQueryParameter("en", AppConfig.englishFlag)
                .appendQueryParameter("mz", AppConfig.randomKey);
        HttpRequestTask task = new HttpRequestTask(offersRequest);
        task.sendRequest(AppConfig.baseUrl
                + Z().getString(StringIds.apiPath)
                + "/andr2023/comp_offers.php?",
                uriBuilder);

        // The main bar is hidden every time this view is created.
        MainTab.instance.hideMainBar();
        return rootView;
    }

    @Override
    public void F0() {
        // bannerAd is null whenever the banner conditions failed, so every lifecycle forward
        // checks it.
        if (bannerAd != null)
            bannerAd.a();
        super.F0();
    }

    @Override
    public void R0() {
        if (bannerAd != null) bannerAd.c();
        super.R0();
    }

    @Override
    public void W0() {
        super.W0();
        if (bannerAd != null) bannerAd.d();
    }

    public void populateOffers(String response) {
        try {
            // The spinner is hidden before parsing, so a malformed response still removes it.
            rootView.findViewById(ViewIds.offersProgress).setVisibility(View.GONE);

            String[] lines = response.split("#");
            // Records are 10 pieces long after the skipped piece 0. A 21-piece response gives two
            // offers, at indexes 1 and 11.
            for (int i = 1; i < lines.length; i = i + 10) {
                Offer new_offer = new Offer();
                new_offer.offerId = lines[i];
                new_offer.storeId = lines[i + 1];
                new_offer.description = lines[i + 2];
                try {
                    new_offer.daysLeft = Integer.parseInt(lines[i + 3]);
                } catch (NumberFormatException e) {
                    new_offer.daysLeft = 1;
                }
                new_offer.price = lines[i + 4];
                new_offer.title = lines[i + 5];
                new_offer.expiryDate = lines[i + 6];
                new_offer.imageUrl = lines[i + 7];
                new_offer.discount = lines[i + 8];
                new_offer.code = lines[i + 9];
                // Offers are appended to the existing vector without clearing it, so a repeated
                // response adds duplicates.
                offers.add(new_offer);
            }
            OfferListAdapter offersAdapter = new OfferListAdapter(this, offers,
                    imageOptions);
            offersList.setAdapter(offersAdapter);
        } catch (Exception e) {
        }
    }
}
