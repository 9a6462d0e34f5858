/*
 * Shows all coupons in a staggered grid and requests the full list again on every view creation.
 * An adapter is bound at once, and parseCoupons then clears the shared AppConfig.couponList,
 * refills it from the '#'-separated reply and binds a fresh adapter. The column count depends on
 * screen size and orientation, and back presses return the activity to its main fragment.
 */
package app.offers.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.offers.CouponAdapter;
import model.Coupon;

/**
 * Staggered grid of all coupons loaded from the server.
 */
public class CouponsFragment extends Fragment {

  View rootView;
  private RecyclerView recyclerView;
  private StaggeredGridLayoutManager layoutManager;
  private CouponAdapter adapter;
  private com.nostra13.universalimageloader.core.DisplayImageOptions config;

  /**
   * Whether the screen is at least of the large size class.
   * @param context any context
   * @return true for large and bigger screens
   */
  public static boolean isTablet(Context context)
  {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  private ResultHandler couponsHandler = new ResultHandler(this, "all_coupons", Looper.getMainLooper());

  public CouponsFragment()
  {
    super();
  }

  @Override public void onCreate(Bundle b)
  {
    super.onCreate(b);
    // The callback is registered with this fragment as owner, so it only acts while the fragment
    // is at least started.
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
    config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageForEmptyUri(DrawableResources.placeholderImage)
            .showImageOnFail(DrawableResources.fallbackImage)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
            .build();
    rootView = inflater.inflate(LayoutIds.favorites_fragment,container,false);
    AppConfig.applyWindowInsets(rootView);

    recyclerView = rootView.findViewById(ViewIds.recyclerview);
    int spanCount;
    // Phones get two columns in portrait and three in landscape; large screens always get three.
    if (!isTablet(rootView.getContext()))
    {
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
    layoutManager.scrollToPosition(0);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // There is no empty-list check here, unlike the store and offer screens, so each view creation
    // sends this request.
    String url = AppConfig.baseUrl + getResources().getString(StringIds.serverBaseUrl) + "coupons.php?en=" + AppConfig.englishFlag + "&app=" + getResources().getString(StringIds.appName);
    new HttpRequestTask(couponsHandler).get(url);

    // An adapter is set before the reply arrives; parseCoupons sets a fresh one after filling
    // AppConfig.couponList.
    adapter = new CouponAdapter(config, this);
    recyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    return rootView;
  }


  /**
   * Records are '#'-separated; field 0 is skipped and each coupon takes six fields: id, title,
   * image, url, code, highlighted (1). Thirteen fields give two coupons. An incomplete trailing record throws,
   * keeping the coupons added before it and the old adapter.
   */
  public void parseCoupons(String result)
  {
    try
    {
      // Clearing first makes each reply replace the previous coupons instead of adding to them.
      AppConfig.couponList.clear();
      String items[] = result.split("#");
      for (int i = 1; i  < items.length; i += 6)
      {
        Coupon c = new Coupon();
        c.id = items[i];
        c.title = items[i + 1];
        c.image = items[i + 2];
        c.url = items[i + 3];
        c.code = items[i + 4];
        // Only the exact string 1 marks a coupon as highlighted; any other value, including 1 with
        // surrounding spaces, gives false.
        c.highlighted = items[i + 5].equals("1");
        AppConfig.couponList.add(c);
      }
      // A new adapter, rather than a notify on the old one, binds the refilled list.
      adapter = new CouponAdapter(config, this);
      recyclerView.setAdapter (adapter);
      adapter.notifyDataSetChanged();
    }
    catch (Exception e)
    {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }
  }
}
