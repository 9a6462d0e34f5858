/*
 * Holds layout ids as public static, non-final ints that the inflate calls read at the moment of
 * use, so reassigning one changes every later inflation. The class is abstract and its fields are
 * reached statically.
 */
package app.offers.ui;

// Layout ids, named by their resource value where no use of the layout is shown.
public abstract class LayoutIds {
    /**
     * Inflated by CouponFragment.onCreateView. It must contain submitButton, the three inputs and
     * the three error views, because onClick casts and dereferences each lookup without a null
     * check.
     */
    public static int couponLayout = 2131492956;
    /**
     * The hex-named entries are read by neither CouponFragment nor SettingsFragment.
     */
    public static int layout_7f0c0062 = 2131492962;
    public static int layout_7f0c0068 = 2131492968;
    public static int layout_7f0c0069 = 2131492969;
    public static int layout_7f0c00bd = 2131493053;
    public static int layout_7f0c001c = 2131492892;
    public static int layout_7f0c001e = 2131492894;
    public static int layout_7f0c001f = 2131492895;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0022 = 2131492898;
    /**
     * Inflated by SettingsFragment.onCreateView, which expects every view it casts, including both
     * radio groups and their four buttons.
     */
    public static int settingsLayout = 2131492901;
    public static int layout_7f0c0026 = 2131492902;
    public static int layout_7f0c0027 = 2131492903;
    public static int layout_7f0c0033 = 2131492915;
    /**
     * Plain dialog, used for any reply other than "ok". It needs a closeButton view.
     */
    public static int dialogLayout = 2131492916;
    /**
     * Success dialog. Its closeButton also returns to the main fragment.
     */
    public static int dialogOkLayout = 2131492917;
    public static int layout_7f0c0036 = 2131492918;
    public static int layout_7f0c0038 = 2131492920;
    public static int layout_7f0c003e = 2131492926;
    public static int layout_7f0c003f = 2131492927;
    public static int layout_7f0c0040 = 2131492928;
    public static int layout_7f0c0041 = 2131492929;
    public static int layout_7f0c0042 = 2131492930;
    public static int layout_7f0c0044 = 2131492932;
    public static int layout_7f0c0054 = 2131492948;
    public static int layout_7f0c0055 = 2131492949;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c0058 = 2131492952;
    public static int layout_7f0c0059 = 2131492953;
    public static int layout_7f0c005a = 2131492954;
    public static int layout_7f0c005b = 2131492955;
    /**
     * From here to the end each value is one above the previous field. CouponFragment and
     * SettingsFragment read none of these entries.
     */
    public static int activityThumbs = 2131493120;
    public static int categories_layout = 2131493121;
    public static int choiceItem = 2131493122;
    public static int companies_layout = 2131493123;
    public static int couponItem = 2131493124;
    public static int favorites_fragment = 2131493125;
    public static int filterHeader = 2131493126;
    public static int filterRow = 2131493127;
    public static int fragmentOffers = 2131493128;
    public static int fragmentSettings = 2131493129;
    public static int gridItem = 2131493130;
    public static int offerCardItem = 2131493131;
    public static int offerItem = 2131493132;
    public static int offerListItem = 2131493133;
    public static int offersFragment = 2131493134;
    public static int offers_tab_layout = 2131493135;
    public static int sheetLanguage = 2131493136;
    public static int tabItem = 2131493137;
    public static int thumbItem = 2131493138;
}
