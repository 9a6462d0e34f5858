package app.offers.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.CouponDialog;

import java.util.Vector;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.offers.OfferAdapter;
import model.Coupon;
import model.OfferItem;

/**
 * Staggered grid of the offers of one category loaded from the server.
 */
public class AdsFragment extends Fragment
{
  private RecyclerView recyclerView;
  private OfferAdapter adapter;
  private StaggeredGridLayoutManager layoutManager;
  private View rootView;
  private com.nostra13.universalimageloader.core.DisplayImageOptions config;
  /**
   * Category id for the request in onCreateView; reloadAds takes its own id and leaves this field unchanged.
   */
  String category = "6";

  public static Coupon selectedCoupon;
  public static OfferItem currentAd;

  /**
   * Whether the screen is at least of the large size class.
   * @param context any context
   * @return true for large and bigger screens
   */
  public static boolean isTablet(Context context)
  {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  private Vector items = new Vector();
  private int spanCount = 2;
  private ResultHandler adsHandler = new ResultHandler(this, "Amazon", Looper.getMainLooper());
  /**
   * Position in AppConfig.categoryList of the shown category; OffersTabsFragment sets it and reads it
   * for the tab title.
   */
  int selectedIndex;

  public AdsFragment()
  {
    super();
  }

  public AdsFragment(OffersTabsFragment parent, String cat)
  {
    super();
    category = cat;
    // Kept in the arguments too, so a fragment the system recreates loads the same category.
    Bundle args = new Bundle();
    args.putString("category", cat);
    setArguments(args);
  }

  @Override public void onCreate(Bundle b)
  {
    super.onCreate(b);
    if (getArguments() != null)
      category = getArguments().getString("category");
  }

  /**
   * Needs onCreateView to have run, for recyclerView and config. productList is cleared and a new adapter set
   * at once, so the old offers disappear before the reply arrives.
   */
  public void reloadAds(String category)
  {
    new HttpRequestTask(adsHandler).get(AppConfig.baseUrl + getResources().getString(StringIds.serverBaseUrl) + "ads.php?adsver=2&cat=" + category + "&en=" + AppConfig.englishFlag + "&app=" + getResources().getString(StringIds.appName));
    AppConfig.productList.clear();

    adapter = new OfferAdapter(config, this);
    layoutManager = new StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL);
    layoutManager.scrollToPosition(0);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(LayoutIds.favorites_fragment,container,false);
    AppConfig.applyWindowInsets(rootView);
    recyclerView = rootView.findViewById(ViewIds.recyclerview);
    // spanCount is kept in a field so that reloadAds reuses the column count chosen here.
    if (!isTablet(rootView.getContext())) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        spanCount = 3;
      else
        spanCount = 2;
    }
    else
    {
      spanCount = 3;
    }
    layoutManager = new StaggeredGridLayoutManager(spanCount, LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
    .showImageForEmptyUri(DrawableResources.placeholderImage)
    .showImageOnFail(DrawableResources.fallbackImage)
    .cacheInMemory(false)
    .cacheOnDisk(false)
    .considerExifParams(true)
    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
    .build();
    // Requests only when productList is empty; OffersTabsFragment clears it on each view creation,
    // while other recreated views reuse the loaded offers.
    if(AppConfig.productList.size() == 0)
    {
      new HttpRequestTask(adsHandler).get(AppConfig.baseUrl + getResources().getString(StringIds.serverBaseUrl) + "ads.php?adsver=2&cat="+category+"&en=" + AppConfig.englishFlag + "&app=" + getResources().getString(StringIds.appName));
    }

    adapter = new OfferAdapter(config, this);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    return rootView;
  }

  /**
   * Records are '#'-separated; field 0 is skipped and each offer takes thirteen fields, in the order
   * assigned below. Twenty-seven fields give two offers. Appends without clearing; callers clear the
   * list before requesting.
   */
  public void parseAds(String result)
  {
    try
    {
      String items[] = result.split("#");
      for (int i = 1; i  < items.length; i += 13)
      {
        OfferItem product = new OfferItem();
        product.id = items[i];
        product.title = items[i + 1];
        product.image = items[i + 2];
        product.description = items[i + 3];
        product.link = items[i + 4];
        product.price = items[i + 5];
        product.oldPrice = items[i + 6];
        product.reviewCount = items[i + 7];
        product.store = items[i + 8];
        product.expiry = items[i + 9];
        product.couponId = items[i + 10];
        product.similarLink = items[i + 11];
        product.rating = items[i + 12];
        AppConfig.productList.add(product);
      }
      adapter = new OfferAdapter(config, this);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * Expects at least four '#' fields: field 0 is ignored, then id, title and code. The coupon is
   * stored in the static selectedCoupon before CouponDialog starts.
   */
  public void openCouponDialog(String result) {
    String items[] = result.split("#");
    selectedCoupon = new Coupon();
    selectedCoupon.id = items[1];
    selectedCoupon.title = items[2];
    selectedCoupon.code = items[3];
    Intent i = new Intent(getContext(), CouponDialog.class);
    startActivity(i);
  }
  }
