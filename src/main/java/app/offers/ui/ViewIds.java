/*
 * Holds view ids as public static, non-final ints, matched by value against View.getId() or passed
 * to findViewById. As non-constant fields they cannot serve as switch case labels, so
 * CouponFragment.onClick compares with == instead. The named entries used here cover the coupon
 * form, its dialogs and the settings screen. Views in one layout should carry distinct ids so that
 * lookups by id find the intended view.
 */
package app.offers.ui;

// View ids, named by their resource value where no use of the view is shown.
public abstract class ViewIds {
    /**
     * Hex-named entries are interleaved with the named ones and follow no value order, so look
     * fields up by name. The two fragments read none of the hex-named ids.
     */
    public static int id_7f090129 = 2131296553;
    public static int id_7f09023e = 2131296830;
    public static int id_7f090302 = 2131297026;
    public static int id_7f090135 = 2131296565;
    public static int id_7f090240 = 2131296832;
    public static int id_7f090304 = 2131297028;
    public static int id_7f090143 = 2131296579;
    public static int id_7f090241 = 2131296833;
    public static int id_7f09030b = 2131297035;
    public static int id_7f090146 = 2131296582;
    public static int id_7f090242 = 2131296834;
    public static int id_7f09030c = 2131297036;
    public static int id_7f090147 = 2131296583;
    public static int id_7f090244 = 2131296836;
    public static int id_7f09030f = 2131297039;
    public static int id_7f090148 = 2131296584;
    public static int id_7f090245 = 2131296837;
    public static int id_7f090310 = 2131297040;
    public static int id_7f090149 = 2131296585;
    public static int id_7f090247 = 2131296839;
    public static int id_7f090312 = 2131297042;
    public static int id_7f09014a = 2131296586;
    public static int id_7f090249 = 2131296841;
    public static int id_7f090314 = 2131297044;
    public static int id_7f09014b = 2131296587;
    /**
     * Checked by onCreateView when AppConfig.englishMode is false. Saving with it checked while
     * englishMode is true stores "english" as false.
     */
    public static int otherLanguageRadio = 2131296844;
    /**
     * Made visible when the description is empty, and hidden once it is filled on a later submit.
     */
    public static int descError = 2131297046;
    public static int id_7f09014e = 2131296590;
    /**
     * Checked when englishMode is true. Saving with it checked while englishMode is false stores
     * "english" as true.
     */
    public static int englishRadio = 2131296845;
    /**
     * Shown when isValidEmail rejects the email; this check is reached only after the description
     * and whats checks pass.
     */
    public static int emailError = 2131297047;
    public static int id_7f09014f = 2131296591;
    /**
     * Preselected when the stored "notification" flag is false. Saving with it newly checked
     * unsubscribes from the "global" topic.
     */
    public static int notificationOffRadio = 2131296846;
    /**
     * Shown for an empty whats field, and only after the description has passed.
     */
    public static int whatsError = 2131297048;
    public static int id_7f090150 = 2131296592;
    /**
     * Preselected when the flag is true or absent, since the read defaults to true.
     */
    public static int notificationOnRadio = 2131296847;
    public static int id_7f09031a = 2131297050;
    public static int id_7f090151 = 2131296593;
    /**
     * saveSettings compares this group's checked id with englishRadio and otherLanguageRadio, so
     * both buttons must be children of it. With nothing checked the id is -1 and no language
     * branch runs.
     */
    public static int languageGroup = 2131296848;
    public static int id_7f09031b = 2131297051;
    public static int id_7f090152 = 2131296594;
    /**
     * Must hold notificationOnRadio and notificationOffRadio for the same reason; -1 here leaves
     * notifications untouched.
     */
    public static int notificationGroup = 2131296849;
    public static int id_7f09031c = 2131297052;
    public static int id_7f090153 = 2131296595;
    public static int id_7f090252 = 2131296850;
    public static int id_7f09031e = 2131297054;
    public static int id_7f090154 = 2131296596;
    public static int id_7f090253 = 2131296851;
    public static int id_7f09031f = 2131297055;
    public static int id_7f09015d = 2131296605;
    public static int id_7f090256 = 2131296854;
    public static int id_7f090320 = 2131297056;
    public static int id_7f09016b = 2131296619;
    public static int id_7f090257 = 2131296855;
    public static int id_7f090323 = 2131297059;
    public static int id_7f09016c = 2131296620;
    public static int id_7f090258 = 2131296856;
    public static int id_7f090325 = 2131297061;
    public static int id_7f09016e = 2131296622;
    public static int id_7f090259 = 2131296857;
    public static int id_7f090326 = 2131297062;
    public static int id_7f09016f = 2131296623;
    public static int id_7f09025a = 2131296858;
    public static int id_7f090327 = 2131297063;
    public static int id_7f090170 = 2131296624;
    public static int id_7f090262 = 2131296866;
    /**
     * Cast to TextView for the typeface call, so the view must be a TextView or a subclass, or
     * onCreateView throws ClassCastException.
     */
    public static int headerText = 2131297064;
    public static int id_7f090171 = 2131296625;
    public static int id_7f090263 = 2131296867;
    /**
     * Same TextView cast and typeface as headerText.
     */
    public static int titleText = 2131297065;
    public static int id_7f090174 = 2131296628;
    /**
     * Its click runs saveSettings, which ends by returning to the main fragment.
     */
    public static int saveButton = 2131296898;
    /**
     * Gets the same typeface as the other settings texts, under the same TextView cast.
     */
    public static int footerText = 2131297067;
    public static int id_7f09017b = 2131296635;
    public static int id_7f090295 = 2131296917;
    /**
     * Also cast to TextView before its typeface is set.
     */
    public static int subtitleText = 2131297068;
    public static int id_7f09017d = 2131296637;
    public static int id_7f090296 = 2131296918;
    public static int id_7f09032e = 2131297070;
    public static int id_7f090005 = 2131296261;
    public static int id_7f090181 = 2131296641;
    public static int id_7f090297 = 2131296919;
    public static int id_7f09032f = 2131297071;
    public static int id_7f090052 = 2131296338;
    public static int id_7f090182 = 2131296642;
    public static int id_7f0902ab = 2131296939;
    public static int id_7f090330 = 2131297072;
    public static int id_7f090054 = 2131296340;
    public static int id_7f090185 = 2131296645;
    public static int id_7f0902af = 2131296943;
    public static int id_7f090331 = 2131297073;
    public static int id_7f090077 = 2131296375;
    public static int id_7f090186 = 2131296646;
    public static int id_7f0902b2 = 2131296946;
    public static int id_7f090332 = 2131297074;
    public static int id_7f09008f = 2131296399;
    public static int id_7f090187 = 2131296647;
    public static int id_7f0902b4 = 2131296948;
    public static int id_7f090333 = 2131297075;
    public static int id_7f090099 = 2131296409;
    public static int id_7f090188 = 2131296648;
    public static int id_7f0902d0 = 2131296976;
    public static int id_7f09033d = 2131297085;
    public static int id_7f09009b = 2131296411;
    public static int id_7f090189 = 2131296649;
    public static int id_7f0902d1 = 2131296977;
    /**
     * Looked up in both dialog layouts without a null check, so each layout must contain it or
     * setOnClickListener throws NullPointerException.
     */
    public static int closeButton = 2131296414;
    public static int id_7f09018d = 2131296653;
    public static int id_7f0902dc = 2131296988;
    public static int id_7f09009f = 2131296415;
    public static int id_7f0901b7 = 2131296695;
    public static int id_7f0902e0 = 2131296992;
    public static int id_7f0900a0 = 2131296416;
    public static int id_7f0901b9 = 2131296697;
    public static int id_7f0902e1 = 2131296993;
    public static int id_7f0900a1 = 2131296417;
    public static int id_7f0901ba = 2131296698;
    public static int id_7f0902f0 = 2131297008;
    public static int id_7f0900a2 = 2131296418;
    public static int id_7f0901bb = 2131296699;
    public static int id_7f0902f1 = 2131297009;
    public static int id_7f0900a3 = 2131296419;
    public static int id_7f0901bc = 2131296700;
    public static int id_7f0902f2 = 2131297010;
    public static int id_7f0900a4 = 2131296420;
    public static int id_7f0901bd = 2131296701;
    public static int id_7f0902f4 = 2131297012;
    public static int id_7f0900a5 = 2131296421;
    public static int id_7f0901be = 2131296702;
    public static int id_7f0902f5 = 2131297013;
    public static int id_7f0900a6 = 2131296422;
    public static int id_7f0901c0 = 2131296704;
    public static int id_7f0902f6 = 2131297014;
    public static int id_7f0900a7 = 2131296423;
    public static int id_7f0901c1 = 2131296705;
    public static int id_7f0902f7 = 2131297015;
    /**
     * The only id that CouponFragment.onClick reacts to.
     */
    public static int submitButton = 2131296424;
    public static int id_7f0901c2 = 2131296706;
    public static int id_7f0902f8 = 2131297016;
    public static int id_7f0900a9 = 2131296425;
    public static int id_7f0901c3 = 2131296707;
    public static int id_7f0902f9 = 2131297017;
    public static int id_7f0900f7 = 2131296503;
    public static int id_7f0901c4 = 2131296708;
    public static int id_7f0902fa = 2131297018;
    public static int id_7f0900f8 = 2131296504;
    public static int id_7f0901c5 = 2131296709;
    public static int id_7f0902fb = 2131297019;
    /**
     * Cast to EditText. Its text is read once for the empty check and again when building params.
     */
    public static int descInput = 2131296511;
    public static int id_7f0901c6 = 2131296710;
    public static int id_7f0902fd = 2131297021;
    /**
     * Read for isValidEmail and again as the email parameter; both reads happen in the same click
     * handler.
     */
    public static int emailInput = 2131296512;
    public static int id_7f0901c7 = 2131296711;
    public static int id_7f0902fe = 2131297022;
    /**
     * Sent as the whats parameter after the non-empty check.
     */
    public static int whatsInput = 2131296513;
    public static int id_7f0901ee = 2131296750;
    public static int id_7f0902ff = 2131297023;
    public static int id_7f090106 = 2131296518;
    public static int id_7f0901f9 = 2131296761;
    public static int id_7f090300 = 2131297024;
    public static int id_7f090128 = 2131296552;
    public static int id_7f090215 = 2131296789;
    public static int id_7f090301 = 2131297025;
    /**
     * From here to the end each value is one above the previous field, so a new id placed in this
     * run must not reuse a value already taken. Neither fragment reads these ids.
     */
    public static int aboutLine1 = 2131297280;
    public static int aboutLine2 = 2131297281;
    public static int aboutLine3 = 2131297282;
    public static int aboutLine4 = 2131297283;
    public static int aboutLine5 = 2131297284;
    public static int aboutLine6 = 2131297285;
    public static int aboutLine7 = 2131297286;
    public static int aboutLine8 = 2131297287;
    public static int aboutLine9 = 2131297288;
    public static int aboutSubtitle = 2131297289;
    public static int aboutTitle = 2131297290;
    public static int adLayoutBanner1 = 2131297291;
    public static int arabicButton = 2131297292;
    public static int arabicSelected = 2131297293;
    public static int bannerContainer = 2131297294;
    public static int bottomNav = 2131297295;
    public static int cardCount = 2131297296;
    public static int cardExpiry = 2131297297;
    public static int cardIconButton = 2131297298;
    public static int cardImage = 2131297299;
    public static int cardProgress = 2131297300;
    public static int cardTitle = 2131297301;
    public static int categories_recyclerview = 2131297302;
    public static int choiceText = 2131297303;
    public static int citySpinner = 2131297304;
    public static int companies_recyclerview = 2131297305;
    public static int couponBadge = 2131297306;
    public static int couponCard = 2131297307;
    public static int couponImage = 2131297308;
    public static int couponInitials = 2131297309;
    public static int couponProgress = 2131297310;
    public static int couponTitle = 2131297311;
    public static int daysCountText = 2131297312;
    public static int daysLeftIcon = 2131297313;
    public static int daysLeftText = 2131297314;
    public static int descriptionText = 2131297315;
    public static int detailsList = 2131297316;
    public static int developerButton = 2131297317;
    public static int englishButton = 2131297318;
    public static int englishSelected = 2131297319;
    public static int facebookButton = 2131297320;
    public static int filterBottomLabel = 2131297321;
    public static int filterDetail = 2131297322;
    public static int filterIcon = 2131297323;
    public static int filterName = 2131297324;
    public static int filterTopLabel = 2131297325;
    public static int fragmentContainer = 2131297326;
    public static int googlePlusButton = 2131297327;
    public static int itemImage = 2131297328;
    public static int itemTitle = 2131297329;
    public static int loadingIndicator = 2131297330;
    public static int menuHotDealsOff = 2131297331;
    public static int menuHotDealsOn = 2131297332;
    public static int menuRequestCoupon = 2131297333;
    public static int offerBadge = 2131297334;
    public static int offerCount = 2131297335;
    public static int offerCoupon = 2131297336;
    public static int offerDiscount = 2131297337;
    public static int offerExpiry = 2131297338;
    public static int offerExpiryIcon = 2131297339;
    public static int offerImage = 2131297340;
    public static int offerLabel = 2131297341;
    public static int offerOldPrice = 2131297342;
    public static int offerPrice = 2131297343;
    public static int offerProgress = 2131297344;
    public static int offerRatingBar = 2131297345;
    public static int offerRatingRow = 2131297346;
    public static int offerShop = 2131297347;
    public static int offerSimilar = 2131297348;
    public static int offerSubtitle = 2131297349;
    public static int offerTitle = 2131297350;
    public static int offersBannerContainer = 2131297351;
    public static int offersList = 2131297352;
    public static int offersProgress = 2131297353;
    public static int offersTitle = 2131297354;
    public static int privacyButton = 2131297355;
    /**
     * progressBar and progressBar1 are separate fields with separate values.
     */
    public static int progressBar = 2131297356;
    public static int progressBar1 = 2131297357;
    public static int rateButton = 2131297358;
    /**
     * recyclerView and recyclerview differ only in case. Java treats them as two fields holding
     * different values, so use the one whose value the layout carries.
     */
    public static int recyclerView = 2131297359;
    public static int recyclerview = 2131297360;
    public static int shareButton = 2131297361;
    public static int storeSpinner = 2131297362;
    public static int swipeRefresh = 2131297363;
    public static int tabTitle = 2131297364;
    public static int tabs = 2131297365;
    public static int thumbImage = 2131297366;
    public static int thumbTitle = 2131297367;
    public static int thumbsList = 2131297368;
    public static int thumbsRoot = 2131297369;
    public static int toolbar = 2131297370;
    public static int twitterButton = 2131297371;
    public static int viewpager = 2131297372;
    /**
     * Last id of the run, one above viewpager.
     */
    public static int whatsAppButton = 2131297373;
}
