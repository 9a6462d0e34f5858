/*
 * Shows one offer's catalog as a swipeable pager with a page counter, previous/next arrows, a
 * floating action menu, an optional shop button and an optional adaptive banner ad. onCreate reads
 * the Offer and start page from the launching Intent, sends every control's clicks to onClick, and
 * sends a view-count request for the offer. Page movement flows through onPageScrolled and
 * onPageSelected into updatePageArrows and the counter text. Sharing goes through ShareHelper, and
 * a storage permission result comes back to onRequestPermissionsResult, which either downloads the
 * current page image or falls back to sharing text.
 */
package com.lorneto.offersae;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.offers.ui.BaseActivity;
import ui.R;

import adapters.CatalogPagerAdapter;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import core.ShareHelper;

import model.Offer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Acts as its own page-change and click listener, so every pager event and button tap in this
 * screen arrives at the methods below.
 */
public class CatalogActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static CatalogActivity instance;

    Toolbar toolbar;
    ViewPager viewPager;
    FloatingActionMenu fabMenu;
    /**
     * Zero-based page to open first, taken from the "curPageIndex" extra, defaulting to 0.
     */
    public int curPageIndex;

    private Offer offer;

    public ShareHelper shareHelper;

    private AdView adView;
    /**
     * Guards the global layout listener in setupBanner, which fires on every layout pass, so that
     * the ad is requested at most once.
     */
    private boolean adRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        AppConfig.applyWindowInsets(findViewById(R.id.main));

        // Each onCreate replaces this static, so it holds the most recently created catalog screen
        // until that screen is destroyed.
        instance = this;
        AppConfig.catalogVisits++;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.accentColor));
        toolbar.setDrawingCacheBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, and the NullPointerException from the chained calls
        // is caught here instead of stopping onCreate.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false); // remove title text in app bar
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppCompatButton shopButton = findViewById(R.id.shop_btn);

        Intent startIntent = getIntent();
        curPageIndex = startIntent.getIntExtra("curPageIndex", 0);

        offer = (Offer) startIntent.getSerializableExtra("selected_offer");

        // The shop button shows only when buttonUrl is present and is not "0" after trimming, so
        // both " 0 " and a null URL hide it.
        if ((offer != null) && (offer.buttonUrl != null)) {
            if (!offer.buttonUrl.trim().equals("0")) {
                shopButton.setTypeface(MainTab.arabicTypeface);
                shopButton.setText(R.string.shopNow);
                shopButton.setVisibility(View.VISIBLE);
                shopButton.setOnClickListener(this);
            } else {
                shopButton.setVisibility(View.GONE);
            }
        } else {
            shopButton.setVisibility(View.GONE);
        }

        findViewById(R.id.prevPage).setOnClickListener(this);
        findViewById(R.id.nextPage).setOnClickListener(this);
        findViewById(R.id.closeShopButton).setOnClickListener(this);

        findViewById(R.id.back_fab).setOnClickListener(this);
        findViewById(R.id.fabOffers).setOnClickListener(this);
        findViewById(R.id.fabShare).setOnClickListener(this);

        AppCompatButton shareButton = findViewById(R.id.fabAppendImage1);
        shareButton.setTypeface(MainTab.arabicTypeface);
        findViewById(R.id.fabAppendImage1).setOnClickListener(this);

        findViewById(R.id.shop_btn).setOnClickListener(this);

        FloatingActionButton titleFabButton = findViewById(R.id.fabOffers);
        // From here on offer is used without a null check, so onCreate needs a "selected_offer"
        // extra holding an Offer.
        titleFabButton.setLabelText(offer.title + " Offers");

        TextView pageCounterText = findViewById(R.id.pageCounterText);
        pageCounterText.setTypeface(MainTab.arabicTypeface);

        // The adapter receives the page count and offer id so it can build each page from them.
        final CatalogPagerAdapter adapter = new CatalogPagerAdapter(this, offer.pageCount, offer.offerId);

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curPageIndex);

        // A single-page catalog has nothing to page through, so the arrow and counter controls are
        // hidden.
        if (offer.pageCount == 1) {
            findViewById(R.id.pageControls).setVisibility(View.GONE);
        }

        // Whole minutes since the last banner click, e.g. a click 90.5 minutes ago gives 90. The
        // banner is set up only when this exceeds bannerCooldownMinutes.
        long minutesSinceBannerClick = (System.currentTimeMillis() - AppConfig.lastBannerClick) / (60 * 1000);

        if (AppConfig.catalogBannerEnabled && minutesSinceBannerClick > AppConfig.bannerCooldownMinutes) {
            setupBanner();
        }

        fabMenu = findViewById(R.id.right_fabs);
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    findViewById(R.id.largeText).setVisibility(View.VISIBLE);
                    fabMenu.setAlpha(1f);
                } else {
                    findViewById(R.id.largeText).setVisibility(View.GONE);
                    fabMenu.setAlpha(0.6f);
                }
            }
        });

        // Reports a view of this offer to the server; the handler gets no tag or context, only the
        // main looper.
        String viewsUrl = AppConfig.baseUrl + getResources().getString(R.string.api_path) + "/andr2023/offviews.php?d=" + offer.offerId;
        new HttpRequestTask(new ResultHandler(Looper.getMainLooper())).get(viewsUrl);

        TextView pageCounter = findViewById(R.id.pageCounterText);
        // onPageScrolled rewrites this text whenever the pager scrolls.
        pageCounter.setText("1 / " + offer.pageCount);

        shareHelper = new ShareHelper(this, offer, "ShareFromCatalogActivity");

        // The first back press while the menu is open only closes the menu. Otherwise the callback
        // disables itself and re-dispatches the press, so the next handler in the dispatcher, by
        // default finishing the activity, runs instead of looping back here.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                } else {
                    setEnabled(false);
                    CatalogActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the banner only on screens larger than small: it adds a fresh AdView to adLayout,
     * defers the ad request until the layout has a width, and reveals adLayout only when an ad
     * loads. Any exception is printed and the screen carries on without a banner.
     */
    private void setupBanner() {
        try {

            // No banner on small screens
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                return;
            }

            LinearLayout adLayout = findViewById(R.id.adLayout);
            adView = new AdView(this);
            adLayout.addView(adView);
            ViewTreeObserver layoutObserver = adLayout.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // the ad size depends on the laid-out width, so request only once after layout
                    if (!adRequested) {
                        adRequested = true;
                        requestBannerAd();
                    }
                }
            });

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    // Only with a positive bannerCooldownMinutes is the click time saved and the banner hidden,
                    // which starts the cool-down checked in onCreate. The click is logged in
                    // either case.
                    if (AppConfig.bannerCooldownMinutes > 0) {
                        AppConfig.lastBannerClick = System.currentTimeMillis();
                        AppConfig.saveAdClicks(MainTab.instance);
                        adLayout.setVisibility(View.GONE);
                    }

                    AppConfig.logClick("CatalogBanner");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit id and size have to be set on the AdView before loadAd is called.
     */
    private void requestBannerAd() {
        adView.setAdUnitId(AppConfig.bannerId);

        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        updatePageArrows(position);
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last one; with 5 pages,
     * position 0 hides prev and position 4 hides next, and with 1 page both are hidden.
     */
    private void updatePageArrows(int position) {
        if (position == 0) {
            findViewById(R.id.prevPage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.prevPage).setVisibility(View.VISIBLE);
        }

        if (position == offer.pageCount - 1) {
            findViewById(R.id.nextPage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.nextPage).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // While dragging, position is the page at the left edge, so both arrows and the counter
        // follow the page being left until the swipe settles.
        updatePageArrows(position);

        final TextView pageCounter = findViewById(R.id.pageCounterText);
        // The counter is one-based; position 2 of 7 shows "3 / 7".
        int page = position + 1;
        pageCounter.setText(page + " / " + offer.pageCount);
    }

    public void nextPage(View view) {
        if (viewPager.getCurrentItem() < offer.pageCount) {
            // Moves one page forward with a smooth scroll.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    public void prevPage(View view) {
        // Stops at page 0, so the first page never scrolls backwards.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onClick(View v) {

        // Any tap first closes an open action menu, then runs its own action.
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
        }

        final int vId = v.getId();
        if (vId == R.id.back_fab) {
            finish();
        } else if (vId == R.id.prevPage) {
            prevPage(v);
        } else if (vId == R.id.nextPage) {
            nextPage(v);
        } else if (vId == R.id.closeShopButton) {
            // Looking the close button up from itself returns the clicked view, so the tapped
            // button hides itself.
            View closeButton = v.findViewById(R.id.closeShopButton);
            closeButton.setVisibility(View.GONE);
        } else if (vId == R.id.fabShare || vId == R.id.fabAppendImage1) {
            // Image names are the one-based page number under the offer's folder, so item 0 of
            // offer 42 gives ".../42/1.jpg" after images_root_path.
            String url = AppConfig.baseUrl + getResources().getString(R.string.images_root_path) + offer.offerId + "/" + (viewPager.getCurrentItem() + 1) + ".jpg";

            // API level 29 is Android 10, so older systems take the legacy sharing path.
            if (Build.VERSION.SDK_INT < 29) {
                shareHelper.shareImageLegacy(url);
            } else {
                shareHelper.shareImage(url);
            }

        } else if (vId == R.id.shop_btn) {
            openAffiliateLink();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.75 gives 392 dp.
     */
    private AdSize buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthPixels = displayMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Opens the shop URL in any app that handles it, and silently skips the open when none does.
     * The click counter request is sent whether or not an app opened, and its exceptions are
     * swallowed.
     */
    private void openAffiliateLink() {

        final Uri uri = Uri.parse(offer.buttonUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }

        try {
            HttpRequestTask httpRequestTask = new HttpRequestTask(
                    new ResultHandler(Looper.getMainLooper()));
            httpRequestTask.get(AppConfig.baseUrl + getResources().getString(R.string.api_path) + "/andr2023/afflink_counter.php?d=" + offer.offerId);
        } catch (Exception e) {
            // ignore any exception here
        }
    }

    /**
     * Handles the storage permission that ShareHelper asks for. When it is granted, a cancelable
     * wait dialog opens and the current page image is downloaded through a ResultHandler tagged
     * "ShareFromCatalogActivity".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ShareHelper.STORAGE_PERMISSION_REQUEST: {
                // An empty grantResults array, as after a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    Dialog progress = ProgressDialog.show(this, "", "Please Wait..", true);
                    progress.setCancelable(true);
                    progress.show();

                    String url = AppConfig.baseUrl + getResources().getString(R.string.images_root_path) + offer.offerId + "/" + (viewPager.getCurrentItem() + 1) + ".jpg";
                    new HttpRequestTask(new ResultHandler(this, "ShareFromCatalogActivity", Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message m) {
                            // The wait dialog closes once the image or the error arrives.
                            if (m.what != 0) progress.dismiss();
                            super.handleMessage(m);
                        }
                    }).loadImage(url);

                } else {

                    // Without storage access no image can be saved, so only text is shared.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    shareHelper.shareText(i);

                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer catalog screen may already have replaced instance, so the static is cleared only
        // when it still points at this one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

}
