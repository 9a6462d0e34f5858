/*
 * Holds two style ids as public static, non-final ints.
 */
package app.offers.ui;

public abstract class StyleIds {
    public static int appStyle = 2131951951;
    public static int bottomSheet = 2131952640;
}
