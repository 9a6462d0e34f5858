/*
 * Holds eight color values as public static, non-final int fields, so any class can read or
 * reassign them.
 */
package app.offers.ui;

public abstract class ColorResources {

    public static int primaryColor = 2131099716;
    public static int accentColor = 2131100427;
    public static int bannerColor = 2131100459;
    public static int dividerColor = 2131100464;
    public static int alertColor = 2131100672;
    public static int highlight = 2131100673;
    public static int tabActive = 2131100674;
    public static int tabInactive = 2131100675;
}
