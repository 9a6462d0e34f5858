package app.offers.ui;

// View ids, named by their resource value where no use of the view is shown.
public abstract class ViewIds {
    /**
     * Field names give each value in hex. 0x7f090000 is 2131296256, so id_7f090129 is 2131296256 +
     * 0x129 (297) = 2131296553. An edited or renamed field must keep its name and value in step.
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
     * otherLanguageRadio and englishRadio are compared against the checked id of languageGroup.
     * Both must be children of that group, or no language branch in saveSettings ever runs.
     */
    public static int otherLanguageRadio = 2131296844;
    /**
     * descError, emailError and whatsError are switched between VISIBLE and GONE by the coupon
     * form. Each must exist in the coupon layout, since calling setVisibility on a null lookup
     * would throw.
     */
    public static int descError = 2131297046;
    public static int id_7f09014e = 2131296590;
    public static int englishRadio = 2131296845;
    public static int emailError = 2131297047;
    public static int id_7f09014f = 2131296591;
    /**
     * notificationOffRadio and notificationOnRadio follow the same rule for notificationGroup. The
     * checked one decides which topic call runs.
     */
    public static int notificationOffRadio = 2131296846;
    public static int whatsError = 2131297048;
    public static int id_7f090150 = 2131296592;
    public static int notificationOnRadio = 2131296847;
    public static int id_7f09031a = 2131297050;
    public static int id_7f090151 = 2131296593;
    public static int languageGroup = 2131296848;
    public static int id_7f09031b = 2131297051;
    public static int id_7f090152 = 2131296594;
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
     * headerText, titleText, footerText and subtitleText are cast to TextView in the settings
     * screen to set their typeface.
     */
    public static int headerText = 2131297064;
    public static int id_7f090171 = 2131296625;
    public static int id_7f090263 = 2131296867;
    public static int titleText = 2131297065;
    public static int id_7f090174 = 2131296628;
    /**
     * saveButton is the only view wired to the settings click handler, and that handler saves on
     * any click.
     */
    public static int saveButton = 2131296898;
    public static int footerText = 2131297067;
    public static int id_7f09017b = 2131296635;
    public static int id_7f090295 = 2131296917;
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
     * closeButton (0x7f09009e) is looked up in both dialog layouts, so both must contain a view
     * with this id.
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
     * submitButton is 0x7f0900a8, filling the gap between id_7f0900a7 and id_7f0900a9. Fields here
     * are not final, so they are not compile-time constants and cannot be switch case labels.
     * Callers compare them with ==.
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
     * descInput, emailInput and whatsInput are cast to EditText by the coupon form, so these ids
     * must name EditText views.
     */
    public static int descInput = 2131296511;
    public static int id_7f0901c6 = 2131296710;
    public static int id_7f0902fd = 2131297021;
    public static int emailInput = 2131296512;
    public static int id_7f0901c7 = 2131296711;
    public static int id_7f0902fe = 2131297022;
    public static int whatsInput = 2131296513;
    public static int id_7f0901ee = 2131296750;
    public static int id_7f0902ff = 2131297023;
    public static int id_7f090106 = 2131296518;
    public static int id_7f0901f9 = 2131296761;
    public static int id_7f090300 = 2131297024;
    public static int id_7f090128 = 2131296552;
    public static int id_7f090215 = 2131296789;
    public static int id_7f090301 = 2131297025;
}
