/*
 * Holds one theme id as a public static, non-final int.
 */
package app.offers.ui;

public abstract class ThemeIds {

    public static int appTheme = 2131689482;
}
