/*
 * Shows one offer passed in the launching intent: its title, description, page count, days left
 * until its end date, a two-column grid from OfferDetailsAdapter, and a horizontal strip of the
 * store's active offers fetched from the server. onCreate decides whether to add a banner and
 * whether to load an interstitial. It uses AppConfig visit counts and click timestamps that it
 * shares with OffersFragment. The back callback shows a loaded interstitial, counts the visit and
 * finishes. Sharing goes through ShareHelper. onRequestPermissionsResult handles the storage
 * permission result, either by downloading the first page image or by falling back to sharing
 * text.
 */
package com.lorneto.offersae;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import core.ShareHelper;
import model.Offer;
import offers.OfferDetailsAdapter;
import app.offers.ThumbsAdapter;
import app.offers.ui.BaseActivity;
import app.offers.ui.ColorResources;
import app.offers.ui.DrawableResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;

/**
 * The only click this activity handles is the share button.
 */
public class ThumbsActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Set from the intent in onCreate. showDaysLeft, onClick and onRequestPermissionsResult all
     * read it, so they depend on onCreate having stored it.
     */
    private Offer offer;
    Toolbar toolbar;
    /**
     * Only loadInterstitialAd writes this field; fillBannerAd builds its own local request.
     */
    com.google.android.gms.ads.AdRequest adRequest;
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    public ShareHelper shareHelper;
    /**
     * Created when storage permission is granted and dismissed by the image handler in
     * onRequestPermissionsResult.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null until the load callback delivers an ad, and is set back to null if loading fails.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private OnBackPressedDispatcher backDispatcher;
    private OnBackPressedCallback backCallback;
    private com.google.android.gms.ads.AdView bannerAd;
    private boolean bannerLoaded = false;

    /**
     * The interstitial cool-down is not checked again here. When onCreate skipped loading because
     * of it, interstitialAd is still null and nothing is shown.
     */
    private void showInterstitialAd() {
        try {
            // An interstitialInterval of 0 would throw here, but the exception is caught. Nothing happens until
            // loadInterstitialAd has stored an ad.
            if (AppConfig.offerScreenVisits % AppConfig.interstitialInterval == 0 && AppConfig.interstitialEnabled
                    && interstitialAd != null)
                            interstitialAd.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pixel-to-dp width conversion as in OffersFragment, but it reads this activity's own
     * window.
     */
    private com.google.android.gms.ads.AdSize buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float widthPx = displayMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int widthDp = (int) (widthPx / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, widthDp);
    }

    private void setupBannerAd() {
        try {
            // The mask keeps only the screen-size category. On small screens the method returns
            // early, so bannerAd stays null and the lifecycle of this activity never touches it.
            int sizeCat = getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (sizeCat == Configuration.SCREENLAYOUT_SIZE_SMALL)
                return;

            final LinearLayout bannerContainer = findViewById(ViewIds.bannerContainer);
            bannerAd = new com.google.android.gms.ads.AdView(this);

            bannerContainer.addView(bannerAd);

            // The fill waits for the first layout pass of the container. bannerLoaded keeps the
            // listener, which is never removed, from calling fillBannerAd more than once.
            bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!bannerLoaded) {
                                bannerLoaded = true;
                                fillBannerAd();
                            }
                        }
                    });

            bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container appears only once an ad has loaded.
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // When bannerCooldownMinutes is positive, the click time is stored and the banner is hidden.
                    // That timestamp is what onCreate compares against bannerCooldownMinutes before adding a
                    // banner again. The click is logged either way.
                    if (AppConfig.bannerCooldownMinutes > 0) {
                        AppConfig.lastBannerClick = System.currentTimeMillis();
                        AppConfig.saveAdClicks(MainTab.instance);
                        bannerContainer.setVisibility(View.GONE);
                    }
                    AppConfig.logClick("CatalogBanner");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This needs the bannerAd that setupBannerAd created; it sets the unit id and adaptive size
     * before loading.
     */
    private void fillBannerAd() {
        bannerAd.setAdUnitId(AppConfig.bannerId);

        com.google.android.gms.ads.AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        try {
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // Loading is asynchronous. interstitialAd is set only when onAdLoaded runs, so a back
            // press before then shows nothing.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                    AppConfig.interstitialId, adRequest,
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                    Log.d("Ads", "The ad Loading is failed." + loadAdError.toString());
                    // Clearing the field makes showInterstitialAd skip the show.
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                    Log.i("Ads", "onAdLoaded");
                    interstitialAd = loadedAd;

                    interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("Ads", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // The stored timestamp gates loadInterstitialAd in onCreate for interstitialCooldownMinutes
                            // minutes.
                            if (AppConfig.interstitialCooldownMinutes > 0) {
                                AppConfig.lastInterstitialClick = System.currentTimeMillis();
                                AppConfig.saveAdClicks(MainTab.instance);
                            }
                            // The click is logged whether or not a cool-down is configured.
                            AppConfig.logClick("BackFullScreen");
                            Log.d("Ads", "The ad was Clicked.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("Ads", "The ad was shown.");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow goes through the back dispatcher, so it takes the same path as a back
        // press, including the interstitial and the visit count.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * endDate is parsed as the start of that day. daysLeft is fractional and daysLeftInt is
     * daysLeft + 1, truncated. At 1.5 days left the text reads 2 days left. At 0.4 days left the
     * count is 1 and the last-day text is highlighted. During the end date itself daysLeft lies
     * between -1 and 0, so the ended-today text shows. At -1.2 days the offer-ended text shows.
     */
    private void showDaysLeft() {
        try {
            TextView daysLeftView = findViewById(ViewIds.daysLeftText);
            ImageView daysLeftIcon = findViewById(ViewIds.daysLeftIcon);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date expiry = dateFormatter.parse(offer.endDate);

            long msLeft = expiry.getTime() - System.currentTimeMillis();
            // The float 24f makes this a float division over 86,400,000 ms per day, so parts of a
            // day are kept.
            float daysLeft = msLeft / (1000 * 60 * 60 * 24f);
            int daysLeftInt = (int) (daysLeft + 1);

            if (daysLeft > 0) // not expired
            {
                if (daysLeftInt == 1) {
                    // last day
                    daysLeftView.setTextColor(getColor(ColorResources.highlight));
                    daysLeftView.setText(MainTab.instance.getResources().getString(
                            StringIds.lastDay));
                    daysLeftIcon.setColorFilter(getColor(ColorResources.highlight),
                            PorterDuff.Mode.SRC_IN);
                } else // days left:
                {
                    daysLeftView.setText(daysLeftInt + " "
                            + MainTab.instance.getResources().getString(
                                    StringIds.daysLeft));
                }
            } else if (daysLeft > -1) // last day has ended
            {
                daysLeftView.setTextColor(getColor(ColorResources.highlight));
                daysLeftView.setText(MainTab.instance.getResources().getString(
                        StringIds.endedToday));
                daysLeftIcon.setColorFilter(getColor(ColorResources.highlight),
                        PorterDuff.Mode.SRC_IN);
            } else
                // expired
                daysLeftView.setText(MainTab.instance.getResources().getString(
                        StringIds.offerEnded));
        } catch (Exception e) {
            // A date that does not parse, or a missing endDate, is sent to Crashlytics, and the
            // texts keep their layout defaults.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Unlike OffersFragment, each record here has 8 fields, ending with thumbName, and the vector
     * is local to each call. Exceptions are swallowed.
     */
    public void populateOffers(String response) {
        Vector offers = new Vector();
        try {
            // Piece 0 is skipped and each offer takes the next 8 pieces. A 17-piece response gives
            // two offers, at indexes 1 and 9. A truncated last record is left out.
            String[] lines = response.split("#");
            for (int i = 1; i + 7 < lines.length; i = i + 8) {
                Offer new_offer = new Offer();
                new_offer.offerId = lines[i];
                new_offer.storeId = lines[i + 1];
                new_offer.description = lines[i + 2];
                try {
                    new_offer.pageCount = Integer.parseInt(lines[i + 3]);
                } catch (NumberFormatException e) {
                    // A non-numeric page count falls back to 1.
                    new_offer.pageCount = 1;
                }
                new_offer.price = lines[i + 4];
                new_offer.title = lines[i + 5];
                new_offer.endDate = lines[i + 6];
                new_offer.thumbName = lines[i + 7];
                offers.add(new_offer);
            }
            // The strip is built only for more than one offer, so a store with a single active
            // offer shows no strip.
            if (offers.size() > 1) {
                RecyclerView recyclerView = findViewById(ViewIds.thumbsList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                layoutManager.scrollToPosition(0);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setLayoutManager(layoutManager);
                ThumbsAdapter thumbsAdapter = new ThumbsAdapter(this, offers, imageOptions);
                recyclerView.setAdapter(thumbsAdapter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The shared image is the first page of the offer, built from baseUrl, the imagePath
        // string, offerId and "/1.jpg". Below API level 29 the legacy share path is used.
        if (v.getId() == ViewIds.shareButton) {
            String image_url = AppConfig.baseUrl
                    + getResources().getString(StringIds.imagePath)
                    + offer.offerId + "/1.jpg";
            if (Build.VERSION.SDK_INT < 29)
                shareHelper.shareImageLegacy(image_url);
            else
                shareHelper.shareImage(image_url);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityThumbs);
        AppConfig.applyWindowInsets(findViewById(ViewIds.thumbsRoot));

        Intent intent = getIntent();
        // The intent must carry the offer under "selected_offer", because every view set up below
        // reads it.
        offer = (Offer) intent.getSerializableExtra("selected_offer");

        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(
                        DrawableResources.placeholderImage)
                .showImageOnFail(DrawableResources.fallbackImage)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).build();

        TextView titleView = findViewById(ViewIds.titleText);
        titleView.setTypeface(MainTab.arabicTypeface);
        titleView.setText(offer.title);
        TextView descriptionView = findViewById(ViewIds.descriptionText);
        descriptionView.setTypeface(MainTab.arabicTypeface);
        descriptionView.setText(offer.description);
        TextView pageCountView = findViewById(ViewIds.daysCountText);
        pageCountView.setText("" + offer.pageCount);
        showDaysLeft();

        findViewById(ViewIds.shareButton).setOnClickListener(this);

        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setDrawingCacheBackgroundColor(getColor(ColorResources.highlight));
        setSupportActionBar(toolbar);
        try {
            // A failure while configuring the action bar is printed and the rest of onCreate goes
            // on.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offer details
        final OfferDetailsAdapter adapter = new OfferDetailsAdapter(this, offer,
                offer.offerId, offer.pageCount, imageOptions);
        recyclerView = findViewById(ViewIds.detailsList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // items of view type 1 take the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1)
                    return 2;
                else
                    return 1;
            }
        });

        // Thumbs
        ResultHandler activeOffersHandler = new ResultHandler(ThumbsActivity.this,
                "market_active_offers", Looper.getMainLooper());
        Uri.Builder uriBuilder = new Uri.Builder()
                .appendQueryParameter("md", offer.storeId)
                .appendQueryParameter("en", AppConfig.englishFlag);
        HttpRequestTask task = new HttpRequestTask(activeOffersHandler);
        task.post(AppConfig.baseUrl
                + getResources().getString(StringIds.apiPath)
                + "/andr2023/comp_active_offers.php?", uriBuilder);

        // Created before onCreate returns, so it exists before the share button can be tapped.
        shareHelper = new ShareHelper(this, offer, "ShareFromThumbsActivity");

        // Integer division truncates to whole minutes, so a click 59.9 minutes ago counts as 59.
        // With bannerCooldownMinutes 60, the banner is still withheld.
        long timeInMin = (System.currentTimeMillis() - AppConfig.lastBannerClick) / (60 * 1000);
        // No banner is added when hideBannerOnLongOffers is set and the offer has 6 or more pages. Otherwise
        // it needs offerBannersEnabled and the click cool-down to have passed.
        if (!(AppConfig.hideBannerOnLongOffers && offer.pageCount >= 6)) {
            if (AppConfig.offerBannersEnabled && timeInMin > AppConfig.bannerCooldownMinutes)
                setupBannerAd();
        }

        timeInMin = (System.currentTimeMillis() - AppConfig.lastInterstitialClick) / (60 * 1000);
        // The interstitial is only loaded on visits where offerScreenVisits is a multiple of interstitialInterval. For
        // example, with interstitialInterval 3 it loads at counts 0, 3 and 6. It also needs more than interstitialCooldownMinutes
        // whole minutes since the last interstitial click.
        if (AppConfig.offerScreenVisits % AppConfig.interstitialInterval == 0 && timeInMin > AppConfig.interstitialCooldownMinutes && AppConfig.interstitialEnabled)
            loadInterstitialAd();

        backDispatcher = getOnBackPressedDispatcher();
        // The callback is enabled when it is created and is registered on this activity's
        // dispatcher.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // This runs before offerScreenVisits is incremented, so it tests the same counter value
                // that onCreate used to decide whether to load the interstitial.
                showInterstitialAd();

                AppConfig.offerScreenVisits++;
                finish();
                // The callback is disabled before dispatching again, so the dispatcher skips it
                // and runs the next handler instead of calling it again. It is then enabled once
                // more.
                this.setEnabled(false);
                ThumbsActivity.this.getOnBackPressedDispatcher().onBackPressed();
                this.setEnabled(true);
            }
        };
        backDispatcher.addCallback(backCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the result of ShareHelper's storage request is handled here; other request codes
        // are left to the superclass.
        if (requestCode == ShareHelper.STORAGE_PERMISSION_REQUEST) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                progressDialog = ProgressDialog.show(this, "", "Please Wait..", true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                String image_url = AppConfig.baseUrl
                        + getResources().getString(StringIds.imagePath)
                        + offer.offerId + "/1.jpg";
                // The image is downloaded through a handler keyed "ShareFromThumbsActivity", which
                // dismisses the wait dialog before passing the message on.
                HttpRequestTask loadImage = new HttpRequestTask(new ResultHandler(
                        this, "ShareFromThumbsActivity", Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message m) {
                        // The wait dialog closes once the image or the error arrives.
                        if (m.what != 0) progressDialog.dismiss();
                        super.handleMessage(m);
                    }
                });
                loadImage.loadImage(image_url);
            } else // permission denied
            {
                // When permission is refused, only text is shared, through a plain ACTION_SEND
                // intent.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                shareHelper.shareText(share_intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
