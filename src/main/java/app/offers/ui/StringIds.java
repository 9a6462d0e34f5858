/*
 * Holds string ids as public static, non-final ints. CouponFragment builds its request URL from
 * serverBaseUrl and appName. SettingsFragment names its preferences file with appName and shows
 * settingsSavedMessage as its toast. Both resolve them through getString at the moment of use, so
 * the text follows the current configuration.
 */
package app.offers.ui;

// String ids, named by their resource value where no use of the string is shown.
public abstract class StringIds {

    /**
     * The hex-named ids in this group are read by neither CouponFragment nor SettingsFragment.
     */
    public static int string_7f120156 = 2131886422;
    public static int string_7f120157 = 2131886423;
    public static int string_7f12015e = 2131886430;
    public static int string_7f12015f = 2131886431;
    public static int string_7f120160 = 2131886432;
    public static int string_7f120169 = 2131886441;
    public static int string_7f12016a = 2131886442;
    public static int string_7f12016c = 2131886444;
    public static int string_7f12016f = 2131886447;
    public static int string_7f120170 = 2131886448;
    public static int string_7f120171 = 2131886449;
    public static int string_7f120172 = 2131886450;
    public static int string_7f120173 = 2131886451;
    public static int string_7f120174 = 2131886452;
    public static int string_7f12017a = 2131886458;
    public static int string_7f12017b = 2131886459;
    public static int string_7f120183 = 2131886467;
    public static int string_7f12018f = 2131886479;
    public static int string_7f120001 = 2131886081;
    public static int string_7f120002 = 2131886082;
    public static int string_7f12000d = 2131886093;
    public static int string_7f120036 = 2131886134;
    public static int string_7f12003c = 2131886140;
    public static int string_7f12003d = 2131886141;
    public static int string_7f12003e = 2131886142;
    /**
     * CouponFragment puts this text directly between AppConfig.baseUrl and "coupon_req.php" with
     * no separator added, so any slash must come from these strings.
     */
    public static int serverBaseUrl = 2131886143;
    public static int string_7f120041 = 2131886145;
    public static int string_7f12006f = 2131886191;
    public static int string_7f120070 = 2131886192;
    public static int string_7f120071 = 2131886193;
    public static int string_7f120077 = 2131886199;
    public static int string_7f12007e = 2131886206;
    public static int string_7f120082 = 2131886210;
    public static int string_7f120083 = 2131886211;
    public static int string_7f120084 = 2131886212;
    public static int string_7f120085 = 2131886213;
    public static int string_7f12008a = 2131886218;
    /**
     * Used twice: as the app query value in the coupon URL and as the SharedPreferences file name.
     * Changing its text therefore sends stored settings to a new, empty file, where the defaults
     * apply.
     */
    public static int appName = 2131886232;
    public static int string_7f12011a = 2131886362;
    public static int string_7f12013a = 2131886394;
    public static int string_7f12013b = 2131886395;
    public static int string_7f12013c = 2131886396;
    public static int string_7f12013d = 2131886397;
    /**
     * Toast text at the end of SettingsFragment.saveSettings.
     */
    public static int settingsSavedMessage = 2131886419;
    /**
     * From here to the end each value is one above the previous field. None of these named ids is
     * read by the two fragments.
     */
    public static int apiPath = 2131886592;
    public static int categoryImagePath = 2131886593;
    public static int connectingText = 2131886594;
    public static int connectionError = 2131886595;
    public static int countPlural = 2131886596;
    public static int countSingular = 2131886597;
    public static int couponImagePath = 2131886598;
    public static int currency = 2131886599;
    public static int daysLeft = 2131886600;
    public static int encyclopedia = 2131886601;
    public static int endedToday = 2131886602;
    public static int endsOn = 2131886603;
    public static int endsToday = 2131886604;
    public static int expired = 2131886605;
    public static int imagePath = 2131886606;
    public static int lastDay = 2131886607;
    public static int offerEnded = 2131886608;
    public static int offerImagePath = 2131886609;
    public static int offersPath = 2131886610;
    public static int oneDayLeft = 2131886611;
    public static int serverPath = 2131886612;
    public static int storeImagePath = 2131886613;
}
