/*
 * Hosts the offers screen as a ViewPager with an offers tab, a categories tab and, when coupons
 * are enabled, a coupons tab. One AdsFragment is created per instance and kept in a field, and
 * openCategory uses it to switch the category and return to the first tab. The first tab's title
 * follows selectedIndex into AppConfig.categoryList. Tab views are rebuilt on every page change to
 * mark the active tab. Visit counts kept in preferences subscribe the device to messaging topics
 * when they reach set values.
 */
package app.offers.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.offersae.MainTab;

import java.util.Enumeration;

import app.core.AppConfig;
import app.offers.TabPagerAdapter;
import model.CategoryItem;

public class OffersTabsFragment extends Fragment {

  private ViewPager viewPager;
  private TabLayout tabLayout;
  AdsFragment adsFragment;
  private TabPagerAdapter pagerAdapter;
  private int[] tabIcons = new int[] {DrawableResources.offersTabIcon,
                                      DrawableResources.categoriesTabIcon,
                                      DrawableResources.couponsTabIcon};
  public static boolean openCouponsTab = false;
  /**
   * A category id, matched against categoryList ids in onCreateView to choose the first tab's starting
   * category.
   */
  public static String defaultCategory = "6";


  @Override public void onCreate(Bundle b)
  {
    super.onCreate(b);
    // Created once in onCreate rather than in onCreateView, so later views of this fragment reuse
    // the same offers page and its selectedIndex.
    adsFragment = new AdsFragment(this, defaultCategory);
    int cnt = AppConfig.getPrefInt(MainTab.instance, "AffScreen");
    // The topic depends on the stored count before it is incremented: a count of 2 subscribes to
    // AffScreen_3 and a count of 5 to AffScreen_5, and every creation adds one.
    if(cnt == 2)
    {
      FirebaseMessaging messaging = FirebaseMessaging.getInstance();
      messaging.subscribeToTopic("AffScreen_3");
    }
    if(cnt == 5)
    {
      FirebaseMessaging messaging = FirebaseMessaging.getInstance();
      messaging.subscribeToTopic("AffScreen_5");
    }
    AppConfig.savePrefInt(MainTab.instance, "AffScreen", ++cnt);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Emptying the shared offers list here makes AdsFragment request its category again when its
    // view is created.
    AppConfig.productList.clear();
    View view = inflater.inflate(LayoutIds.offers_tab_layout,container,false);

    AppConfig.applyWindowInsets(view);
    viewPager = view.findViewById(ViewIds.viewpager);
    tabLayout = view.findViewById(ViewIds.tabs);
    // The search stops at the first matching id; with no match, selectedIndex keeps its earlier
    // value. With ids 2, 6 and 9 and a default of 6, the index becomes 1.
    if(defaultCategory != null)
    {
      Enumeration<CategoryItem> categories = AppConfig.categoryList.elements();
      int cnt = 0;
      while (categories.hasMoreElements()) {
        CategoryItem category = categories.nextElement();
        if(category.id.equals(defaultCategory))
        {
          adsFragment.selectedIndex = cnt;
          break;
        }
        cnt++;
      }
    }
    pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), MainTab.instance);

    // categoryList must not be empty here, since the first tab's title is read from it.
    pagerAdapter.addTab(adsFragment,AppConfig.categoryList.get(adsFragment.selectedIndex).name, tabIcons[0]);
    // CategoriesFragment receives this fragment so that a picked category reaches openCategory.
    pagerAdapter.addTab(new CategoriesFragment(this), "Categories", tabIcons[1]);
    if(AppConfig.couponsEnabled)
      pagerAdapter.addTab(new CouponsFragment(), "Coupons",tabIcons[2]);

    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Index 2 is the coupons tab, which exists only when couponsEnabled added it above.
    if(openCouponsTab){
      updateTabs(2);
      viewPager.setCurrentItem(2);
      trackCouponsTab();
    }
    else
      updateTabs(0);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1)
      {
      }

      @Override public void onPageScrollStateChanged(int i)
      {
      }

      @Override public void onPageSelected(int position)
      {
        // openCategory changes selectedIndex without touching the title, so the title is refreshed
        // from categoryList whenever a page is selected.
        pagerAdapter.tabTitles.set(0,AppConfig.categoryList.get(adsFragment.selectedIndex).name);
        updateTabs(position);

        if(position == 2)
        {
          trackCouponsTab();
        }
      }
    });

    return view;
  }

  /**
   * Logs an analytics event each time the coupons tab is shown, then applies the same
   * count-and-subscribe rule as onCreate under the Coupons key.
   */
  private void trackCouponsTab() {
    Bundle p = new Bundle();
    MainTab.analytics.logEvent("Coupons", p);
    int cnt = AppConfig.getPrefInt(MainTab.instance, "Coupons");
    if(cnt == 2)
    {
      FirebaseMessaging.getInstance().subscribeToTopic("Coupons_3");
    }
    if(cnt == 5)
    {
      FirebaseMessaging.getInstance().subscribeToTopic("Coupons_5");
    }
    AppConfig.savePrefInt(MainTab.instance, "Coupons", ++cnt);
  }

  private void updateTabs(int index)
  {
    // Every tab is first reset to its inactive view and then the chosen index gets the active one;
    // clearing the custom view first drops the old view before the new one is set.
    for (int i = 0; i < tabLayout.getTabCount(); i++)
    {
      TabLayout.Tab tabAt = tabLayout.getTabAt(i);
      tabAt.setCustomView(null);
      tabAt.setCustomView(pagerAdapter.getInactiveTabView(i));
    }

    TabLayout.Tab tabAt = tabLayout.getTabAt(index);
    tabAt.setCustomView(null);
    tabAt.setCustomView(pagerAdapter.getActiveTabView(index));
  }

  /**
   * index is a position in categoryList; visits are counted per category name as in onCreate, then the
   * first tab reloads with that category's id.
   */
  public void openCategory(int index)
  {
    // Counts and topics are keyed by the category name: for a category named Food, a stored count
    // of 2 subscribes to AffCat_Food_3.
    Bundle p = new Bundle();
    MainTab.analytics.logEvent("AffCat_" + AppConfig.categoryList.get(index).name, p);
    int cnt = AppConfig.getPrefInt(MainTab.instance, "AffCat_" + AppConfig.categoryList.get(index).name);
    if(cnt == 2)
    {
      FirebaseMessaging.getInstance().subscribeToTopic("AffCat_" + AppConfig.categoryList.get(index).name +"_3");
    }
    if(cnt == 5)
    {
      FirebaseMessaging.getInstance().subscribeToTopic("AffCat_" + AppConfig.categoryList.get(index).name +"_5");
    }

    AppConfig.savePrefInt(MainTab.instance, "AffCat_" + AppConfig.categoryList.get(index).name, ++cnt);
    // selectedIndex is set before the reload, so the first tab's title is already correct when the
    // move to tab 0 triggers onPageSelected.
    adsFragment.selectedIndex = index;
    adsFragment.reloadAds(AppConfig.categoryList.get(index).id);
    viewPager.setCurrentItem(0, true);
  }
}
