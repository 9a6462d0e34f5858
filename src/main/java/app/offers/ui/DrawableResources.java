package app.offers.ui;

/**
 * Raw resource ids, valid only while they match the built resource table. placeholderImage and
 * fallbackImage go into every list config, and offersTabIcon, categoriesTabIcon and couponsTabIcon
 * are the tab icons in OffersTabsFragment.
 */
public abstract class DrawableResources {
  public static int firstDrawable   = 2131230841;
  public static int couponsTabIcon  = 2131230878;
  public static int thirdDrawable   = 2131230899;
  public static int fourthDrawable  = 2131230900;
  public static int fifthDrawable  = 2131230912;
  public static int sixthDrawable  = 2131230920;
  public static int offersTabIcon  = 2131230927;
  public static int eighthDrawable  = 2131230928;
  public static int ninthDrawable  = 2131230929;
  public static int categoriesTabIcon  = 2131230930;
  public static int placeholderImage       = 2131230946;
  public static int fallbackImage      = 2131230947;
  public static int thirdIcon       = 2131230968;
  public static int fourthIcon      = 2131231060;
  public static int fifthIcon        = 2131231063;
  public static int sixthIcon        = 2131231068;
  public static int seventhIcon        = 2131231072;
  public static int eighthIcon        = 2131231077;
  public static int ninthIcon        = 2131231079;
  public static int tenthIcon        = 2131231080;
  public static int eleventhIcon        = 2131231085;
  public static int notificationIcon = 2131231232;
}
