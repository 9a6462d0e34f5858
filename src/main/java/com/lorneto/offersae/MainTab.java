/*
 * Hosts the app's main screen: it swaps fragments in the fragCont container, keeps the toolbar
 * icons and the mainBar strip in step with which screen is shown, and runs a side drawer, a row of
 * filter buttons and a toolbar city spinner. Settings live mostly in static AppConfig fields and
 * in static fields here (instance, analytics, imageLoader, arabicTypeface) that other code can
 * reach. onCreate must run first: it sets up analytics, the layout, the first fragment, the drawer
 * and a timer that fills the city spinner once the options menu exists. Back presses lead to a
 * chain of exit dialogs, and a language change restarts the app through SplashActivity.
 */
package com.lorneto.offersae;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.LocaleContextWrapper;
import app.core.ResultHandler;
import model.DrawerItem;
import model.City;
import model.Coupon;
import model.FilterOption;
import app.offers.AffiliateParamsHook;
import app.offers.ChoiceListAdapter;
import app.offers.DrawerAdapter;
import app.offers.ui.AdsFragment;
import app.offers.ui.BaseActivity;
import app.offers.ui.CompaniesFragment;
import app.offers.ui.CouponFragment;
import app.offers.ui.CouponsFragment;
import app.offers.ui.OffersTabsFragment;
import ui.R;
import app.offers.ui.SettingsFragment;

/**
 * Also serves as the click listener for its own buttons, as the listener for review dialog answers
 * and as the listener for language sheet choices.
 */
public class MainTab extends BaseActivity implements View.OnClickListener, angtrim.com.fivestarslibrary.NegativeReviewListener, angtrim.com.fivestarslibrary.ReviewListener, LanguageSheet.LanguageListener {

	/**
	 * Set to the running activity in onCreate; dialogs and the city spinner use it to finish the
	 * activity or open preferences.
	 */
	public static MainTab instance;
	public static Typeface arabicTypeface;
	/**
	 * Stays null if initImageLoader fails.
	 */
	public static com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Assigned in initFirebase; every logEvent call here assumes it is set.
	 */
	public static FirebaseAnalytics analytics;
	MainOffersFragment mainFragment;
	public androidx.fragment.app.FragmentManager fragmentManager;
	Toolbar toolbar;
	Spinner citySpinner;
	ListView drawerList;
	/**
	 * Taken from the launching intent's "notificationid" extra; becomes "" when that extra is
	 * missing.
	 */
	String notificationId = "";

	private DrawerLayout drawerLayout;
	private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
	RelativeLayout drawerContent;

	Menu menu;
	String selectedCityId = "";
	/**
	 * Holds every filter button in the order it was created, so resetFilterButtons can clear the
	 * highlight on all of them.
	 */
	private Vector filterButtons = new Vector();
	/**
	 * One field is shared by the email, newsletter and group join dialogs, so it refers only to
	 * the most recently created dialog.
	 */
	AlertDialog dialog;
	boolean isLandscape = false;
	public int selectedTabIndex = 2;
	TimerTask refreshTask;
	Timer timer;
	ArrayList drawerItems = new ArrayList();
	/**
	 * Starts at 0, so the first back press on the main tab always shows the "press again" toast.
	 */
	private long lastBackPressTime;
	private Toast toast;
	String cityName = "";
	/**
	 * Tells handleBackPress whether a back press should return to the main fragment or start the
	 * exit flow.
	 */
	boolean isMainTabShown = true;

	/**
	 * Any exception is swallowed, for example when menu is still null before onCreateOptionsMenu
	 * has run. The mainBar is hidden before the menu is touched, so it still disappears in that
	 * case.
	 */
	void hideMainBar() {
		try {
			isMainTabShown = false;
			findViewById(R.id.mainBar).setVisibility(View.GONE);
			menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main);
			menu.findItem(R.id.menuCompanies).setIcon(R.drawable.menu_store);
		} catch (Exception e) {
		}
	}

	/**
	 * popBackStackImmediate with flag 0 pops down to the entry named "MainFragment" and keeps that
	 * entry on top. A new MainOffersFragment is committed only when no such entry exists. force
	 * picks the plain home icon instead of the highlighted one. menu must already be non-null
	 * here.
	 */
	public void showMainFragment(boolean force) {
		if (mainFragment != null) {
			mainFragment.bottomNav.getMenu().getItem(0).setChecked(true);
		}
		MainTab.this.findViewById(R.id.mainBar).setVisibility(View.VISIBLE);
		isMainTabShown = true;
		menu.findItem(R.id.menuCompanies).setIcon(R.drawable.menu_store);
		menu.findItem(R.id.menuCoupons).setIcon(R.drawable.menu_coupon);
		if (!force) {
			menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main_hover);
		} else {
			menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main);
		}
		if (!fragmentManager.popBackStackImmediate("MainFragment", 0)) {
			mainFragment = new MainOffersFragment();
			fragmentManager.beginTransaction().replace(R.id.fragCont, mainFragment).addToBackStack("MainFragment").commit();
		}
	}

	/**
	 * Every call adds a new "Stores" entry to the back stack and highlights only the stores icon.
	 * menu must already be non-null.
	 */
	public void showStoresFragment() {
		isMainTabShown = false;
		findViewById(R.id.mainBar).setVisibility(View.GONE);
		CompaniesFragment storesFragment = new CompaniesFragment();
		fragmentManager.beginTransaction().replace(R.id.fragCont, storesFragment).addToBackStack("Stores").commit();
		menu.findItem(R.id.menuCompanies).setIcon(R.drawable.menu_store_hover);
		menu.findItem(R.id.menuCoupons).setIcon(R.drawable.menu_coupon);
		menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main);
	}

	/**
	 * Works like showStoresFragment, but adds a "Coupons" back stack entry and highlights only the
	 * coupons icon.
	 */
	public void showCouponsFragment() {
		isMainTabShown = false;
		findViewById(R.id.mainBar).setVisibility(View.GONE);
		CouponsFragment couponsFragment = new CouponsFragment();
		fragmentManager.beginTransaction().replace(R.id.fragCont, couponsFragment).addToBackStack("Coupons").commit();
		menu.findItem(R.id.menuCoupons).setIcon(R.drawable.menu_coupon_hover);
		menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main);
		menu.findItem(R.id.menuCompanies).setIcon(R.drawable.menu_store);
	}

	void onDrawerItemSelected(long position, long rowId) {
		// without the coupons entry the drawer rows after "stores" are shifted by one
		if (!AppConfig.couponsEnabled && position > 2) {
			position = position + 1;
		}
		// Cases follow the numbers the drawer uses when coupons are shown. For example, with
		// coupons disabled, drawer row 3 becomes 4 and opens SettingsFragment.
		switch ((int) position) {
			case 0:
				LanguageSheet lang = new LanguageSheet(this);
				lang.show(getSupportFragmentManager(), LanguageSheet.class.getName());

				break;
			case 1:
				showMainFragment(false);
				// Starts a new timer so the city spinner is refilled after returning to the main
				// fragment.
				startCitySpinnerTimer();
				break;
			case 2:
				showStoresFragment();
				break;
			case 3:
				showCouponsFragment();
				break;
			case 4:
				hideMainBar();
				SettingsFragment fragment = new SettingsFragment();
				fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.fragCont, fragment).addToBackStack("Settings").commit();
				break;
			case 5:
				openAppInStore();
				break;
			case 6:
				analytics.logEvent("AppShare", null);
				shareApp();
				break;
			case 7:
				openDeveloperPage();
				break;
			case 8:
				hideMainBar();
				AboutUsFragment aboutFragment = new AboutUsFragment();
				fragmentManager.beginTransaction().replace(R.id.fragCont, aboutFragment).addToBackStack("aboutUsFragment").commit();
				break;
		}
		// The drawer is closed after every choice, including positions that match no case.
		drawerLayout.closeDrawer(drawerContent);
	}

	/**
	 * Tries the store app's market: URI first and falls back to the web listing. The fallback
	 * startActivity is not inside the try, so its own ActivityNotFoundException would propagate.
	 */
	void openAppInStore() {
		String packageName = this.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + packageName);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Make sure there is an app that can open this
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException anf) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * The fallback opens this app's own web listing, not the search, so packageName is used only
	 * there.
	 */
	public void openDeveloperPage() {
		String packageName = this.getPackageName();
		Uri uri = Uri.parse("market://search?q=pub:ExampleDeals");

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Make sure there is an app that can open this
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException anf) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	void openPrivacyPolicy() {
		String packageName = this.getPackageName();
		Uri uri = Uri.parse("http://publisher.example/privacy/exampledeals2025.html");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Make sure there is an app that can open this
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException anf) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Subscribes the device to the "global" messaging topic, registers AffiliateParamsHook as the
	 * click listener for in-app messages, and sets the shared analytics instance. onCreate calls
	 * this before any code that logs events.
	 */
	private void initFirebase() {

		// subscribe to global topic
		FirebaseMessaging.getInstance().subscribeToTopic("global");

		AffiliateParamsHook affProvider = new AffiliateParamsHook();
		FirebaseInAppMessaging.getInstance().addClickListener(affProvider);
		analytics = FirebaseAnalytics.getInstance(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu_new, menu);
		this.menu = menu;
		citySpinner = (Spinner) menu.findItem(R.id.menuCitySpinner).getActionView();
		this.menu.findItem(R.id.menuMain).setIcon(R.drawable.menu_main_hover);

		MenuItem whatsappItem = menu.findItem(R.id.whatsapp);
		// Only makes the item visible; when the flag is off, the item keeps whatever visibility
		// the menu XML gives it.
		if (AppConfig.whatsappJoinEnabled) {

			whatsappItem.setVisible(true);
		}

		MenuItem couponsItem = menu.findItem(R.id.menuCoupons);
		if (!AppConfig.couponsEnabled) {
			couponsItem.setVisible(false);
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}


	private void exitApp() {

		try {

			// imageLoader stays null if initImageLoader failed. instance is normally this activity, so
			// finish() may run twice. Any exception is swallowed.
			if(imageLoader !=null)
				imageLoader.stop();
			if (instance != null)
				instance.finish();
			finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Builds one button for a filter option, labelled with englishName or name depending on
	 * AppConfig.englishMode. Margins and padding are raw pixel values, not dp.
	 */
	private Button createFilterButton(FilterOption opt) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(3, 4, 3, 4);
		final Button button = new Button(this.getBaseContext());

		button.setBackgroundResource(R.drawable.secondbtnbackground);
		button.setTypeface(arabicTypeface);

		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		button.setPadding(5, 0, 5, 0);
		button.setLayoutParams(params);
		button.setAllCaps(false);
		if (AppConfig.englishMode)
			button.setText(opt.englishName);
		else
			button.setText(opt.name);
		final FilterOption filter = opt;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only one filter button is highlighted at a time. The chosen filter id is stored
				// in AppConfig.selectedFilter before the offers reload.
				resetFilterButtons();
				button.setBackgroundResource(R.drawable.sixthbtnbackground);
				button.setTextColor(Color.BLACK);
				AppConfig.selectedFilter = filter.id;
				Bundle bundle = new Bundle();
				bundle.putString("FilterID", AppConfig.selectedFilter);
				analytics.logEvent("Filter", bundle);
				// mainFragment must be non-null here; it is set in onCreate and replaced in
				// showMainFragment.
				mainFragment.reloadOffers();

			}
		});
		return button;
	}

	/**
	 * Puts every button back to the unselected background and white text.
	 */
	private void resetFilterButtons() {

		for (Enumeration enu = filterButtons.elements(); enu.hasMoreElements(); ) {
			Button btn = (Button) enu.nextElement();
			btn.setBackgroundResource(R.drawable.secondbtnbackground);
			btn.setTextColor(Color.WHITE);

		}
	}

	/**
	 * Returns true when the dialog is shown, which ends the exit chain in handleBackPress; its
	 * buttons then finish the activity.
	 */
	private boolean showEmailRegistrationDialog() {
		// shown on the 2nd exit and then on every 4th one
		if (AppConfig.newsletterEnabled && AppConfig.newsletterCount != -1 && AppConfig.newsletterCount != 0 && (AppConfig.newsletterCount == 2 || AppConfig.newsletterCount % 4 == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Get the layout inflater
			ViewGroup content = findViewById(android.R.id.content);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogView = inflater
					.inflate(R.layout.email_dialog, content, false);
			final EditText emailInput = dialogView
					.findViewById(R.id.editText1);
			final View submitBtn = dialogView
					.findViewById(R.id.actionBtn);
			final View skipBtn = dialogView
					.findViewById(R.id.btnExit);
			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String email = emailInput.getText().toString();
					// An invalid address keeps the dialog open and shows the textView2 message
					// instead.
					if (isValidEmail(email)) {
						dialog.hide();
						Uri.Builder builder = new Uri.Builder()
								.appendQueryParameter(
										"email",
										emailInput.getText().toString());

						// The server reply is handed to ResultHandler under the tag
						// "registerEmail" on the main looper.
						HttpRequestTask registerTask = new HttpRequestTask(
								new ResultHandler(MainTab.instance,
										"registerEmail",
										Looper.getMainLooper()));
						registerTask.post(AppConfig.baseUrl + getResources().getString(R.string.apiPath) + "/andr2023/email_reg.php", builder);
					} else
						dialogView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);

				}
			});
			skipBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.hide();
					MainTab.instance.finish();

				}
			});
			builder.setView(dialogView);
			dialog = builder.create();
			dialog.show();
			return true;
		} else
			return false;

	}

	/**
	 * Negative answers go to onNegativeReview, which does nothing, while other answers go to
	 * onReview or onReviewLater.
	 */
	private boolean showRatingDialog() {
		angtrim.com.fivestarslibrary.FiveStarsDialog rate = new angtrim.com.fivestarslibrary.FiveStarsDialog(this, "feedback@publisher.example");
		rate.setRateText(getString(R.string.rate_it))
				.setTitle(getString(R.string.rate_message))
				.setForceMode(false).setUpperBound(4).setNegativeReviewListener(this).setReviewListener(this)
				.setStarColor(Color.rgb(252, 185, 0));

		// A true result stops the exit chain. The callbacks onReview and onReviewLater below log the
		// answer and then finish.
		return rate.showAfter(5);
	}

	/**
	 * Initialises the global image loader with default settings and empties its disk and memory
	 * caches on every launch.
	 */
	private void initImageLoader() {
		// Failures are only printed, leaving imageLoader unset. exitApp checks for that.
		try {

			com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this.getApplicationContext())
					.build();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a popup anchored to overflowBtn; every click returns true, so the click is always
	 * treated as handled.
	 */
	private void showOverflowMenu() {
		LinearLayout overflowBtn = findViewById(R.id.overflowBtn);
		PopupMenu popupMenu = new PopupMenu(this, overflowBtn);
		popupMenu.getMenuInflater().inflate(R.menu.main_over, popupMenu.getMenu());
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// This check stands apart from the chain below; the share item matches
						// none of the later ids, so it only shares.
						if (item.getItemId() == R.id.shareApp)
							shareApp();

						if (item.getItemId() == R.id.developerPg)
							openDeveloperPage();
						else if (item.getItemId() == R.id.rateMe)
							openAppInStore();

						else if (item.getItemId() == R.id.about) {
							hideMainBar();
							AboutUsFragment about = new AboutUsFragment();
							fragmentManager.beginTransaction().replace(R.id.fragCont, about).addToBackStack("aboutUsFragment").commit();
						}
						return true;
					}
				});

		popupMenu.show();
	}

	/**
	 * Adds one button per entry of AppConfig.filterList, in that list's order, to filterContainer
	 * and to filterButtons. Must run after arabicTypeface is loaded, because createFilterButton
	 * uses it.
	 */
	private void addFilterButtons() {
		LinearLayout filterContainer = findViewById(R.id.filterContainer);
		Button opBtn = null;
		int counter = 0;
		for (Enumeration en = AppConfig.filterList.elements(); en
				.hasMoreElements(); ) {
			FilterOption opt = (FilterOption) en.nextElement();
			opBtn = createFilterButton(opt);
			// The first option starts highlighted, but selectedFilter is not changed to match it.
			if (counter == 0) {
				opBtn.setBackgroundResource(R.drawable.sixthbtnbackground);
				opBtn.setTextColor(Color.BLACK);
			}
			filterButtons.add(opBtn);
			filterContainer.addView(opBtn);
			counter++;
		}

	}

	/**
	 * Called once from onCreate. Each call appends to drawerItems without clearing it.
	 */
	private void setupDrawer() {

		drawerItems.add(new DrawerItem(getString(R.string.lang), " Arabic",
				R.drawable.flag_uae, 0));
		drawerItems.add(new DrawerItem(getString(R.string.drawerHome), "",
				R.drawable.drawerall, 1));
		drawerItems.add(new DrawerItem(getString(R.string.drawerStores), "",
				R.drawable.drawerstore, 2));
		// Leaving this row out moves every later row up by one; onDrawerItemSelected shifts those
		// positions back.
		if (AppConfig.couponsEnabled)
			drawerItems.add(new DrawerItem(getString(R.string.drawerCoupons), "",
					R.drawable.menu_coupon_hover, 3));
		drawerItems.add(new DrawerItem(getString(R.string.drawerSavedOffers),
				"", R.drawable.savedoffers, 4));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_rate_us), "",
				R.drawable.drawerrate, 5));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_share), "",
				R.drawable.drawershare, 6));
		drawerItems.add(new DrawerItem(
				getString(R.string.drawerAuthorPage), "",
				R.drawable.drawerauthor, 7));
		drawerItems.add(new DrawerItem(getString(R.string.drawerSettings),
				"", R.drawable.drawersettings, 8));

		drawerLayout = findViewById(R.id.drawerLayout);
    drawerContent = findViewById(R.id.drawerContent);
    // Both lines are indented with spaces, unlike the tabs used in the rest of the file.
    AppConfig.applyWindowInsets(drawerContent);
		drawerList = findViewById(R.id.drawerList);

		DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				onDrawerItemSelected(position, id);

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Each share button passes a lowercase key to
		// shareToInstalledApp and shows a toast if nothing matches.
		if (v.getId() == R.id.btnCompanies) {
			Intent storesIntent = new Intent(this, CompaniesFragment.class);
			this.startActivity(storesIntent);
		} else if (v.getId() == R.id.overflowBtn)
			showOverflowMenu();
		else if (v.getId() == R.id.llShare) {
		} else if (v.getId() == R.id.btnShareApp) {
			shareApp();
		} else if (v.getId() == R.id.btnShareFb) {
			if (!shareToInstalledApp("face"))
				Toast.makeText(
						MainTab.this,
						"To use this feature you need to install facebook app first",
						Toast.LENGTH_LONG).show();
		} else if (v.getId() == R.id.btnShareGooglePlus) {
			if (!shareToInstalledApp("plus"))
				Toast.makeText(
						MainTab.this,
						"To use this feature you need to install google plus app first",
						Toast.LENGTH_LONG).show();
		} else if (v.getId() == R.id.btnShareTwitter) {

			if (!shareToInstalledApp("twi"))
				Toast.makeText(
						MainTab.this,
						"To use this feature you need to install twitter app first",
						Toast.LENGTH_LONG).show();
		} else if (v.getId() == R.id.btnShareWhatsapp) {
			if (!shareToInstalledApp("what"))
				Toast.makeText(
						MainTab.this,
						"To use this feature you need to install whats app app first",
						Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Lists every activity that takes a plain-text ACTION_SEND and picks the first one whose
	 * lowercased package name or activity name contains subject. It then shares the store link
	 * through a chooser limited to that package. Returns false when the list is empty or nothing
	 * matches.
	 */
	boolean shareToInstalledApp(String subject) {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		String playStoreLink = "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		List<ResolveInfo> resInfoList = this.getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfoList.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfoList) {
				Log.i("resInfo", resolveInfo.activityInfo.name.toLowerCase()
						+ "Pack= "
						+ resolveInfo.activityInfo.packageName.toLowerCase());
				if (resolveInfo.activityInfo.packageName.toLowerCase()
						.contains(subject)
						|| resolveInfo.activityInfo.name.toLowerCase()
						.contains(subject)) {
					share.putExtra(Intent.EXTRA_SUBJECT, getResources()
							.getString(R.string.share_text_subject));
					share.putExtra(Intent.EXTRA_TEXT,
							getResources().getString(R.string.share_text) + " "
									+ playStoreLink);
					share.setPackage(resolveInfo.activityInfo.packageName);
					startActivity(Intent.createChooser(share, "Select"));
					return true;
				}
			}

		}
		return false;
	}

	@Override
	public void onNegativeReview(int rating) {

	}

	@Override
	protected void attachBaseContext(Context base) {
		String lang = (AppConfig.englishMode) ? "en-US" : "ar";
		super.attachBaseContext(LocaleContextWrapper.wrap(base, new Locale(lang)));
	}

	@Override
	public void onReview(int rating) {
		Bundle bundle = new Bundle();
		bundle.putInt("Review", rating);
		// The event name includes the rating, for example a rating of 3 logs "Exit_Reviews_3".
		analytics.logEvent("Exit_Reviews_" + rating, bundle);
		finish();

	}

	@Override
	public void onReviewLater() {
		Bundle bundle = new Bundle();
		bundle.putInt("Review", -1);
		analytics.logEvent("Exit_Reviews_later", bundle);
		finish();
	}

	/**
	 * Called from the timer thread. While menu is null it returns before reaching timer.cancel(),
	 * so the timer keeps retrying until the options menu exists. Once it gets past that check, it
	 * posts the spinner update to the UI thread and cancels the timer, so each timer fills the
	 * spinner only once.
	 */
	public void refreshCitySpinner() {
		if (citySpinner == null)
			if (menu == null)
				return;
			else
				citySpinner = (Spinner) menu.findItem(R.id.menuCitySpinner)
						.getActionView();

		MainTab.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Object[] objArray = AppConfig.cityList.toArray();
				ChoiceListAdapter adapter = new ChoiceListAdapter(
						MainTab.this.getApplicationContext(), objArray);
				citySpinner.setAdapter(adapter);
				// The last city whose id equals AppConfig.selectedCity is selected; when none
				// matches, the spinner keeps its default first position.
				for (int i = 0; i < objArray.length; i++)
					if (((City) objArray[i]).id
							.equals(AppConfig.selectedCity))
						citySpinner.setSelection(i);
				MainTab.this.citySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
													   View view, int position, long id) {

								// position indexes AppConfig.cityList directly, so the list
								// must keep the order of the array the adapter was built from.
								City city = (City) AppConfig.cityList.get(position);
								AppConfig.selectedCity = city.id;

								if (AppConfig.englishMode)
									cityName = city.englishName;
								else
									cityName = city.name;

								// Opens the preferences file named after the appName string when
								// nothing has opened it yet.
								if (AppConfig.prefs == null)
									AppConfig.prefs = instance
											.getSharedPreferences(
													MainTab.this.getResources()
															.getString(
																	R.string.appName),
													MODE_PRIVATE);
								SharedPreferences.Editor edit = AppConfig.prefs
										.edit();
								edit.putString("selectedCity",
										AppConfig.selectedCity);
								edit.apply();
								mainFragment.reloadOffers();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		});
		// Cancelling from inside the timer's own task stops any later runs of it.
		timer.cancel();
	}

	/**
	 * Called from onCreate and whenever the main fragment is reopened from the drawer or the
	 * toolbar.
	 */
	private void startCitySpinnerTimer() {
		// A timer that has not refreshed yet is replaced, not left running beside the new one.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		refreshTask = new TimerTask() {

			@Override
			public void run() {
				if (AppConfig.cityList.size() > 0)
					refreshCitySpinner();

			}

		};
		// First run after 1 s, then every 2 s, until refreshCitySpinner, a newer timer or
		// onDestroy cancels this timer. Runs with an empty cityList do nothing.
		timer.schedule(refreshTask, 1000, 2000);
	}

	/**
	 * Handles only request code 0 with RESULT_OK and shows the SCAN_RESULT extra as a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				Toast.makeText(MainTab.this, contents, Toast.LENGTH_LONG)
						.show();

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean isValidEmail(CharSequence target) {
		return !(TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS
				.matcher(target).matches());
	}

	/**
	 * Failures are printed and reported to Crashlytics rather than thrown.
	 */
	public void clearOffers() {
		try {
			AppConfig.offerList.clear();
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	/**
	 * The two OffersTabsFragment fields are static, so they are set before the new fragment is
	 * created and stay set for any later instance too.
	 */
	public void openHotDeals(boolean showCoupons, String cat) {
		hideMainBar();
		Bundle bundle = new Bundle();
		analytics.logEvent("HotDealsBtn", bundle);
		OffersTabsFragment.openCouponsTab = showCoupons;
		OffersTabsFragment.defaultCategory = cat;
		OffersTabsFragment fragment = new OffersTabsFragment();
		fragmentManager.beginTransaction().replace(R.id.fragCont, fragment).addToBackStack("hotdeals").commit();

	}

	/**
	 * Adds a "couponReq" back stack entry after hiding the main bar.
	 */
	public void requestCoupon() {
		hideMainBar();
		Bundle bundle = new Bundle();
		analytics.logEvent("ReqCoupon", bundle);

		CouponFragment fragment = new CouponFragment();
		fragmentManager.beginTransaction().replace(R.id.fragCont, fragment).addToBackStack("couponReq").commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that any code reaching MainTab.instance during setup sees this activity.
		instance = this;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// phone is in landscape mode
			isLandscape = true;

		} else
			isLandscape = false;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// API 33 and later need runtime permission to post notifications; 99 is the request code
		// used.
		if (Build.VERSION.SDK_INT >= 33) {
			requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 99);
		}

		initFirebase();
		// Must come before the findViewById calls below, since they read views from this layout.
		setContentView(R.layout.maintab1);
    AppConfig.applyWindowInsets(findViewById(R.id.layout_ad));
		toolbar = findViewById(R.id.toolBar);
		toolbar.setBackgroundColor(getColor(R.color.colorAccent));
		setSupportActionBar(toolbar);
		MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
			}
		});
		MobileAds.setAppMuted(true);
		mainFragment = new MainOffersFragment();
		fragmentManager = getSupportFragmentManager();
		// The back stack name "MainFragment" is the entry that showMainFragment pops back to.
		fragmentManager.beginTransaction().replace(R.id.fragCont, mainFragment).addToBackStack("MainFragment").commit();

		initImageLoader();

		// Loaded before addFilterButtons, whose buttons use this typeface.
		arabicTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/DroidSansArabic.ttf");

		setupDrawer();
		// Must follow setupDrawer, because the toggle needs drawerLayout.
		setupActionBarDrawer();

		addFilterButtons();

		startCitySpinnerTimer();
		if (SplashActivity.instance != null)
			SplashActivity.instance.finish();

		Intent intent = getIntent();
		String couponId = intent.getStringExtra("coid");

		String cat = intent.getStringExtra("catid");

		notificationId = intent.getStringExtra("notificationid");
		if (notificationId == null)
			notificationId = "";

		// A "coid" extra fetches that coupon from the server, with the id URL-encoded, and passes
		// the reply to ResultHandler under "deeplink_coupon". Otherwise a "catid" extra opens the
		// tabs fragment for that category. When this runs, the options menu may not exist yet, so
		// openHotDeals relies on hideMainBar swallowing that case.
		if (couponId != null) {
			HttpRequestTask req = new HttpRequestTask(new ResultHandler(MainTab.this,
					"deeplink_coupon", Looper.getMainLooper()));
			String url = AppConfig.baseUrl + getString(R.string.serverBaseUrl) + "coupon.php?cid="
					+ Uri.encode(couponId) + "&en=" + AppConfig.englishFlag + "&app=" + getResources().getString(R.string.appName);
			req.get(url);
		} else if (cat != null) {
			openHotDeals(false, cat);

		}

	}

	@Override
	protected void onDestroy() {
		// Stops the refresh task so it cannot run after the activity is destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Links the drawer toggle to the toolbar and drawer layout. syncState draws the indicator in
	 * its current state. getSupportActionBar can return null, and that failure is only printed.
	 */
	public void setupActionBarDrawer() {
		drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open_description,
				R.string.drawer_open_description) {

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

			}

			@Override
			public void onDrawerOpened(View drawerView) {

				super.onDrawerOpened(drawerView);

			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.addDrawerListener(drawerToggle);

		drawerToggle.syncState();
		try {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The checks run in order: close an open drawer, else return to the main fragment, else handle
	 * an exit press. On the main tab, the time is recorded on every press. Example: a press at
	 * 10000 ms shows the toast, and a press at 11500 ms passes 10000 + 2000 > 11500 and starts the
	 * exit chain. A press at 12500 ms would only show the toast again.
	 */
	public void handleBackPress() {
		if (drawerLayout.isDrawerOpen(drawerContent)) {
			drawerLayout.closeDrawer(drawerContent);
		} else {
			if (!isMainTabShown) {
				showMainFragment(false);
			} else {

				// a second press within two seconds leaves the app
				if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
					if (toast != null)
						toast.cancel();

					// Each step runs only when the one before it returns false; shouldShowPromo
					// always returns false, so the chain goes from the rating dialog straight to
					// the email dialog.
					if (!showRatingDialog())
						if (!shouldShowPromo())
							if (!showEmailRegistrationDialog())
								exitApp();

				} else {
					toast = Toast.makeText(this, this.getResources().getString(R.string.backbutton),
							Toast.LENGTH_SHORT);
					toast.show();
				}
				lastBackPressTime = System.currentTimeMillis();
			}

		}
	}

	/**
	 * Always opens a chooser, titled with the share_text_bt string, for any plain-text share
	 * target.
	 */
	public void shareApp() {
		String playStoreLink = "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.share_text_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				getResources().getString(R.string.share_text) + " \n\n " + playStoreLink + " \n\n ⭐⭐⭐⭐⭐ (+6000 Ratings)");
		startActivity(Intent.createChooser(sharingIntent,
				getResources().getString(R.string.share_text_bt)));

	}

	public void openCouponDetail(String couponData) {
		// Expects '#'-separated fields with at least five parts. Part 0 is ignored, for example
		// "x#12#Title#CODE#Desc" gives id "12". Fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] parts = couponData.split("#");
		Coupon selection = new Coupon();
		// selectedCoupon is assigned before parts are read, so input with too few parts leaves it
		// holding a partly filled Coupon when the exception is thrown.
		AdsFragment.selectedCoupon = selection;
		selection.id = parts[1];
		selection.title = parts[2];
		selection.code = parts[3];
		selection.description = parts[4];
		selection.isDeepLink = true;
		Intent i = new Intent(this, CouponDialog.class);
		startActivity(i);
	}

	/**
	 * resp equal to "ok" shows the success layout and stores -1 under "newsletterCounter"; any
	 * other non-null value shows the error layout. Both close buttons hide the dialog and finish
	 * the activity.
	 */
	public void showNewsletterDialog(String resp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = null;

		ViewGroup content = findViewById(android.R.id.content);
		LayoutInflater inflater = LayoutInflater.from(this);
		if (resp.equals("ok")) {
			layout = inflater.inflate(R.layout.dialog_good, content,
					false);
			TextView msg = layout.findViewById(R.id.txtMessage);
			msg.setText(getString(R.string.movie_thanks));
			View closeBtn = layout.findViewById(R.id.btnClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.hide();
					MainTab.instance.finish();

				}
			});
			AppConfig.savePrefInt(this, "newsletterCounter", -1);

		} else {
			layout = inflater.inflate(R.layout.dialog_bad, content,
					false);
			TextView msg = layout.findViewById(R.id.textView1);
			msg.setText(getString(R.string.errorEmail));
			View askAgainBtn = layout.findViewById(R.id.btnClose);
			askAgainBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.hide();
					MainTab.instance.finish();

				}
			});

		}
		builder.setView(layout);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Always returns false, so handleBackPress moves on to the email dialog.
	 */
	private boolean shouldShowPromo() {
		return false;
	}

	/**
	 * Opens AppConfig.whatsappJoinUrl from the dialog's action button. If no app can handle that
	 * URI, nothing happens and the dialog stays hidden.
	 */
	private void showWhatsAppJoinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ViewGroup content = findViewById(android.R.id.content);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.whats_app_join,
				content, false);
		View visitBtn = dialogView.findViewById(R.id.actionBtn);

		visitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.hide();
				Uri uri = Uri.parse(AppConfig.whatsappJoinUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					MainTab.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {

				}

			}
		});

		builder.setView(dialogView);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at every item, so the home branch below runs
		// only when the toggle does not consume it.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		int itemId = item.getItemId();
		if (itemId == R.id.menuCompanies) {
			showStoresFragment();
			return true;
		}
		if (itemId == R.id.menuMain) {
			showMainFragment(false);
			// Restarts the city spinner timer, just as the drawer's home entry does.
			startCitySpinnerTimer();
			return true;
		}
		if (itemId == R.id.menuCoupons) {
			showCouponsFragment();
			return true;
		}
		if (itemId == android.R.id.home) {
			showOverflowMenu();
			return true;
		}
		if (itemId == R.id.whatsapp) {
			showWhatsAppJoinDialog();
			analytics.logEvent("WhatsJoin_main", null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLanguageSelected(LanguageSheet.Language lang) {

		switch (lang) {
			case English:
				// Choosing the current language is a no-op. Otherwise the choice is persisted
				// under "english", selectedFilter goes back to "1", and the app restarts.
				// AppConfig.prefs must already be non-null here.
				if (AppConfig.englishMode)
					return;
				AppConfig.englishMode = true;
				AppConfig.englishFlag = "true";
				SharedPreferences.Editor edit = AppConfig.prefs.edit();
				edit.putBoolean("english", true);
				edit.apply();
				AppConfig.selectedFilter = "1";
				restartSplash();
				return;

			// Mirrors the English case: it does nothing if Arabic is already active, and otherwise
			// stores false under "english", resets the filter to "1" and restarts.
			case Arabic:
				if (!AppConfig.englishMode)
					return;
				AppConfig.englishMode = false;
				AppConfig.englishFlag = "false";
				edit = AppConfig.prefs.edit();
				edit.putBoolean("english", false);
				edit.apply();
				AppConfig.selectedFilter = "1";
				restartSplash();
				return;


		}
	}

	/**
	 * Clears the company list, then finishes through exitApp before launching SplashActivity.
	 * Starting an activity after finish() is still allowed, so the splash comes up as this screen
	 * closes.
	 */
	public void restartSplash() {
		AppConfig.companyList.clear();
		exitApp();
		startActivity(new Intent(this, SplashActivity.class));
	}

}
