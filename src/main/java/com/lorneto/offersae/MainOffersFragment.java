/*
 * Runs the offers screen. onCreateView sets up a two-column grid with spacing and a span lookup,
 * pull-to-refresh, share buttons, and either the bottom navigation or a banner. fetchOffers then
 * posts the filter parameters through HttpRequestTask with handler, which is built on this
 * fragment and the main looper. populateOffers splits the '#'-separated response into Offer
 * objects in the shared AppConfig.offerList and installs a fresh MixedOfferAdapter; reloadOffers
 * empties that list and requests again. Back presses, navigation items, sharing and saving the
 * ad-click time all go through MainTab.instance, which must exist whenever these run.
 */
package com.lorneto.offersae;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import model.Offer;
import app.offers.MixedOfferAdapter;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;

/**
 * Offers screen: a two-column grid filled from a '#'-separated server response, plus share
 * buttons, pull-to-refresh and an optional banner shown when the bottom navigation is hidden.
 */
public class MainOffersFragment extends Fragment implements View.OnClickListener, com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener {

    RecyclerView recyclerView;
    /**
     * Null until the first populateOffers, and reloadOffers checks for that.
     */
    MixedOfferAdapter adapter;
    /**
     * Bound to the main looper, so the request result is handled on the UI thread.
     */
    ResultHandler handler = new ResultHandler(this, "MainTab", Looper.getMainLooper());
    /**
     * Kept so that setupSwipeRefresh and showBannerAd can find views after onCreateView has
     * returned.
     */
    View rootView;
    BottomNavigationView bottomNav;
    private ProgressBar progressBar;
    /**
     * Assigned in setupSwipeRefresh. populateOffers calls setRefreshing(false) on it, so a
     * response must not be handled before the view exists.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced on every showBannerAd call; loadBannerAd configures whichever instance is current.
     */
    private com.google.android.gms.ads.AdView bannerAd;
    /**
     * Set on the first global layout, so each banner loads once even though that listener stays
     * attached and fires on every layout pass.
     */
    private boolean adLoaded = false;

    // ── Lifecycle ───────────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled from creation, so back presses while this fragment is active go to MainTab.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainTab.instance.handleBackPress();
            }
        };
        // Registering with this fragment as lifecycle owner makes the callback active only while
        // the fragment is started, and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root.
        rootView = inflater.inflate(LayoutIds.offersFragment, container, false);
        AppConfig.applyWindowInsets(rootView);

        progressBar = rootView.findViewById(ViewIds.progressBar);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        bottomNav = rootView.findViewById(ViewIds.bottomNav);
        bottomNav.setOnItemSelectedListener(this);

        // Two columns, the count the span lookup below and the spacing decoration are written for.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        // 2 dp of spacing with includeEdge set to true gives the outer edges the same width as the
        // gap between the two columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // The lookup reads the adapter field. populateOffers assigns it just before setAdapter, so
        // it is never null once items are laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans both columns, everything else one column
                return (adapter.getItemViewType(position) == 1) ? 2 : 1;
            }
        });

        // Runs before fetchOffers, so swipeRefresh is set before any response can reach
        // populateOffers.
        setupSwipeRefresh();
        // A new request is sent each time the view is created.
        fetchOffers();

        rootView.findViewById(ViewIds.facebookButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.whatsAppButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.twitterButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.googlePlusButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.shareButton).setOnClickListener(this);

        // The banner is only considered when the bottom navigation is hidden. Ad failures are
        // recorded without aborting view creation.
        if (!AppConfig.showBottomNav) {
            // GONE takes the bar out of the layout entirely rather than only hiding it.
            bottomNav.setVisibility(android.view.View.GONE);
            try {
                maybeShowAd();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    // ── Data & UI helpers ───────────────────────────────────────────────

    private void fetchOffers() {
        // Makes sure randomKey is set before it is sent as the "mz" parameter.
        if (AppConfig.randomKey == null || AppConfig.randomKey.length() == 0) {
            AppConfig.initCrypto();
        }

        // Only the query of this builder is filled; the target URL is passed separately to post.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                .appendQueryParameter("ci", AppConfig.selectedCity)
                .appendQueryParameter("filter", AppConfig.selectedFilter)
                .appendQueryParameter("cat", "1")
                .appendQueryParameter("v", AppConfig.appVersion)
                .appendQueryParameter("link", "true")
                .appendQueryParameter("app_name", "yabae")
                .appendQueryParameter("notifid", MainTab.instance.notificationId)
                .appendQueryParameter("en", AppConfig.englishFlag)
                .appendQueryParameter("mz", AppConfig.randomKey);

        // The URL joins baseUrl, the offersPath string resource and a fixed script path.
        new HttpRequestTask(handler).post(AppConfig.baseUrl + getResources().getString(StringIds.offersPath) + "/andr2023/moffers_filter.php", builder);
        // Cleared after the first request so the notification id is sent only once.
        MainTab.instance.notificationId = "";
    }

    /**
     * Rounds to the nearest pixel. For example, 2 dp at density 2.0 is 4 px, and at density 1.5 it
     * is 3 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics()));
    }

    // ── Item spacing & ad logic ─────────────────────────────────────────

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Must match the grid's column count, 2 here, for the column arithmetic below.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Assumes each item takes one span, so a full-width item shifts the column of every
            // later item.
            int column = position % spanCount;

            if (includeEdge) {
                // With spacing 4 and two columns, column 0 gets left 4 and right 2, and column 1
                // gets left 2 and right 4. The middle gap of 2 plus 2 therefore matches both outer
                // edges of 4.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing. Later rows rely on the bottom spacing of
                // the row above.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                // Every item gets bottom spacing, which forms the gap between rows.
                outRect.bottom = spacing;
            } else {
                // Without edges and with spacing 4, column 0 gets left 0 and right 2, and column 1
                // gets left 2 and right 0, so only the inner gap is spaced.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    private com.google.android.gms.ads.AdSize buildAdSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The width comes from MainTab's default display, while the density comes from this
        // fragment's resources.
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp, truncating. For example, 1080 px at density 2.75 gives 392.
        int adWidth = (int) (metrics.widthPixels / getResources().getDisplayMetrics().density);
        // The SDK chooses the banner height for this width in the current orientation.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    private void setupSwipeRefresh() {
        swipeRefresh = rootView.findViewById(ViewIds.swipeRefresh);
        // The refresh indicator keeps spinning until populateOffers turns it off after the next
        // response.
        swipeRefresh.setOnRefreshListener(() -> reloadOffers());
    }

    private void showBannerAd() {
        try {
            LinearLayout bannerLayout = rootView.findViewById(ViewIds.bannerContainer);
            bannerAd = new com.google.android.gms.ads.AdView(getActivity());
            // A recreated view gets a new banner, which loads on its own first layout.
            adLoaded = false;
            // Clearing first keeps a single banner in the container when showBannerAd runs again
            // for a recreated view.
            bannerLayout.removeAllViews();
            bannerLayout.addView(bannerAd);

            // Loading waits for a layout pass of the container, so buildAdSize runs with the
            // banner already attached.
            bannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!adLoaded) {
                        adLoaded = true;
                        loadBannerAd();
                    }
                }
            });

            bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is made visible only after an ad has loaded.
                    bannerLayout.setVisibility(android.view.View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Stores the current time and hides the banner only when a cooldown is
                    // configured. The click is logged in every case.
                    if (AppConfig.bannerCooldownMinutes > 0) {
                        // maybeShowAd compares against this time, so the next view creation skips
                        // the banner until the cooldown has passed.
                        AppConfig.lastBannerClick = System.currentTimeMillis();
                        AppConfig.saveAdClicks(MainTab.instance);
                        bannerLayout.setVisibility(android.view.View.GONE);
                    }
                    AppConfig.logClick("GeneralBanner");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadBannerAd() {
        // The unit id and the size are both set before loadAd, as the ads SDK requires.
        bannerAd.setAdUnitId(AppConfig.bannerId);
        com.google.android.gms.ads.AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void maybeShowAd() {
        // Banners are shown only when MainTab.instance reports portrait orientation.
        if (!MainTab.instance.isLandscape) {
            // Whole minutes elapsed, truncated. Because the comparison is strict, a cooldown of 5
            // needs at least 6 full minutes. A timestamp of 0 always passes.
            long timeSinceLastBannerClick = (System.currentTimeMillis() - AppConfig.lastBannerClick) / 60000L;
            // bannerAdsEnabled is checked together with the elapsed time, so turning it off blocks
            // banners however long ago the last click was.
            if (AppConfig.bannerAdsEnabled && timeSinceLastBannerClick > AppConfig.bannerCooldownMinutes) {
                showBannerAd();
            }
        }
    }

    // ── Navigation & menu ───────────────────────────────────────────────

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuHotDealsOff) {
            // Both hot-deals items pass "6"; only the boolean differs.
            MainTab.instance.openHotDeals(false, "6");
            return true;
        } else if (id == ViewIds.menuHotDealsOn) {
            MainTab.instance.openHotDeals(true, "6");
            return true;
        } else if (id == ViewIds.menuRequestCoupon) {
            MainTab.instance.requestCoupon();
            return true;
        }
        // Returning false leaves any other item unselected in the bottom bar.
        return false;
    }

    // ── Data population ─────────────────────────────────────────────────

    public void populateOffers(String data) {
        try {
            // The adapter is built on this shared list, so clearing it also empties what the
            // adapter holds.
            AppConfig.offerList.clear();
            // The bar is found through the activity here, while reloadOffers uses the progressBar
            // field from this fragment's own view.
            getActivity().findViewById(ViewIds.progressBar).setVisibility(android.view.View.GONE);
            swipeRefresh.setRefreshing(false);
            // Records start at index 1 with 10 fields each, so any text before the first '#' is
            // skipped. For "x#a#b#c#d#e#f#g#h#i#j", split gives 11 pieces and one offer is read. A
            // trailing record with fewer than 10 fields is dropped. Because split removes trailing
            // empty strings, a last record that ends in empty fields is dropped too.
            String[] offers = data.split("#");

            // The i + 9 bound checks that all ten fields of a record exist before any of them is
            // read.
            for (int i = 1; i + 9 < offers.length; i += 10) {
                Offer offer = new Offer();
                offer.offerId = offers[i];
                offer.title = offers[i + 1];
                offer.description = offers[i + 2];
                try {
                    // A non-numeric page count falls back to 1 instead of stopping the parse.
                    offer.pageCount = Integer.parseInt(offers[i + 3]);
                } catch (NumberFormatException nfe) {
                    offer.pageCount = 1;
                }
                offer.imageUrl = offers[i + 4];
                offer.startDate = offers[i + 5];
                offer.endDate = offers[i + 6];
                offer.storeId = offers[i + 7];
                offer.category = offers[i + 8];
                offer.buttonUrl = offers[i + 9];
                AppConfig.offerList.add(offer);
            }

            // A new adapter is made for each response, so the span lookup and reloadOffers always
            // see the latest one.
            adapter = new MixedOfferAdapter(AppConfig.offerList);
            // Setting the adapter triggers layout, which is where the span lookup first reads
            // adapter.
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Also works before any response has been populated, while adapter is still null, so a refresh
     * after a failed first request fetches again.
     */
    public void reloadOffers() {
        try {
            // progressBar is null until onCreateView has run.
            if (progressBar != null) {
                progressBar.setVisibility(android.view.View.VISIBLE);
            }
            AppConfig.offerList.clear();
            if (adapter != null)
                adapter.clearOffers();
            // Without an attached activity nothing is requested, though the list has already been
            // cleared.
            if (getActivity() != null) {
                fetchOffers();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // ── Share buttons ───────────────────────────────────────────────────

    @Override
    public void onClick(View view) {
        // Each platform button shows a toast when shareToInstalledApp returns false.
        int id = view.getId();

        if (id == ViewIds.shareButton) {
            // The general share button goes straight to shareApp, with no fallback message.
            MainTab.instance.shareApp();
        } else if (id == ViewIds.facebookButton) {
            // "face", "what", "twi" and "plus" are the keys that shareToInstalledApp receives for
            // the four platform buttons.
            if (!MainTab.instance.shareToInstalledApp("face")) {
                Toast.makeText(getActivity(), "To use this feature you need to install facebook app first", Toast.LENGTH_LONG).show();
            }
        } else if (id == ViewIds.whatsAppButton) {
            if (!MainTab.instance.shareToInstalledApp("what")) {
                Toast.makeText(getActivity(), "To use this feature you need to install whats app app first", Toast.LENGTH_LONG).show();
            }
        } else if (id == ViewIds.twitterButton) {
            if (!MainTab.instance.shareToInstalledApp("twi")) {
                Toast.makeText(getActivity(), "To use this feature you need to install twitter app first", Toast.LENGTH_LONG).show();
            }
        } else if (id == ViewIds.googlePlusButton) {
            if (!MainTab.instance.shareToInstalledApp("plus")) {
                Toast.makeText(getActivity(), "To use this feature you need to install google plus app first", Toast.LENGTH_LONG).show();
            }
        }
    }
}
