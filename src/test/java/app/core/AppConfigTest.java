/*
 * Robolectric tests of AppConfig's two server parsers: applyRemoteConfig, which takes the
 * encrypted comma-separated settings and then lets the splash move on, and parseResponse, which
 * splits the lists reply into cities, stores, categories and filters. Each test starts from
 * AppRun.freshProcess and a created SplashActivity whose looper is never idled, and that splash
 * receives the results.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorneto.offersae.AppRun;
import com.lorneto.offersae.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.offers.ui.StringIds;
import model.City;
import model.FilterOption;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        // The splash's own requests stay unanswered: the looper is not idled here.
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    /**
     * Encrypts the plain settings with StringCipher under AppConfig.randomKey and turns them into
     * text, the same shape as the server reply, so the decrypt path inside applyRemoteConfig runs
     * too.
     */
    private void applySettings(String plain) throws Exception {
        new AppConfig().applyRemoteConfig(StringCipher.toText(new StringCipher(AppConfig.randomKey).encrypt(plain)), splash);
    }

    @Test
    public void settingsChangeFlagsOnlyOnZeroOrOneAndFallBackOnBadNumbers() throws Exception {
        AppConfig.enabledC = true;
        AppConfig.whatsappJoinUrl = "kept";
        // Non-numbers and a non-flag word are mixed in: the assertions expect enabledC and
        // whatsappJoinUrl to keep the values set just above, and retryCount to fall back to 3.
        applySettings("0,1,yes,1,abc,4,0,0,0,x");
        assertFalse(AppConfig.interstitialEnabled);
        assertTrue(AppConfig.catalogBannerEnabled);
        assertTrue(AppConfig.enabledC);
        assertTrue(AppConfig.hideBannerOnLongOffers);
        assertEquals(3, AppConfig.retryCount);
        assertEquals(4, AppConfig.maxRetries);
        assertEquals(1, AppConfig.interstitialInterval);
        assertEquals("kept", AppConfig.whatsappJoinUrl);
        assertEquals("com.lorneto.offersae.MainTab", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adUnitIdsGetThePublisherPrefixWhenAdsAreOn() throws Exception {
        applySettings("1,1,1,0,3,3,0,0,0,2,0,6.7,111/1,222/2,333/3,444/4,1");
        assertEquals("ca-app-pub-111/1", AppConfig.bannerId);
        assertEquals("ca-app-pub-222/2", AppConfig.interstitialId);
        assertEquals("6.7", AppConfig.versionName);
    }

    @Test
    public void settingsThatDoNotDecryptShowTheConnectionErrorAndStay() {
        // Cleared first, so the connection error text can only come from this call.
        splash.setStatusText("");
        new AppConfig().applyRemoteConfig("this is not from the server", splash);
        assertEquals(splash.getString(StringIds.connectionError), ((android.widget.TextView) splash.findViewById(ui.R.id.checkingVersion_txt)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void listsComeFromFourSectionsAndAMissingSectionKeepsTheLaterLists() {
        // Sections split on %, entries on #: after a leading field the cities come as id, name,
        // English name triples, so the first section yields two cities with Sharjah second.
        new AppConfig().parseResponse("0#1#دبي#Dubai#2#الشارقة#Sharjah%10#Store#s%6#Electronics#e%1#الكل#All");
        assertEquals(2, AppConfig.cityList.size());
        assertEquals("Sharjah", ((City) AppConfig.cityList.get(1)).englishName);
        assertEquals(1, AppConfig.storeList.size());
        assertEquals("Electronics", AppConfig.categoryList.get(0).name);
        assertEquals("All", ((FilterOption) AppConfig.filterList.get(0)).englishName);

        // The second section is empty here, so the test expects the cities to be replaced while
        // the categories and filters from the first reply stay.
        new AppConfig().parseResponse("0#3#أبوظبي#Abu Dhabi%%7#Fashion#f%2#أغذية#Food");
        assertEquals("Abu Dhabi", ((City) AppConfig.cityList.get(0)).englishName);
        assertEquals("Electronics", AppConfig.categoryList.get(0).name);
        assertEquals("All", ((FilterOption) AppConfig.filterList.get(0)).englishName);
    }
}
