/*
 * Lists stores from the shared AppConfig.companyList in a three-column grid. It sends a POST only
 * while that list is empty, and a progress bar stays up until loadCompanies fills the list and
 * binds it. When banners are on and the pause after the last click has passed, showBanner adds an
 * AdView that loads once, on the first layout. After a click the banner hides when the pause is
 * positive. The ad view follows the fragment's pause, resume and destroy, and back presses return
 * the activity to its main fragment.
 */
package app.offers.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.offers.StoreAdapter;
import model.StoreItem;

/**
 * Three-column grid of stores, kept in the shared AppConfig.companyList, with an optional banner
 * at the bottom.
 */
public class CompaniesFragment extends Fragment implements View.OnClickListener {

  RecyclerView recyclerView;
  StoreAdapter adapter;
  com.nostra13.universalimageloader.core.DisplayImageOptions config;
  ResultHandler companiesHandler = new ResultHandler(this, "companies", Looper.getMainLooper());
  View rootView;
  private com.google.android.gms.ads.AdView adView;
  private boolean adLoaded = false;

  @Override public void onCreate(Bundle b)
  {
    super.onCreate(b);
    // The callback is added with this fragment as lifecycle owner, so it only acts while the
    // fragment is at least started and is removed when the fragment is destroyed.
    OnBackPressedCallback callback = new OnBackPressedCallback(true){
      @Override public void handleOnBackPressed()
      {
        MainTab.instance.showMainFragment(false);
      }
    };

    requireActivity().getOnBackPressedDispatcher().addCallback(this,callback);
  }


  @Override  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(LayoutIds.companies_layout,container,false);
    AppConfig.applyWindowInsets(rootView);
    try
    {
      // The bar stays visible until the cached list is bound below or loadCompanies finishes; a
      // failure here only prints a stack trace.
      rootView.findViewById(ViewIds.progressBar1).setVisibility(View.VISIBLE);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    recyclerView = rootView.findViewById(ViewIds.companies_recyclerview);
    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
    ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setLayoutManager(mLayoutManager);
    config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageForEmptyUri(DrawableResources.placeholderImage)
            .showImageOnFail(DrawableResources.fallbackImage)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .build();
    // minutes since the last banner click
    long interval = (System.currentTimeMillis() - AppConfig.lastBannerClick) / 60000L;

    //if banners are on and the pause after the last click has passed
    if(AppConfig.bannersEnabled && interval > AppConfig.bannerCooldownMinutes)
      showBanner();

    // companyList is static and shared, so once filled, later views reuse it without another
    // request.
    if(AppConfig.companyList.size() == 0)
    {
      // Crypto state is set up first when randomKey is null or empty, because randomKey is sent as
      // the mz parameter.
      if(AppConfig.randomKey == null || AppConfig.randomKey.length() == 0)
      {
        AppConfig.initCrypto();
      }

      // The three values are collected as query parameters on a Uri.Builder, which is handed to
      // post together with the companies URL.
      Uri.Builder builder = new Uri.Builder()
              .appendQueryParameter("pn", AppConfig.encryptedPackageName)
              .appendQueryParameter("en", AppConfig.englishFlag)
              .appendQueryParameter("mz", AppConfig.randomKey);
      new HttpRequestTask(companiesHandler).post(AppConfig.baseUrl + getResources().getString(StringIds.encyclopedia)+"/andr2023/companies.php?", builder);
    }
    else {
      try
      {
        // With the list already filled, the progress bar is hidden at once and the stored stores
        // are bound without a request.
        rootView.findViewById(ViewIds.progressBar1).setVisibility(View.GONE);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      adapter = new StoreAdapter(config);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    return rootView;
  }


  private com.google.android.gms.ads.AdSize buildAdSize()
  {
    // Converts the screen width from pixels to density-independent units for the adaptive banner:
    // 1080 px at density 3.0 gives 360. The pixels come from MainTab.instance's default display
    // and the density from this fragment's resources.
    DisplayMetrics outMetrics = new DisplayMetrics();
    MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    float widthPixels = outMetrics.widthPixels;
    float density = getResources().getDisplayMetrics().density;
    int adWidth = (int) (widthPixels / density);
    return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
  }

  @Override public void onDestroy() {
    // Each lifecycle call is forwarded to the banner only if showBanner created one; pause runs
    // before super.onPause, while resume runs after super.onResume.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();

    if (adView != null) {
      adView.resume();
    }
  }


  public void showBanner()
  {
    try
    {
      // If the container is missing, addView throws; the exception is printed and recorded, and no
      // banner appears.
      final RelativeLayout containerAd = rootView.findViewById(ViewIds.adLayoutBanner1);

      if(AppConfig.bannersEnabled)
      {
        adView = new com.google.android.gms.ads.AdView(getActivity());
        containerAd.addView(adView);

        // The layout listener is never removed, so adLoaded is what limits loadBanner to one call
        // per fragment instance across repeated layout passes.
        ViewTreeObserver treeObserver = containerAd.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            //load the banner only once
            if(!adLoaded)
            {
              adLoaded = true;
              loadBanner();
            }
          }
        });

        adView.setAdListener(new com.google.android.gms.ads.AdListener(){
          @Override public void onAdLoaded()
          {
            super.onAdLoaded();
            // The container becomes visible only once an ad has actually loaded.
            containerAd.setVisibility(View.VISIBLE);
          }
          @Override public void onAdOpened()
          {
            super.onAdOpened();

            // Only a positive pause stores the click time and hides the banner. onCreateView compares whole
            // minutes since then: with a pause of 30, a banner returns only after 31 full minutes.
            if(AppConfig.bannerCooldownMinutes > 0)
            {
              AppConfig.lastBannerClick = System.currentTimeMillis();
              AppConfig.saveAdClicks(MainTab.instance);
              containerAd.setVisibility(View.GONE);
            }
            // The click is logged whether or not a pause is configured.
            AppConfig.logClick("StoresBanner");
          }
        });
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void loadBanner()
  {
    // Needs the adView from showBanner. The unit id and size are set before loadAd, and the size
    // is measured at the first layout.
    adView.setAdUnitId(AppConfig.bannerId);
    com.google.android.gms.ads.AdSize adSize = buildAdSize();
    adView.setAdSize(adSize);
    // Create an ad request.
    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  @Override public void onClick(View view)
  {
  }

  public void loadCompanies(String result)
  {
    try {
      // The reply is comma-separated: field 0 is skipped, then each store takes an id and a name,
      // so five fields give two stores. With four fields one store is added, then reading index 4
      // throws; the exception is recorded, that store stays in the list, and no new adapter is
      // set.
      String items[] = result.split(",");
      for (int i = 1; i  < items.length; i += 2)
      {
        StoreItem store = new StoreItem();
        store.id = items[i];
        store.name = items[i + 1];
        // Appends without clearing; onCreateView requests only while the list is empty.
        AppConfig.companyList.add(store);
      }

      adapter = new StoreAdapter(config);
      recyclerView.setAdapter (adapter);
      adapter.notifyDataSetChanged();
    }
    catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    try
    {
      // This sits in its own try, so the progress bar is hidden even when parsing failed.
      rootView.findViewById(ViewIds.progressBar1).setVisibility(View.GONE);
    }
    catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }
}
