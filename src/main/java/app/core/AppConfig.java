/*
 * Holds app-wide state in static fields: the preferences handle, launch counters, the server-fed
 * lists, and the ad and feature switches. loadPreferences restores and bumps the stored counters
 * at startup. initCrypto makes the key that applyRemoteConfig later uses to decrypt the
 * comma-separated settings reply. That method fills the ad fields and then opens the main screen.
 * parseResponse splits the "%"-sectioned lookup reply into the city, store, category and filter
 * lists. ResultHandler calls the instance methods on a fresh AppConfig each time, but everything
 * they write is static, so the results are visible app-wide.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.SplashActivity;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import model.CategoryItem;
import model.City;
import model.FilterOption;
import app.offers.ui.StringIds;

public class AppConfig {
    /**
     * Opened by loadPreferences, or opened lazily by saveAdClicks, savePrefInt and getPrefInt if
     * they run first. In every case the file is named after the app-name string resource.
     */
    public static SharedPreferences prefs;
    public static boolean notificationsOn = true;
    public static int openCount = 0;
    public static int newsletterCount = 0;
    public static boolean firstRun = true;
    public static boolean englishMode = true;
    /**
     * loadPreferences keeps this text form in step with englishMode: "true" when it is set,
     * "false" otherwise.
     */
    public static String englishFlag = "true";
    /**
     * These lists are raw Vectors. cityList receives City items, storeList receives CategoryItem
     * items and filterList receives FilterOption items from the parse methods below.
     */
    public static Vector offerList = new Vector();
    public static Vector<model.StoreItem> companyList = new Vector();
    public static Vector cityList = new Vector();
    public static Vector storeList = new Vector();
    public static Vector filterList = new Vector();
    public static Vector<model.OfferItem> productList = new Vector();
    public static Vector<CategoryItem> categoryList = new Vector();
    public static Vector<model.Coupon> couponList = new Vector();
    /**
     * Same default as the "selectedCity" value loadPreferences stores on first run.
     */
    public static String selectedCity = "1";
    public static String selectedFilter = "1";
    /**
     * logClick builds its endpoint from this base, then the server-path string resource, then a
     * fixed script path.
     */
    public static String baseUrl = "https://backend.example/";

    /**
     * Must run before code reads the fields backed by preferences. On first run it writes the
     * defaults but leaves the in-memory fields as initialised, so openCount stays 0 and the ad
     * click times are not read.
     */
    public static void loadPreferences(Context context){
        // The same file name is used by every other method that opens prefs lazily, so they all
        // share one store.
        prefs = context.getSharedPreferences(context.getResources().getString(StringIds.appName), Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install, or one whose preferences were cleared,
        // takes the first-run branch.
        if(prefs.getBoolean("firstRun", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.putBoolean("notification", true);
            editor.putInt("openCounter", 1);
            editor.putBoolean("english", true);
            editor.putString("selectedCity", "1");
            editor.putInt("newsletterCounter", 0);
            editor.apply();
        }else {
            notificationsOn = prefs.getBoolean("notification", true);
            openCount = prefs.getInt("openCounter", 1);
            newsletterCount = prefs.getInt("newsletterCounter", 0);
            selectedCity = prefs.getString("selectedCity", "1");
            // These read back the two timestamps that saveAdClicks writes under the same keys.
            lastInterstitialClick = prefs.getLong("adClicked", 0);
            lastBannerClick = prefs.getLong("adClicked_Banners", 0);
            englishMode = prefs.getBoolean("english", true);
            if(englishMode){
                englishFlag = "true";
            }else{
                englishFlag = "false";
            }
            firstRun = false;
        }
        // On the first run openCount is still 0, so openCounter is written as 1. On the next
        // launch 1 is read and 2 is written. The stored value therefore counts launches, while the
        // in-memory openCount is one lower.
        try {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("openCounter", openCount + 1);
            // -1 disables the newsletter counter
            if(newsletterCount != -1) {
                // newsletterCounter follows the same pattern: 0 becomes 1 on the first run, and it
                // keeps rising on each later launch.
                ed.putInt("newsletterCounter", newsletterCount + 1);
            }
            ed.apply();
        }catch(Exception e){
            e.printStackTrace();
        }

        // -1 acts as the "absent" marker here, so nextExitNetwork is set to 0 only once; an
        // existing stored value is never overwritten.
        if(prefs.getInt("nextExitNetwork", -1) == -1){
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("nextExitNetwork",0);
            ed.apply();
        }

}

    /**
     * Reads "#"-separated triples of id, name and value. For example, "1#A#x#2#B#y" yields two
     * items. The list is cleared first, so a field count that is not a multiple of three adds the
     * complete triples and then throws. String.split drops trailing empty fields, so an empty last
     * value also shortens the array in this way.
     */
    private void parseCategoryList(String response){
        categoryList.clear();
        String []data = response.split("#");

        for(int i = 0; i < data.length; i+=3){
            CategoryItem c = new CategoryItem();
            c.id = data[i];
            c.name = data[i+1];
            c.value = data[i+2];

            categoryList.add(c);
        }
    }

    /**
     * Uses the same id, name and value triple layout as categories. Stores are kept as
     * CategoryItem objects.
     */
    private void parseStoreList(String response){
        storeList.clear();
        String []data = response.split("#");
        for(int i = 0; i < data.length; i+=3){
            CategoryItem c = new CategoryItem();
            c.id = data[i];
            c.name = data[i+1];
            c.value = data[i+2];

            storeList.add(c);
        }
    }

    private synchronized void parseCityList(String response){
        cityList.clear();
        String []data = response.split("#");
        // the first field is skipped
        for(int i = 1; i < data.length; i+=3){
            City c = new City();
            c.id = data[i];
            c.name = data[i+1];
            c.englishName = data[i+2];

            cityList.add(c);
        }
    }

    private void parseFilterList(String response){
        filterList.clear();
        String []data = response.split("#");
        // Fewer than three fields leaves filterList empty. A trailing partial triple still
        // throws.
        if(data.length >= 3){
            for(int i = 0; i < data.length; i+=3){
                FilterOption c = new FilterOption();
                c.id = data[i];
                c.name = data[i+1];
                c.englishName = data[i+2];

                filterList.add(c);
            }
        }
    }

    /**
     * Default of 2. Field 25 of the remote settings replaces it, and an unparsable value there
     * sets it to 0.
     */
    public static int interstitialCooldownMinutes = 2;

    /**
     * Persists both ad-click times under the keys that loadPreferences restores on the next
     * launch. apply() writes them in the background.
     */
    public static void saveAdClicks(Context context){
        if(prefs == null){
            prefs = context.getSharedPreferences(context.getResources().getString(StringIds.appName), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("adClicked", lastInterstitialClick);

        ed.putLong("adClicked_Banners", lastBannerClick);
        ed.apply();
    }

    /**
     * Values written here can be read back with getPrefInt, which returns 0 for a key that was
     * never stored.
     */
    public static void savePrefInt(Context context, String key, int value){
        if(prefs == null){
            prefs = context.getSharedPreferences(context.getResources().getString(StringIds.appName), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    /**
     * Posts the client IP and the given code as a form body through the task queue. clientIp stays
     * empty until the getIP reply has been handled. ResultHandler has no branch for the "ClickLog"
     * tag, so a reply is ignored and a request error is only printed. Exceptions raised while
     * building or queueing the request go to Crashlytics instead of the caller.
     */
    public static void logClick(String code){
        try {
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("ip", clientIp).appendQueryParameter("code", code);
            ResultHandler handler = new ResultHandler(MainTab.instance, "ClickLog", Looper.getMainLooper());
            new HttpRequestTask(handler).post(baseUrl + MainTab.instance.getResources().getString(StringIds.serverPath) + "/andr2023/clicks_log.php", builder);
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Set by initCrypto to 16 characters; applyRemoteConfig decrypts the settings reply with it.
     */
    public static String randomKey = "";
    /**
     * Holds packageName encrypted with randomKey and converted to text. packageName is read when
     * initCrypto runs, so it has to be set before that call.
     */
    public static String encryptedPackageName = "";
    public static String packageName = "";
    public static String whatsappJoinUrl = "";
    public static boolean adsEnabled = true;
    public static boolean interstitialEnabled = true;
    public static boolean catalogBannerEnabled = true;
    public static boolean enabledC = true;
    public static boolean hideBannerOnLongOffers = false;
    public static boolean enabledG = false;
    public static boolean enabledH = false;
    public static boolean enabledI = false;
    public static boolean enabledK = false;
    public static boolean offerBannersEnabled = false;
    public static boolean flagC = false;
    public static String versionName = "5.0";
    /**
     * Default of 2, but an unparsable field 4 sets it to 3. Likewise maxRetries falls back to 3
     * and interstitialInterval to 1.
     */
    public static int retryCount = 2;
    public static int maxRetries = 3;
    public static int interstitialInterval = 1;
    public static String bannerId = "";
    public static String interstitialId = "";
    public static String nativeId = "";
    public static String rewardId = "";
    public static String exitId = "";
    public static String appOpenId = "";
    public static String splashId = "";
    public static boolean placeholdersEnabled = true;
    public static boolean enabledX = false;
    public static int bannerCooldownMinutes = 2;
    /**
     * Default of 2; an unparsable field 17 sets it to 1.
     */
    public static int adFrequency = 2;
    public static String appVersion = "6.7";
    public static String shareText = "";
    public static String shareUrl = "";
    public static String  secretKey = "YOUR_SECRET_KEY";
    public static String  secretSalt = "YOUR_SECRET_SALT";
    /**
     * Both click times are restored by loadPreferences and persisted by saveAdClicks.
     */
    public static long lastInterstitialClick = 0;
    public static long lastBannerClick = 0;
    public static int offerScreenVisits = 0;
    public static int catalogVisits = 0;
    public static String pendingCodeB = "";
    /**
     * Package-private so that ResultHandler can set it from the getIP reply, cut to 29 characters
     * when the reply is long.
     */
    static String clientIp = "";
    // Switches that the server's settings do not carry: each job they gate is on.
    public static boolean bannerAdsEnabled = true;
    public static boolean bannersEnabled = true;
    public static boolean showBottomNav = true;
    public static boolean couponsEnabled = true;
    public static boolean whatsappJoinEnabled = true;
    public static boolean newsletterEnabled = true;
    public static boolean inlineAdEnabled = false;
    public static boolean inlineAdSlotEnabled = false;

    /**
     * Replaces the view's whole padding with the system-bar insets each time insets are
     * dispatched. Any padding set in the layout is lost.
     */
    public static void applyWindowInsets(View v) {
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {

            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());


            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);



            // Returning CONSUMED stops the insets from reaching child views, so they do not add
            // the same padding again.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Each call makes a new key. Decrypting a settings reply only works with the key that matches
     * it, so this runs before the settings request. If encryption fails, the error is printed and
     * encryptedPackageName keeps its previous value.
     */
    public static void initCrypto(){
        randomKey = randomString(16);
        StringCipher cip = new StringCipher(randomKey);
        try {
            encryptedPackageName = StringCipher.toText(cip.encrypt(packageName));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks each character independently and uniformly from the 36 characters of the literal,
     * using SecureRandom. A length of 0 returns an empty string.
     */
    public static String randomString(int stringLength) {
        char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < stringLength; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    public static int getPrefInt(Context context, String key){
        if(prefs == null){
            prefs = context.getSharedPreferences(context.getResources().getString(StringIds.appName), Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, 0);
    }

    /**
     * The decrypted text holds fields by position: 0 interstitialEnabled, 1 catalogBannerEnabled, 2
     * enabledC, 3 hideBannerOnLongOffers, 4 retryCount, 5 maxRetries, 6-8 enabledG/H/I, 9
     * interstitialInterval, 10 enabledK, 11 versionName, 12-15 ad ids, 16 adsEnabled, 17
     * adFrequency, 18-19 share text/url, 20 exitId, 21 placeholdersEnabled, 22 enabledX, 23-24 ids,
     * 25 interstitialCooldownMinutes, 26 bannerCooldownMinutes, 27 offerBannersEnabled, 28 flagC,
     * 29 whatsappJoinUrl.
     */
    void applyRemoteConfig(String response, SplashActivity act){
        String[] params;
        try {
            StringCipher cip = new StringCipher(AppConfig.randomKey);
            // The reply is trimmed and then decrypted. A decryption failure goes straight to the
            // catch block, which shows the connection-error text and skips openMain.
            response = new String(cip.decrypt(response.trim()));
            // Fields are positional and comma-separated, so no field can contain a comma, and
            // String.split drops empty trailing fields. A short reply leaves the fields past its
            // end at their current values.
            params = response.split(",");

            // For each boolean field, only "0" or "1" after trimming changes the flag. Any other
            // text leaves it as it was.
            if(params.length > 0 && params[0] != null && params[0].trim().equals("0")) {
                AppConfig.interstitialEnabled = false;
            }
            else if(params.length > 0 && params[0] != null && params[0].trim().equals("1")) {
                AppConfig.interstitialEnabled = true;
            }

            if(params.length > 1 && params[1] != null && params[1].trim().equals("0")) {
                AppConfig.catalogBannerEnabled = false;
            }
            else if(params.length > 1 && params[1] != null && params[1].trim().equals("1")) {
                AppConfig.catalogBannerEnabled = true;
            }

            if(params.length > 2 && params[2] != null && params[2].trim().equals("0")) {
                AppConfig.enabledC = false;
            }
            else if(params.length > 2 && params[2] != null && params[2].trim().equals("1")) {
                AppConfig.enabledC = true;
            }

            if(params.length > 3 && params[3] != null && params[3].trim().equals("0")) {
                AppConfig.hideBannerOnLongOffers = false;
            }
            else if(params.length > 3 && params[3] != null && params[3].trim().equals("1")) {
                AppConfig.hideBannerOnLongOffers = true;
            }

            // A missing field keeps the current value, while an unparsable one uses the fallback
            // in the catch. That fallback can differ from the initial default: retryCount starts
            // at 2 but falls back to 3.
            if(params.length > 4 && params[4] != null) {
                try {
                    AppConfig.retryCount = Integer.parseInt(params[4].trim());
                }catch(Exception u){
                    AppConfig.retryCount = 3;
                }
            }

            if(params.length > 5 && params[5] != null) {
                try {
                    AppConfig.maxRetries = Integer.parseInt(params[5].trim());
                }catch(Exception u){
                    AppConfig.maxRetries = 3;
                }
            }

            if(params.length > 6 && params[6] != null && params[6].trim().equals("0")) {
                AppConfig.enabledG = false;
            }
            else if(params.length > 6 && params[6] != null && params[6].trim().equals("1")) {
                AppConfig.enabledG = true;
            }

            if(params.length > 7 && params[7] != null && params[7].trim().equals("0")) {
                AppConfig.enabledH = false;
            }
            else if(params.length > 7 && params[7] != null && params[7].trim().equals("1")) {
                AppConfig.enabledH = true;
            }

            if(params.length > 8 && params[8] != null && params[8].trim().equals("0")) {
                AppConfig.enabledI = false;
            }
            else if(params.length > 8 && params[8] != null && params[8].trim().equals("1")) {
                AppConfig.enabledI = true;
            }

            if(params.length > 9 && params[9] != null){
                try {
                    AppConfig.interstitialInterval = Integer.parseInt(params[9].trim());
                }catch(Exception u){
                    AppConfig.interstitialInterval = 1;
                }
            }

            if(params.length > 10 && params[10] != null && params[10].trim().equals("0")) {
                AppConfig.enabledK = false;
            }
            else if(params.length > 10 && params[10] != null && params[10].trim().equals("1")) {
                AppConfig.enabledK = true;
            }

            if(params.length > 11 && params[11] != null){
                // versionName is trimmed, but the ad ids and the share fields below are stored
                // exactly as sent, spaces included.
                versionName = params[11].trim();
            }
            if(params.length > 12 && params[12] != null){
                bannerId = params[12];
            }
            if(params.length > 13 && params[13] != null){
                interstitialId = params[13];
            }
            if(params.length > 14 && params[14] != null){
                nativeId = params[14];
            }
            if(params.length > 15 && params[15] != null){
                rewardId = params[15];
            }
            if(params.length > 16 && params[16] != null && params[16].trim().equals("0")) {
                adsEnabled = false;
            }
            else if(params.length > 16 && params[16] != null && params[16].trim().equals("1")) {
                adsEnabled = true;
            }
            if(params.length > 17 && params[17] != null){
                try {
                    adFrequency = Integer.parseInt(params[17].trim());
                }catch(Exception v){
                    adFrequency = 1;
                }
            }
            if(params.length > 18 && params[18] != null){
                shareText = params[18];
            }
            if(params.length > 19 && params[19] != null){
                shareUrl = params[19];
            }
            if(params.length > 20 && params[20] != null){
                exitId = params[20];
            }
            if(params.length > 21 && params[21] != null && params[21].trim().equals("0")) {
                placeholdersEnabled = false;
            }
            else if(params.length > 21 && params[21] != null && params[21].trim().equals("1")) {
                placeholdersEnabled = true;
            }
            if(params.length > 22 && params[22] != null && params[22].trim().equals("0")) {
                enabledX = false;
            }
            else if(params.length > 22 && params[22] != null && params[22].trim().equals("1")) {
                enabledX = true;
            }
            if(params.length > 23 && params[23] != null){
                appOpenId = params[23];
            }
            if(params.length > 24 && params[24] != null){
                splashId = params[24];
            }
            if(params.length > 25 && params[25] != null){
                try {
                    interstitialCooldownMinutes = Integer.parseInt(params[25].trim());
                }catch(Exception u){
                    interstitialCooldownMinutes = 0;
                }
            }
            if(params.length > 26 && params[26] != null){
                try {
                    bannerCooldownMinutes = Integer.parseInt(params[26].trim());
                }catch(Exception u){
                    bannerCooldownMinutes = 0;
                }
            }
            if(params.length > 27 && params[27] != null && params[27].trim().equals("0")) {
                offerBannersEnabled = false;
            }
            else if(params.length > 27 && params[27] != null && params[27].trim().equals("1")) {
                offerBannersEnabled = true;
            }
            if(params.length > 28 && params[28] != null && params[28].trim().equals("0")) {
                flagC = false;
            }
            else if(params.length > 28 && params[28] != null && params[28].trim().equals("1")) {
                flagC = true;
            }
            if(params.length > 29 && params[29] != null){
                whatsappJoinUrl = params[29];
            }

            // The prefix is added to whatever each id holds at this point. This includes ids left
            // at their previous value because their field was missing from the reply.
            if(adsEnabled) {
                bannerId = "ca-app-pub-" + bannerId;
                interstitialId = "ca-app-pub-" + interstitialId;
                nativeId = "ca-app-pub-" + nativeId;
                rewardId = "ca-app-pub-" + rewardId;
                exitId = "ca-app-pub-" + exitId;
                appOpenId = "ca-app-pub-" + appOpenId;
                splashId = "ca-app-pub-" + splashId;
            }
            // Reached only if every field was applied without an exception. An exception thrown
            // inside openMain also lands in the catch and shows the connection error.
            act.openMain();

        }catch(Exception e){
            act.setStatusText(act.getResources().getString(StringIds.connectionError));
            e.printStackTrace();
        }
    }

    /**
     * Four sections separated by "%", in this order: cities, stores, categories, filters. A
     * missing section throws at its index after the earlier lists have already been replaced, and
     * the exception is only printed.
     */
    public void parseResponse(String response) {

        try {

            // The cities section is parsed first, so when a later index is missing, the lists
            // already parsed stay replaced.
            String[] data = response.split("%");
            parseCityList(data[0]);
            parseStoreList(data[1]);
            parseCategoryList(data[2]);
            parseFilterList(data[3]);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
