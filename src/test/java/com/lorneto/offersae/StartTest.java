/*
 * Covers app start and the main offers grid. It checks the splash's config2.php request and the
 * server settings written into static AppConfig fields, the language taken from stored
 * preferences, and how MixedOfferAdapter binds cards and ad rows. It also checks pull to refresh,
 * including after a failed first request, and filter and city choices that reload
 * moffers_filter.php. Each test gets a fresh process and backend, and grid tests bind holders by
 * hand rather than scrolling.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.core.AppConfig;
import app.core.StringCipher;
import app.offers.AdHolders;
import app.offers.MixedOfferAdapter;
import app.offers.ui.ViewIds;
import backend.BackendServer;
import model.Offer;
import ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
    }

    /**
     * Creates a holder of the position's own view type, then binds it and reads the expiry text.
     */
    private static String cardExpiry(MixedOfferAdapter adapter, RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(ViewIds.cardExpiry)).getText().toString();
    }

    @Test
    public void launchSendsEncryptedPackageAndAppliesServerSettingsAndLists() throws Exception {
        SplashActivity splash = AppRun.splash(new Intent()).get();
        // The status text reads the connecting string while the splash is starting.
        assertEquals(splash.getString(app.offers.ui.StringIds.connectingText), splash.statusView.getText().toString());
        BackendServer.Request config = backend.requests("config2.php").get(backend.requests("config2.php").size() - 1);
        // "pn" is the package name encrypted with a StringCipher keyed by "mz"; decrypting it must
        // give the app package.
        assertEquals("com.lorneto.offersae", new String(new StringCipher(config.params.get("mz")).decrypt(config.params.get("pn"))));
        assertEquals("1", config.params.get("n"));
        // The interval, cool-down, join link and the three lists all come from the server response
        // and are stored in static AppConfig fields.
        assertEquals(2, AppConfig.interstitialInterval);
        assertEquals(5, AppConfig.bannerCooldownMinutes);
        assertEquals("https://chat.whatsapp.com/offers-group", AppConfig.whatsappJoinUrl);
        assertEquals(3, AppConfig.cityList.size());
        assertEquals(3, AppConfig.categoryList.size());
        assertEquals(3, AppConfig.filterList.size());
        assertEquals(MainTab.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Waits for every request thread to end, so none is still running when the next test's
        // fresh process starts.
        AppRun.waitFor("the request threads to end", AppRun::requestThreadsEnded);
    }

    @Test
    public void arabicChoiceStartsMainInArabic() {
        // With firstRun false and english false, the config request sends "en" as "false" and the
        // main screen runs in an Arabic locale with Arabic filter and city labels.
        RuntimeEnvironment.getApplication().getSharedPreferences("offersae", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putBoolean("english", false).commit();
        MainTab main = AppRun.start().get();
        assertEquals("false", backend.requests("config2.php").get(backend.requests("config2.php").size() - 1).params.get("en"));
        assertEquals("ar", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup filters = main.findViewById(R.id.filterContainer);
        assertEquals("الكل", ((Button) filters.getChildAt(0)).getText().toString());
        // The city spinner is created after its data loads, so the test waits for both the spinner
        // and its adapter.
        AppRun.waitFor("the city spinner", () -> main.citySpinner != null && main.citySpinner.getAdapter() != null);
        TextView city = (TextView) main.citySpinner.getAdapter().getView(0, null, main.citySpinner).findViewById(ViewIds.choiceText);
        assertEquals("دبي", city.getText().toString());
    }

    @Test
    public void gridShowsCardsWithDaysLeftAndABannerEverySeventhRow() {
        MainTab main = AppRun.start().get();
        MixedOfferAdapter adapter = main.mainFragment.adapter;
        RecyclerView list = main.mainFragment.recyclerView;
        // Eight offers plus one ad row: position 6, the seventh row, has type 1. Later offer
        // positions are shifted by one, so position 7 shows the seventh offer, 107.
        assertEquals(9, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(6));
        // Grid wording for 10, 1, 0 and past days is "10 days left", "1 day left", "Ends today"
        // and "Expired".
        assertEquals("10 days left", cardExpiry(adapter, list, 0));
        assertEquals("1 day left", cardExpiry(adapter, list, 1));
        assertEquals("Ends today", cardExpiry(adapter, list, 2));
        assertEquals("Expired", cardExpiry(adapter, list, 3));
        RecyclerView.ViewHolder card = adapter.createViewHolder(list, 0);
        adapter.onBindViewHolder(card, 7);
        assertEquals("Fresh fruit", ((TextView) card.itemView.findViewById(ViewIds.cardTitle)).getText().toString());
        assertEquals("2", ((TextView) card.itemView.findViewById(ViewIds.cardCount)).getText().toString());
        assertTrue(adapter.createViewHolder(list, 1) instanceof AdHolders.AdViewHolder);
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        // Binding an "Ends today" card and then a normal card into the same holder must reset the
        // expiry colour to the count colour and clear the icon filter, so styling from an earlier
        // bind does not carry over.
        adapter.onBindViewHolder(reused, 2);
        adapter.onBindViewHolder(reused, 0);
        TextView expiry = reused.itemView.findViewById(ViewIds.cardExpiry);
        assertEquals(((TextView) reused.itemView.findViewById(ViewIds.cardCount)).getCurrentTextColor(), expiry.getCurrentTextColor());
        assertNull(((ImageView) reused.itemView.findViewById(ViewIds.cardIconButton)).getColorFilter());

        card.itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ThumbsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("107", ((Offer) details.getSerializableExtra("selected_offer")).offerId);
    }

    @Test
    public void pullToRefreshReloadsTheGrid() throws Exception {
        MainTab main = AppRun.start().get();
        int before = backend.requests("moffers_filter.php").size();
        SwipeRefreshLayout swipe = main.findViewById(ViewIds.swipeRefresh);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads mListener
        // and the test calls onRefresh as a swipe would. setRefreshing(true) comes first, so the
        // wait can see it turn false.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppRun.waitFor("the reload", () -> backend.requests("moffers_filter.php").size() > before && !swipe.isRefreshing());
        assertEquals(8, AppConfig.offerList.size());
    }

    @Test
    public void pullToRefreshAfterAFailedFirstRequestLoadsTheGrid() throws Exception {
        // The main intent is taken from the splash before the backend stops, so MainTab's first
        // offers request fails.
        Intent mainIntent = shadowOf(AppRun.splash(new Intent()).get()).getNextStartedActivity();
        backend.stop();
        MainTab main = Robolectric.buildActivity(MainTab.class, mainIntent).setup().get();
        AppRun.waitFor("the failed request", AppRun::requestThreadsEnded);
        // A new server is started and AppConfig.baseUrl is pointed at it before the refresh, so
        // the retry reaches a live backend.
        AppRun.backend = BackendServer.start("stubs/backend/data.txt");
        AppConfig.baseUrl = AppRun.backend.baseUrl();
        SwipeRefreshLayout swipe = main.findViewById(ViewIds.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppRun.waitFor("the offers", () -> main.mainFragment.adapter != null && main.mainFragment.adapter.getItemCount() > 0
                && main.findViewById(ViewIds.progressBar).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void filterButtonHighlightsAloneAndReloadsWithThatFilter() {
        MainTab main = AppRun.start().get();
        ViewGroup filters = main.findViewById(R.id.filterContainer);
        Button food = (Button) filters.getChildAt(1);
        assertEquals("Food", food.getText().toString());
        food.performClick();
        // Only the chosen filter button turns black; the others stay white.
        assertEquals(Color.BLACK, food.getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) filters.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) filters.getChildAt(2)).getCurrentTextColor());
        AppRun.waitFor("the food offers", () -> AppConfig.offerList.size() == 4);
        BackendServer.Request last = backend.requests("moffers_filter.php").get(backend.requests("moffers_filter.php").size() - 1);
        // The reload sends filter "2" for Food and returns four offers.
        assertEquals("2", last.params.get("filter"));
    }

    @Test
    public void choosingACityStoresItAndReloadsThatCity() {
        MainTab main = AppRun.start().get();
        // Picking spinner item 1 stores selectedCity "2", sends it as "ci", and loads two offers.
        main.citySpinner.setSelection(1);
        AppRun.waitFor("the Sharjah offers", () -> AppConfig.offerList.size() == 2);
        assertEquals("2", main.getSharedPreferences("offersae", Context.MODE_PRIVATE).getString("selectedCity", null));
        BackendServer.Request last = backend.requests("moffers_filter.php").get(backend.requests("moffers_filter.php").size() - 1);
        assertEquals("2", last.params.get("ci"));
        assertFalse(AppConfig.offerList.isEmpty());
    }
}
